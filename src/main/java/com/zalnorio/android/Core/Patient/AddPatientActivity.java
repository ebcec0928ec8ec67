/*
 * Collects a new patient's name, surname, email, identity number, phone and gender, and sends them
 * to the backend through Retrofit. When the identity field reaches 11 characters, the server is
 * queried for patients with that number, and a toast warns if one matches. Photo state lives in
 * the inherited patientPhotoBase64Str field. It is cleared on a fresh start unless the intent says
 * the image came from the custom camera, filled by the launcher result and emptied by the remove
 * button. After a successful save, the new id goes to addPatientPhoto and the patient list opens.
 */
package com.zalnorio.android.Core.Patient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Models.Response.AddPatient.AddPatientBase;
import com.zalnorio.android.Models.Response.Patient.PatientDetail;
import com.zalnorio.android.Models.Response.Patient.PatientList;
import com.zalnorio.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.vicmikhailau.maskededittext.MaskedWatcher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddPatientActivity extends BaseActivity {

    //region args
    private LinearLayout imagePreviewLL;
    private ImageView patientPhotoPreview;
    private EditText nameEdt, surnameEdt, emailEdt, identityEdt, gsmEdt;
    /**
     * genderChoiceStr stays empty until a radio button is checked, and the add button refuses to
     * submit while it is empty; addedNewPatientId is set only after a successful save.
     */
    private String genderChoiceStr = "",addedNewPatientId = "";
    /**
     * Registered inside onCreate because the activity result API needs registration before the
     * activity is started; registering later, such as in a click handler, throws
     * IllegalStateException.
     */
    private ActivityResultLauncher<Intent> resultAddPatient;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTheme();
        // Only shows a toast when the intent carries isImageTakenFromCustomCamera as true;
        // otherwise it does nothing.
        checkCameraKitImage();
        // A photo left in the shared field by another screen is not this patient's.
        if (savedInstanceState == null && !getIntent().getBooleanExtra("isImageTakenFromCustomCamera", false))
            patientPhotoBase64Str = "";
        //region Result handler for Add Patient Photo
        resultAddPatient = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                (result) -> {
                    // The returned bitmap is converted into the shared base64 field, replacing any
                    // earlier photo.
                    convertBitmapToBase64(getBitmapFromActivityResult(result));
                });
        //endregion
        setContentView(R.layout.activity_add_patient);

        // region Get Taken Photo
        Bitmap patientPhotoBitmap = getIntent().getParcelableExtra("patientPhotoPreview");
        //endregion

        //region Casting
        imagePreviewLL = findViewById(R.id.imagePreviewLL);
        ImageView removeTakenPhotoView = findViewById(R.id.removeTakenPhoto);
        patientPhotoPreview = findViewById(R.id.takenPatientPhotoPreview);
        nameEdt = findViewById(R.id.nameEditText);
        surnameEdt = findViewById(R.id.lastNameEditText);
        emailEdt = findViewById(R.id.emailEditText);
        identityEdt = findViewById(R.id.identityEditText);
        gsmEdt = findViewById(R.id.gsmEditText);
        MaterialButton addPatientButton = findViewById(R.id.tvAddPatient);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationBarPatient);
        bottomNavigationView.setSelectedItemId(0);
        RadioGroup genderRadioGroup = findViewById(R.id.genderSelection);
        //endregion

        //region Onclick For Choose Patient Photo
        findViewById(R.id.btnAddPhoto).setOnClickListener(v -> {
            // Hands over the launcher registered above, so the picked photo comes back through its
            // result handler.
            showAddPhotoOptions(resultAddPatient, "AddPatient", "");
        });
        //endregion

        //region Handle Mask
        gsmEdt.addTextChangedListener(new MaskedWatcher(mask, gsmEdt));
        //endregion

        //region Check for an already registered patient once the identity number is complete
        identityEdt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Exactly 11 characters triggers a lookup, and every edit that leaves the length
                // at 11 sends another request; for example, deleting and retyping the last digit
                // queries twice.
                if (s.length() == 11) {
                    getPatientTCNo();
                }
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        //endregion

        //region Check Canceled Image from CameraKit & Event Listeners
        if (patientPhotoBitmap != null) {
            imagePreviewLL.setVisibility(View.VISIBLE);
            patientPhotoPreview.setImageBitmap(patientPhotoBitmap);
        }
        removeTakenPhotoView.setOnClickListener(v ->{
            patientPhotoPreview = null;
            // Emptying the shared base64 string together with hiding the row keeps the screen and
            // the stored photo in step.
            patientPhotoBase64Str = "";
            imagePreviewLL.setVisibility(View.GONE);
        });

        genderRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any other checked id, such as -1 after the group is cleared, leaves the previous
            // gender value in place.
            switch (checkedId) {
                case R.id.female:
                    genderChoiceStr = "Female";
                    break;
                case R.id.male:
                    genderChoiceStr = "Male";
                    break;
            }
        });

        addPatientButton.setOnClickListener(v -> {
            // Only name and surname are required here; email, identity and phone are sent as
            // typed.
            if (checkInput()) {
                if (!genderChoiceStr.equals("")) {
                    addPatient();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.icheck_gender), Toast.LENGTH_SHORT).show();
                }
            }
        });
        //endregion

        //region BottomNavigationView ClickEvent
        bottomNavigationBarOnClick(bottomNavigationView, AddPatientActivity.this, R.id.patientImageView);
        //endregion

    }
    private void checkCameraKitImage(){
        if (getIntent().getBooleanExtra("isImageTakenFromCustomCamera", false)) {
            Toast.makeText(this, getString(R.string.patient_photo_upload), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Name is checked before surname and the method returns at the first empty field, so only one
     * toast shows per tap.
     */
    private boolean checkInput() {
        //region InputControl
        if (inputValidator.checkInputEmptiness(nameEdt)) {
            Toast.makeText(this, getString(R.string.icheck_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (inputValidator.checkInputEmptiness(surnameEdt)) {
            Toast.makeText(this, getString(R.string.icheck_surname), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    private void getPatientTCNo() {
        // The identity text is trimmed before sending, matching the trimmed comparison in the
        // response handler.
        prepareRetroFit().getTcNo(getDefaultParams(),
                "0",
                "1",
                identityEdt.getText().toString().trim())
                .enqueue(new Callback<PatientList>() {
                    @Override
                    public void onResponse(Call<PatientList> call, Response<PatientList> response) {
                        // A null body, as with an unsuccessful HTTP status, is ignored without any
                        // message.
                        PatientList patientData = response.body();
                        if (patientData != null) {
                            for (PatientDetail detail : patientData.getPatientDetailedData()) {
                                if (detail.tcNo != null) {
                                    // Compares against the field's current text when the response
                                    // arrives, not the text that was sent, so a user who kept
                                    // typing may get no warning.
                                    if (detail.tcNo.equals(identityEdt.getText().toString().trim())) {
                                        for (int i = 0; i < 1; i++) {
                                            Toast.makeText(getApplicationContext(), "Bu TCKN'ne sahip başka bir hasta daha önceden kaydedilmiştir.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<PatientList> call, Throwable t) {
                        // Lookup failures are only logged; the user is not told.
                        Log.d("", "error catched at getPatientTCNo: " + t);
                    }
                });

    }
    private void addPatient() {
        prepareRetroFit().addPatient(getDefaultParams(),
                nameEdt.getText().toString().trim(),
                surnameEdt.getText().toString().trim(),
                emailEdt.getText().toString().trim(),
                "0"+mask.formatString(gsmEdt.getText().toString()).getUnMaskedString(),
                identityEdt.getText().toString().trim(),
                genderChoiceStr)
                .enqueue(new Callback<AddPatientBase>() {
                    @Override
                    public void onResponse(Call<AddPatientBase> call, Response<AddPatientBase> response) {
                        AddPatientBase data = response.body();
                        if (data!= null) {
                            // suc equal to 1 marks success; any other value shows the server's
                            // message and leaves the form filled in.
                            if (data.suc == 1) {
                                getFirebaseInstance(getApplicationContext()).logEvent("patient_create", null);
                                // The id must be stored before addPatientPhoto, which takes it as
                                // the owner of the uploaded profile picture.
                                addedNewPatientId = data.patient.id;
                                Toast.makeText(getApplicationContext(), getString(R.string.saved_patient), Toast.LENGTH_SHORT).show();
                                addPatientPhoto(addedNewPatientId,getApplicationContext(),"profilePicture",getString(R.string.saved_pphoto));
                                Intent intent = new Intent(getApplicationContext(), PatientListActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is needed because the list is started
                                // from the application context, not from this activity; this
                                // screen is not finished here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), data.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AddPatientBase> call, Throwable t) {
                        // Network or parsing failures log the throwable and show a save error
                        // toast, and the entered data stays in place for another try.
                        Log.d("error","error catched at addPatient",t);
                        Toast.makeText(getApplicationContext(), getString(R.string.error_save_patient), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
