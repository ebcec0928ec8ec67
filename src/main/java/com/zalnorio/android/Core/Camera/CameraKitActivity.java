/*
 * Shows a back-camera preview and, when the capture button is tapped, takes a photo and scales
 * each side to a quarter. It then rotates the photo 90 degrees, PNG-encodes it and stores it as
 * Base64 in an inherited field. Finally it opens the patient screen named by the "cameFrom" extra.
 * The camera runs only between onStart and onStop. The incoming patient ID is passed on to that
 * screen, along with a flag saying the image came from this camera.
 */
package com.zalnorio.android.Core.Camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Core.Patient.AddPatientActivity;
import com.zalnorio.android.Core.Patient.PatientDetailActivity;
import com.zalnorio.android.Core.Patient.PatientEditActivity;
import com.zalnorio.android.Core.Patient.PatientListActivity;
import com.zalnorio.android.Helpers.HelperMethods;
import com.zalnorio.android.R;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.result.transformer.ResolutionTransformersKt;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.view.CameraView;

import java.io.ByteArrayOutputStream;

public class CameraKitActivity extends BaseActivity {

    /**
     * Built in onCreate, then started in onStart and stopped in onStop; onStart always follows
     * onCreate, so the field is set by then.
     */
    private Fotoapparat fotoapparat;
    /**
     * Both are overwritten in onCreate from the launching Intent's extras "cameFrom" and
     * "patientIDForCameraKit".
     */
    private String cameFrom = "", patientId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_xactivity);

        CameraView cameraView = findViewById(R.id.cameraView);
        // Center-crop fills the preview view without letterboxing, highestResolution picks the
        // largest supported photo size, and back() selects the rear lens.
        fotoapparat = Fotoapparat.with(this)
                .into(cameraView)
                .previewScaleType(ScaleType.CenterCrop)
                .photoResolution(ResolutionSelectorsKt.highestResolution())
                .lensPosition(LensPositionSelectorsKt.back())
                .build();

        ImageButton btnCapturePhoto = findViewById(R.id.btnCapture);

        Intent receivedIntent = getIntent();
        cameFrom = receivedIntent.getStringExtra("cameFrom");
        patientId = receivedIntent.getStringExtra("patientIDForCameraKit");
        btnCapturePhoto.setOnClickListener((View v) -> capturePhoto());
    }

    private void capturePhoto() {

        // The capture completes asynchronously, so the progress bar stays up until the whenDone
        // callback hides it on either path.
        showProgressBar(this);
        PhotoResult photoResult = fotoapparat.takePicture();

        // scaled(0.25f) multiplies each dimension by 0.25, so a 4000x3000 capture becomes a
        // 1000x750 bitmap before rotation and encoding.
        photoResult.toBitmap(ResolutionTransformersKt.scaled(0.25f))
                .whenDone(bitmapPhoto -> {
                    // On a null result the progress bar shown above is hidden and the camera
                    // screen stays open.
                    if (bitmapPhoto == null) {
                        Log.e("", "Couldn't capture photo.");
                        hideProgressBar();
                        return;
                    }

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                    //90.0f is the rotate angle of the taken photo
                    Bitmap rotatedBitmap = HelperMethods.rotateBitmap(bitmapPhoto.bitmap, 90.0f);
                    // PNG is lossless, so the quality value 100 has no effect here.
                    rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] photoBytes = byteArrayOutputStream.toByteArray();
                    // Base64.DEFAULT inserts line breaks in the output. The result goes into the
                    // inherited patientPhotoBase64Str field rather than into the Intent; the
                    // target screen receives only the isImageTakenFromCustomCamera flag.
                    patientPhotoBase64Str = Base64.encodeToString(photoBytes, Base64.DEFAULT);

                    Intent intent = null;
                    // The cameFrom value must match one of these four labels exactly, including
                    // case, to choose the screen that receives the photo.
                    switch (cameFrom){
                        case "AddPatient":
                            intent = new Intent(this, AddPatientActivity.class);
                            break;
                        case "PatientList":
                            intent = new Intent(this, PatientListActivity.class);
                            break;
                        case "PatientDetail":
                            intent = new Intent(this, PatientDetailActivity.class);
                            break;
                        case "PatientEdit":
                            intent = new Intent(this, PatientEditActivity.class);
                            break;
                    }
                    intent.putExtra("isImageTakenFromCustomCamera", true);
                    intent.putExtra("patientID", patientId);
                    startActivity(intent);
                    hideProgressBar();
                });
    }

    /**
     * Back always opens the patient list, whatever cameFrom holds. super is not called, so the
     * default finish-on-back does not run.
     */
    @Override
    public void onBackPressed(){
        startActivity(new Intent(this, PatientListActivity.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starting the preview here and stopping it in onStop keeps the camera open only while the
        // activity is visible.
        fotoapparat.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        fotoapparat.stop();
    }
}
