/*
 * Lets a user edit an existing patient's details and profile photo. onCreate reads the patient id
 * and a camera flag from the intent, binds the form, registers the photo-picker launcher, wires
 * the listeners and requests the patient record, whose reply fills the fields. A non-null
 * bitmapByteArray is the shared signal that the photo changed: a camera image, a picked image or a
 * removal sets it. It is read both when loading the server photo and when choosing which update
 * request to send. Saving posts the form; on success it may upload the photo, then opens the
 * patient list.
 */
package com.zalnorio.android.Core.Patient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Helpers.HelperMethods;
import com.zalnorio.android.Models.Request.AddPatient.AddPatientPojo;
import com.zalnorio.android.Models.Response.PatientInfo.PatientInfoBase;
import com.zalnorio.android.R;
import com.google.android.material.button.MaterialButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PatientEditActivity extends BaseActivity {

    private EditText updatedEmailEdt, updatedGSM, updatedNameEdt, updatedSurnameEdt, updatedIdentity;
    private RadioGroup genderSelectionRadioGroup;
    private ImageView removeTakenPhotoImgV, pTakenProfilePhotoImgV;
    private ActivityResultLauncher<Intent> resultPatientEdit;
    private String patientId, patientPictureUrl, genderChoiceStr;
    private MaterialButton updateBtn;
    /**
     * Stays null until the photo is changed. Any non-null value, even the removal marker, makes
     * the save send the inherited patientPhotoBase64Str.
     */
    private byte[] bitmapByteArray = null;
    private boolean comingFromCustomCamera = false;

    private void getIntentDatas()
    {
        Intent getPatientIdIntent = getIntent();
        if (getPatientIdIntent != null) {
            // getStringExtra returns null when the extra is absent. The id is reused by the fetch,
            // the photo options and the update call.
            patientId = getPatientIdIntent.getStringExtra("patientID");
            // Defaults to false, so a plain launch never decodes a camera image.
            comingFromCustomCamera = getPatientIdIntent.getBooleanExtra("isImageTakenFromCustomCamera", false);
        }
    }

    private void initializeUIElements()
    {
        updatedEmailEdt = findViewById(R.id.updatedEmail);
        updatedGSM = findViewById(R.id.updatedGSM);
        updatedNameEdt = findViewById(R.id.updatedName);
        updatedSurnameEdt = findViewById(R.id.updatedSurName);
        updatedIdentity = findViewById(R.id.updatedIdentity);
        genderSelectionRadioGroup = findViewById(R.id.updatedGenderSelection);
        removeTakenPhotoImgV = findViewById(R.id.removeTakenPhoto);
        pTakenProfilePhotoImgV = findViewById(R.id.pTakenProfilePhoto);
        updateBtn = findViewById(R.id.updateBtn);
    }

    private void setOnClickListeners()
    {

        // Gender starts as null, since the loaded patient carries none, so an update without
        // touching the radio group leaves the gender field out and the stored one stays.
        genderSelectionRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            // Any other checked id keeps the previous choice rather than clearing it.
            if (checkedId == R.id.male) {
                genderChoiceStr =  "Male";
            } else if (checkedId == R.id.female) {
                genderChoiceStr =  "Female";
            }

        });

        // The chosen image comes back through the launcher registered in addActivityResults, which
        // sets the photo state.
        pTakenProfilePhotoImgV.setOnClickListener(imageView -> showAddPhotoOptions(resultPatientEdit, "PatientEdit" , patientId));

        removeTakenPhotoImgV.setOnClickListener(imageView -> {
            pTakenProfilePhotoImgV.setImageResource(R.drawable.ic_user);
            // Clearing the inherited base64 string means the photo update sends an empty photo
            // value.
            patientPhotoBase64Str = "";

            // Non-null marker so the update is sent with the (now empty) photo
            if(bitmapByteArray == null) {
                bitmapByteArray = "profilePhotoDeleted".getBytes();
            }

        });

        updateBtn.setOnClickListener(button -> updatePatientInfo());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views pick it up.
        setAppTheme();
        setContentView(R.layout.activity_patient_edit);
        getIntentDatas();
        initializeUIElements();
        // AndroidX needs registerForActivityResult to be called before the activity is started,
        // which is why registration happens here in onCreate.
        addActivityResults();
        setOnClickListeners();
        getPatientInfo();
        // Runs after getPatientInfo is enqueued; that response arrives later and loads the server
        // photo only while no photo was chosen, so the camera image stays in the view.
        checkCameraKitImage();



    }

    private void checkCameraKitImage()
    {
        if(comingFromCustomCamera)
        {
            // Decodes the inherited base64 string into bytes. Setting bitmapByteArray also marks
            // the photo as changed, so saving sends this image.
            bitmapByteArray = Base64.decode(patientPhotoBase64Str, Base64.DEFAULT);
            // BitmapFactory returns null for bytes that are not a decodable image, and
            // setImageBitmap(null) then leaves the view empty.
            Bitmap bmp = BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length);
            pTakenProfilePhotoImgV.setImageBitmap(bmp);
        }
    }

    private void addActivityResults()
    {
        resultPatientEdit =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            // The same result is read twice: once to store the converted bytes as
                            // the change marker, once to show the bitmap.
                            bitmapByteArray = convertBitmapToBase64(getBitmapFromActivityResult(result));
                            pTakenProfilePhotoImgV.setImageBitmap(getBitmapFromActivityResult(result));
                        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the view's reference to the shown bitmap when the activity is destroyed.
        pTakenProfilePhotoImgV.setImageDrawable(null);

    }

    private void updatePatientInfo()
    {

        showProgressBar(PatientEditActivity.this);

        Call<AddPatientPojo> updatePatientCall;

        // The photo-carrying request is used only when the photo was taken, picked or removed.
        // Otherwise the stored photo is left untouched.
        if(bitmapByteArray != null) {
             updatePatientCall = prepareRetroFit().updatePatient(getDefaultParams(), updatedNameEdt.getText().toString().trim(), updatedSurnameEdt.getText().toString().trim(),
                    updatedEmailEdt.getText().toString().trim(), updatedGSM.getText().toString().trim(), updatedIdentity.getText().toString().trim(),
                    genderChoiceStr, patientId, patientPhotoBase64Str);
        } else{
             updatePatientCall = prepareRetroFit().updatePatientWithoutPhoto(getDefaultParams(), updatedNameEdt.getText().toString().trim(), updatedSurnameEdt.getText().toString().trim(),
                    updatedEmailEdt.getText().toString().trim(), updatedGSM.getText().toString().trim(), updatedIdentity.getText().toString().trim(),
                    genderChoiceStr, patientId);

        }

         updatePatientCall.enqueue(new Callback<AddPatientPojo>() {
            @Override
            public void onResponse(Call<AddPatientPojo> call, Response<AddPatientPojo> response) {

                AddPatientPojo patientDatas = response.body();

                if(patientDatas != null)
                {
                    // Only the string "1" counts as success. For example, "0" falls through to the
                    // error toast below.
                    if(patientDatas.suc.equals("1"))
                    {
                        Toast.makeText(PatientEditActivity.this, getString(R.string.patientupdated), Toast.LENGTH_SHORT).show();

                        if(bitmapByteArray != null) {
                            // Runs only after the main update succeeded, so a rejected or failed
                            // save never sends the photo.
                            addPatientPhoto(patientId, PatientEditActivity.this, "", getString(R.string.patientphotoupdated));
                        }

                        hideProgressBar();
                        // The list is opened only on success; on failure the user stays on the
                        // form with their edits.
                        Intent intent = new Intent(PatientEditActivity.this, PatientListActivity.class);
                        startActivity(intent);
                        return;
                    }
                }
                // A null body or any other suc value is shown as a failed save.
                hideProgressBar();
                Toast.makeText(PatientEditActivity.this, getString(R.string.error_save_patient), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<AddPatientPojo> call, Throwable t) {
                // Reached on network or conversion failures, which the user sees with the same
                // message as a rejected save.
                Log.d("editPatientInfo", "" , t);
                hideProgressBar();
                Toast.makeText(PatientEditActivity.this, getString(R.string.error_save_patient), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getPatientInfo()
    {
        prepareRetroFit().getSpecificPatient(getDefaultParams(),patientId).enqueue(new Callback<PatientInfoBase>() {
            @Override
            public void onResponse(Call<PatientInfoBase> call, Response<PatientInfoBase> response) {

                PatientInfoBase patientInfoBase = response.body();
                if(patientInfoBase != null)
                {
                    // Fields are filled only for errorCode 0; any other code, or a null body,
                    // leaves the form as it is with no message.
                    if(patientInfoBase.errorCode == 0)
                    {
                        try {
                            // The photo URL is built by concatenating the base URL, the stored
                            // photo path and the logged-in user path.
                            patientPictureUrl = AppConst.baseURL + patientInfoBase.data.profilePhoto + AppConst.loggedUserFullPath;
                            updatedGSM.setText(patientInfoBase.data.gsm);
                            updatedNameEdt.setText(patientInfoBase.data.name);
                            updatedSurnameEdt.setText(patientInfoBase.data.surname);
                            updatedIdentity.setText(patientInfoBase.data.tcNo);
                            updatedEmailEdt.setText(patientInfoBase.data.email);
                            // Skipped when a photo was already chosen, so a reply that arrives
                            // late does not overwrite the new image.
                            if(bitmapByteArray == null)
                                HelperMethods.loadIImage(pTakenProfilePhotoImgV, patientPictureUrl, PatientEditActivity.this);

                        } catch (Exception e) {
                            // Any exception, such as a null data object, is only logged. Fields
                            // set before it stay filled and the form remains usable.
                            Log.d("getPatientInfo" , "" + e);
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<PatientInfoBase> call, Throwable t) {
                // Shown only when the request itself fails; the fields stay empty but can still be
                // typed in and saved.
                Toast.makeText(PatientEditActivity.this, getString(R.string.gettingpatientinfo), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
