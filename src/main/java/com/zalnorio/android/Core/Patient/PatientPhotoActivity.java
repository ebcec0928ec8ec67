/*
 * Shows a preview of the photo held in the inherited patientPhotoBase64Str field and uploads it
 * with an optional note for one patient. onCreate decodes that string into the preview, reads the
 * patient id, note, photo type and file id from the intent extras, and wires the send button.
 * addPatientPhotoViaNote then posts the same Base64 string together with the edited note and the
 * stored file id. A successful response opens the patient's detail screen, while an empty body or
 * a network failure only hides the progress bar and shows an error toast.
 */
package com.zalnorio.android.Core.Patient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Models.Response.AddPatient.AddPatientPhotoRoot;
import com.zalnorio.android.R;
import com.google.android.material.button.MaterialButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PatientPhotoActivity extends BaseActivity
{
    private ImageView previewImage;
    private EditText edtNote;

    /**
     * File id taken from the filesId extra and sent as the last upload argument; it stays null
     * when onCreate skips the extras block.
     */
    private String updateId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setAppTheme();
        hideProgressBar();

        setContentView(R.layout.activity_patient_photo);

        previewImage = findViewById(R.id.patientImagePreview);
        final MaterialButton btnSendPatientImageAndNote = findViewById(R.id.btnSendPatientImageAndNote);

        edtNote = findViewById(R.id.edtPatientImageNote);

        // Everything below, including the send button's listener, is set up only when the intent
        // carries extras; without them the button does nothing.
        if (getIntent().getExtras() != null) {
            // Decodes the Base64 string that was filled before this screen opened, so the preview
            // shows the same bytes that addPatientPhotoViaNote later sends.
            byte[] decodedBytes = Base64.decode(patientPhotoBase64Str, Base64.DEFAULT);
            Bitmap bmimage = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

            final String patientIdForUploadImg =  getIntent().getStringExtra("patientIdForUploadImg");
            final String photoNote =  getIntent().getStringExtra("photoNote");

            final String photoType =  getIntent().getStringExtra("photoType");

            updateId =  getIntent().getStringExtra("filesId");

            // Change note box visibility
            if (photoType.equals("profilePicture")) {
                 edtNote.setVisibility(View.GONE);
            }

            String photoNoteModified;
            // Notes longer than 15 characters lose their last 4 characters before being shown, so
            // a 20-character note becomes 16 characters, while a 15-character note is kept as it
            // is.
            if (photoNote.length() > 15) {
                photoNoteModified = photoNote.substring(0, photoNote.length() - 4);
            } else {
                photoNoteModified = photoNote;
            }

            edtNote.setText(photoNoteModified);

            previewImage.setImageBitmap(bmimage);

            btnSendPatientImageAndNote.setOnClickListener(v -> addPatientPhotoViaNote(patientIdForUploadImg, photoType));
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back opens the patient list as a new screen instead of returning to the previous one.
        Intent intent = new Intent(this, PatientListActivity.class);
        startActivity(intent);
    }

    private String getMessageInfo()
    {
        // Picks the toast text from the note box: two or more characters give the photo-and-note
        // message, so a one-letter note counts as no note.
        if (edtNote.getText().toString().length() > 1) {
            return getString(R.string.patientphotoandnoteupdated);
        } else {
            return getString(R.string.patient_photo_upload);
        }
    }

    // Upload patient photo with its note
    private void addPatientPhotoViaNote(String selectedPatientIDStr, String type)
    {
        showProgressBar(this);

        // The note is read from the box at send time, so the user's edits to the shown, possibly
        // shortened note are what gets uploaded.
        Call<AddPatientPhotoRoot> call = prepareRetroFit().addPatientPhoto(getDefaultParams(), patientPhotoBase64Str, selectedPatientIDStr, type, edtNote.getText().toString(), updateId);

        call.enqueue(new Callback<AddPatientPhotoRoot>() {
            @Override
            public void onResponse(@NonNull Call<AddPatientPhotoRoot> call, @NonNull Response<AddPatientPhotoRoot> response) {
                AddPatientPhotoRoot root = response.body();
                if (root != null) {
                    if (null != previewImage) {
                        Toast.makeText(PatientPhotoActivity.this, getMessageInfo(), Toast.LENGTH_SHORT).show();
                    } else {
                        return;
                    }
                    getFirebaseInstance(PatientPhotoActivity.this).logEvent("picture_upload", null);
                    hideProgressBar();

                    // On success the flow moves on to the detail screen of the same patient id
                    // that was uploaded.
                    Intent intent = new Intent(PatientPhotoActivity.this, PatientDetailActivity.class);
                    intent.putExtra("patientID", selectedPatientIDStr);
                    startActivity(intent);
                } else {
                    // An empty body is treated like a failure: the progress bar closes, an error
                    // toast is shown, and the screen stays open for another try.
                    hideProgressBar();
                    Toast.makeText(PatientPhotoActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<AddPatientPhotoRoot> call, @NonNull Throwable t) {
                Log.d("error", "error catched at addPatientPhotoViaNote: ", t);
                hideProgressBar();
                Toast.makeText(PatientPhotoActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
