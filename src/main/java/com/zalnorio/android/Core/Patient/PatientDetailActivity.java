/*
 * Shows one patient's record, picked by the patientID intent extra, and routes the user to related
 * screens. onCreate reads the extras, binds views, registers the photo-result launcher and creates
 * the list adapters. It then queues five independent Retrofit requests for profile, treatments and
 * plans, payments, appointments and photos, whose callbacks refill activity-owned lists or replace
 * adapters. Every photo path ends in openPatientPhotoActivity, which forwards the patient id,
 * note, file id and a static photo-type flag. These paths are a picked result, a tapped existing
 * photo, or a Base64 image when the camera flag extra is set. The payment adapter calls back to
 * cycle the currency, and the photo adapter calls back when a thumbnail is tapped.
 */
package com.zalnorio.android.Core.Patient;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Adapters.PatientAppointmentAdapter;
import com.zalnorio.android.Adapters.PatientPaymentInfoAdapter;
import com.zalnorio.android.Adapters.PatientPhotoAdapter;
import com.zalnorio.android.Adapters.TreathmentInfoAdapter;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Helpers.HelperMethods;
import com.zalnorio.android.Models.Response.Patient.DeletePatient;
import com.zalnorio.android.Models.Response.Patient.PatientPhotosBase;
import com.zalnorio.android.Models.Response.PatientAppointments.AppointmentsBase;
import com.zalnorio.android.Models.Response.PatientAppointments.AppointmentsData;
import com.zalnorio.android.Models.Response.PatientInfo.PatientInfoBase;
import com.zalnorio.android.Models.Response.PatientPayment.PatientPaymentBase;
import com.zalnorio.android.Models.Response.PatientPayment.PatientPaymentData;
import com.zalnorio.android.Models.Response.PatientTreatment.PatientTreatmentBase;
import com.zalnorio.android.Models.Response.PatientTreatment.PatientTreatmentData;
import com.zalnorio.android.R;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both adapter callbacks are implemented here: the payment adapter calls currencyChange and the
 * photo adapter calls patientImageClick, so both adapters receive this activity as their listener.
 */
public class PatientDetailActivity extends BaseActivity implements PatientPaymentInfoAdapter.CurrencyChange, PatientPhotoAdapter.PatientImageClick {

    private TextView pNameTv,
            pSurnameTv,
            pGSMTv,
            pEmailTv,
            pLocationTv,
            pNationalityTv,
            pIdentityNoTv,
            addPhotoTv;
    private ImageView patientDetailImage,
            addAppointmentImgV,
            btnEditScreen,
            btnSendSMS;

    private RecyclerView
            priceInfoRecV,
            planInfoRecV,
            treathmenInfoRecV,
            appointmentInfoRecV,
            photosRecV;

    private MaterialButton btnDeletePatient;

    /**
     * Two instances of the same adapter class, told apart only by the label passed in
     * prepareAdapters; each displays its own list.
     */
    private TreathmentInfoAdapter treathmentInfoAdapter, planInfoAdapter;
    private PatientPhotoAdapter patientPhotoAdapter;

    private ActivityResultLauncher<Intent> resultPatientDetail;
    private PatientAppointmentAdapter patientAppointmentAdapter;

    /**
     * patientId comes from the intent and keys every request; patientGSM stays null until
     * getPatientInfo succeeds, so the SMS button sends null before then.
     */
    private String patientId, patientPictureUrl, patientGSM;
    /**
     * Currency code handed to the payment adapter; currencyChange rotates it and getPriceInfo
     * rebuilds the adapter with the new value.
     */
    private String currency = "TRY";
    private boolean comingFromCustomCamera = false;
    /**
     * Last photo response; patientImageClick looks up file ids in it by adapter position, so it
     * must match the data the photo adapter was built from.
     */
    private PatientPhotosBase photosData;


    /**
     * These lists are created once in prepareAdapters and shared by reference with their adapters,
     * so callbacks clear and refill them in place; reassigning a field would leave the adapter
     * showing the old list.
     */
    private ArrayList<PatientTreatmentData> patientTreatmentData;//treatments
    private ArrayList<AppointmentsData> appointmentsData; //appointments
    private ArrayList<PatientPaymentData> pricePerPatientData; //payments
    private ArrayList<PatientTreatmentData> patientPlanData; //plans


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.activity_patient_detail);
        // The order matters: extras must be read before any request uses patientId, views must be
        // bound before listeners are set, and the adapters must exist before the fetches attach
        // them to their RecyclerViews.
        getIntentDatas();
        initializeUIElements();
        addActivityResults();
        prepareAdapters();

        setOnClickListeners();
        getPatientInformations();
        checkCameraKitImage();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(PatientDetailActivity.this, PatientListActivity.class));
    }

    /**
     * Static, so the value outlives this activity instance and is shared by all instances; the
     * profile image click sets it to profilePicture, the add-photo text clears it, and
     * patientImageClick leaves it as the last button set it.
     */
    private static String uploadPhotoType = "";
    private void openPatientPhotoActivity(Bitmap dataBitmap, String note, String filesId){ //opening the patient photo activity
        // convertBitmapToBase64 is inherited and its return value is not used here; any exception
        // thrown while converting or building the intent sends the user to the patient list
        // instead of the photo screen.
        try {
            convertBitmapToBase64(dataBitmap);
            Intent intentToPatientPhotoAct = new Intent(PatientDetailActivity.this, PatientPhotoActivity.class);
            // filesId is empty for a newly picked photo and holds the server file id when an
            // existing photo was tapped; photoType carries the static flag.
            intentToPatientPhotoAct.putExtra("patientIdForUploadImg",patientId);
            intentToPatientPhotoAct.putExtra("photoNote", note);
            intentToPatientPhotoAct.putExtra("filesId", filesId);
            intentToPatientPhotoAct.putExtra("photoType",uploadPhotoType);
            startActivity(intentToPatientPhotoAct);
        }
        catch (Exception e){
            startActivity(new Intent(PatientDetailActivity.this, PatientListActivity.class));
        }
    }

    private void checkCameraKitImage(){
        if (comingFromCustomCamera==true){ //if it comes from CameraKit activity
            // Decodes the inherited Base64 string back into a Bitmap; BitmapFactory returns null
            // for bytes it cannot decode, and that null is passed on. The empty note and file id
            // are the same values used for freshly picked photos.
            byte[] decodedBytes = Base64.decode(patientPhotoBase64Str, Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            openPatientPhotoActivity(bmp, "","");
        }
    }

    private void addActivityResults(){
        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why this runs from onCreate. The callback does not check the result code, so a cancelled
        // pick also goes through getBitmapFromActivityResult and openPatientPhotoActivity.
        resultPatientDetail = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    openPatientPhotoActivity(getBitmapFromActivityResult(result), "","");
                });
    }

    private void initializeUIElements(){
        pNameTv = findViewById(R.id.pName);
        pSurnameTv = findViewById(R.id.pSurname);
        pGSMTv = findViewById(R.id.pGSM);
        pEmailTv = findViewById(R.id.pEmail);
        pLocationTv = findViewById(R.id.pLocation);
        pNationalityTv = findViewById(R.id.pNationatily);
        pIdentityNoTv = findViewById(R.id.pIdentityNo);
        patientDetailImage = findViewById(R.id.patientDetailImage);
        priceInfoRecV = findViewById(R.id.priceInfoList);
        planInfoRecV = findViewById(R.id.planInfoList);
        photosRecV = findViewById(R.id.photosList);
        appointmentInfoRecV = findViewById(R.id.appointmentInfoList);
        treathmenInfoRecV = findViewById(R.id.treathmentInfoList);
        btnDeletePatient = findViewById(R.id.btnDeletePatient);
        addAppointmentImgV = findViewById(R.id.addAppointment);
        addPhotoTv = findViewById(R.id.addPhotoIntoPatientGallery);
        btnEditScreen = findViewById(R.id.editScreenBtn);
        btnSendSMS = findViewById(R.id.btnSendSMS);
    }

    private void prepareAdapters(){
        patientTreatmentData = new ArrayList<>();
        appointmentsData = new ArrayList<>();
        pricePerPatientData = new ArrayList<>();
        patientPlanData = new ArrayList<>();
        patientAppointmentAdapter = new PatientAppointmentAdapter(appointmentsData, this);
        // The second argument labels the adapter; getTreatmentInfo sends entries whose type is
        // Tedavi to this list and those whose type is Plan to the next.
        treathmentInfoAdapter = new TreathmentInfoAdapter(patientTreatmentData,"Tedavi", this);
        planInfoAdapter = new TreathmentInfoAdapter(patientPlanData,"Plan", this);
    }

    private void getIntentDatas(){
        // If the extras are absent, patientId stays null and the camera flag defaults to false.
        Intent patientDetailIntent = getIntent(); //getting the id of the patient to display
        if (patientDetailIntent!=null){
            patientId = patientDetailIntent.getStringExtra("patientID");
            comingFromCustomCamera = patientDetailIntent.getBooleanExtra("isImageTakenFromCustomCamera", false);
        }
    }

    private void setOnClickListeners(){
        btnDeletePatient.setOnClickListener(view -> { //delete btn click listener
            AlertDialog.Builder builder = new AlertDialog.Builder(PatientDetailActivity.this);
            // The message is built from the name and surname TextViews, so before getPatientInfo
            // succeeds it shows whatever text they hold.
            builder.setMessage(pNameTv.getText().toString().trim() + " " + pSurnameTv.getText().toString().trim() + " isimli hastayı silmek istediğinize emin misiniz ? Bu işlem geri alınamaz");
            builder.setCancelable(true);
            // Only the positive button deletes; cancelling the dialog or tapping no leaves the
            // patient untouched.
            builder.setPositiveButton(getString(R.string.yes), (dialog, id) -> {
                deletePatient(patientId);
            });
            builder.setNegativeButton(getString(R.string.no), (dialog, id) -> {
                dialog.cancel();
            });
            builder.create().show();
        });

        patientDetailImage.setOnClickListener(view -> { //setting up a profile photo for the patient
            // Both photo entry points reuse the same launcher and differ only in the static
            // uploadPhotoType they set beforehand.
            uploadPhotoType = "profilePicture";
            showAddPhotoOptions(resultPatientDetail, "PatientDetail", patientId);
        });

        addAppointmentImgV.setOnClickListener(view -> { //opening add appointment act
            Intent addAppointmentIntent = new Intent(PatientDetailActivity.this, AddAppointmentActivity.class);
            addAppointmentIntent.putExtra("patientInfoAddAppointment",  pNameTv.getText().toString().trim() + " " + pSurnameTv.getText().toString().trim());
            // The start is the current date formatted with a pattern whose time part is the fixed
            // text 09:00. The flag is passed as the string true, so the receiving screen must read
            // it as a String extra.
            addAppointmentIntent.putExtra("appStartDate", new DateTime().toString(getDateTimeFormatter("yyyy-MM-dd 09:00")));
            addAppointmentIntent.putExtra("isItComingFromDetailedPatientInfo","true");
            startActivity(addAppointmentIntent);
        });

        addPhotoTv.setOnClickListener(view -> { //function to add a new photo into treatment history gallery
            uploadPhotoType = "";
            showAddPhotoOptions(resultPatientDetail, "PatientDetail", patientId);
        });

        btnEditScreen.setOnClickListener(v -> {
            Intent goToPatientEditIntent = new Intent(PatientDetailActivity.this, PatientEditActivity.class);
            goToPatientEditIntent.putExtra("patientID", patientId);
            startActivity(goToPatientEditIntent);
        });

        btnSendSMS.setOnClickListener(view -> {
            Intent goToSendSMSIntent = new Intent(PatientDetailActivity.this, SendSMSActivity.class);
            goToSendSMSIntent.putExtra("patientID", patientId);
            // patientGSM is filled by getPatientInfo; if that has not answered yet, null is sent.
            goToSendSMSIntent.putExtra("patientGSM", patientGSM);
            startActivity(goToSendSMSIntent);
        });
    }

    private void getPatientInformations(){
        // The five requests are queued together and may answer in any order; each callback touches
        // only its own views and list.
        getPatientInfo();
        getTreatmentInfo();
        getPriceInfo();
        getAppointmentInfo();
        getPhotos();
    }

    private void deletePatient(String patientId){
        prepareRetroFit().deleteSpecificPatient(getDefaultParams(), patientId)
                .enqueue(new Callback<DeletePatient>() {
                    @Override
                    public void onResponse(Call<DeletePatient> call, Response<DeletePatient> response) {
                        // Retrofit gives a null body for unsuccessful HTTP responses, so those
                        // show nothing. The server message is toasted whatever its errorCode, but
                        // only errorCode 0 logs the analytics event and opens the patient list.
                        DeletePatient res = response.body();
                        if (res != null) {
                            Toast.makeText(PatientDetailActivity.this, "" + res.message, Toast.LENGTH_SHORT).show();
                            if (res.errorCode == 0) {
                                getFirebaseInstance(PatientDetailActivity.this).logEvent("patient_delete", null);
                                startActivity(new Intent(PatientDetailActivity.this, PatientListActivity.class));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DeletePatient> call, Throwable t) {
                        Toast.makeText(PatientDetailActivity.this, getString(R.string.patient_cannot_delete), Toast.LENGTH_SHORT).show();
                        Log.d("deleteSpecificPatient", "onFailure", t);
                    }
                });
    }

    private void getPhotos(){
        // Unlike the other requests, this passes the credentials from AppConst directly instead of
        // getDefaultParams.
        prepareRetroFit().getCardPhotos(AppConst.workplaceNo, AppConst.userID, AppConst.authToken, patientId)
                .enqueue(new Callback<PatientPhotosBase>() {
                    @Override
                    public void onResponse(Call<PatientPhotosBase> call, Response<PatientPhotosBase> response) {
                        PatientPhotosBase res = response.body();
                        if (res!=null){
                            // A new adapter is built on every response because it takes the whole
                            // response object, and photosData is kept for patientImageClick.
                            photosData = res;
                            patientPhotoAdapter = new PatientPhotoAdapter(photosData,PatientDetailActivity.this, PatientDetailActivity.this);
                            photosRecV.setLayoutManager(new LinearLayoutManager(PatientDetailActivity.this, RecyclerView.HORIZONTAL, false));
                            photosRecV.setAdapter(patientPhotoAdapter);
                        }
                    }

                    @Override
                    public void onFailure(Call<PatientPhotosBase> call, Throwable t) {
                        Log.d("getPhotos", "onFailure", t);
                    }
                });
    }

    private void getAppointmentInfo(){
        // The adapter is attached right after enqueue returns, before any response, so the list
        // starts empty and the callback later fills it in place.
        Call<AppointmentsBase> apptInfoCall = prepareRetroFit().getSelectedPatientAppointments(getDefaultParams(), patientId);
        apptInfoCall.enqueue(new Callback<AppointmentsBase>() {
            @Override
            public void onResponse(Call<AppointmentsBase> call, Response<AppointmentsBase> response) {
                AppointmentsBase appointmentsBase = response.body();
                if (appointmentsBase!=null){
                    try{
                        appointmentsData.clear();
                        // Only note and appTime are copied. If aaData is null the loop throws
                        // after the list was cleared; the catch logs it and the adapter is not
                        // notified.
                        for (AppointmentsData appointment : appointmentsBase.aaData){
                            appointmentsData.add(new AppointmentsData(appointment.note, appointment.appTime));
                        }
                        patientAppointmentAdapter.notifyDataSetChanged();
                    }catch (Exception e){
                        Log.d("getAppointmentInfo", "" + e);
                    }
                }
            }

            @Override
            public void onFailure(Call<AppointmentsBase> call, Throwable t) {
                Log.d("getAppointmentInfo,", ""+t);
                Toast.makeText(PatientDetailActivity.this,getString(R.string.gettingapp), Toast.LENGTH_SHORT).show();
            }
        });

        appointmentInfoRecV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        appointmentInfoRecV.setAdapter(patientAppointmentAdapter);
    }

    private void getPriceInfo(){

        // Called from onCreate and again on every currencyChange, each time issuing a fresh
        // request and building a new adapter with the current currency.
        Call<PatientPaymentBase> priceInfoCall = prepareRetroFit().getPriceForSpecificPatient(getDefaultParams(), patientId);
        priceInfoCall.enqueue(new Callback<PatientPaymentBase>() {
            @Override
            public void onResponse(Call<PatientPaymentBase> call, Response<PatientPaymentBase> response) {
                PatientPaymentBase patientPaymentBase = response.body();

                if (patientPaymentBase!=null){
                    // Any non-zero errorCode leaves the previous payment entry on screen.
                    if (patientPaymentBase.errorCode == 0){
                        try {
                            pricePerPatientData.clear();
                            // The list holds a single entry wrapping the response data. The
                            // adapter is taken from the RecyclerView at response time, so it is
                            // the newest one attached below, not necessarily the one created in
                            // the same call.
                            pricePerPatientData.add(new PatientPaymentData(patientPaymentBase.data));
                            priceInfoRecV.getAdapter().notifyDataSetChanged();
                        }
                        catch (Exception e){
                            Log.d("getPriceInfo", "" + e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PatientPaymentBase> call, Throwable t) {
                Toast.makeText(PatientDetailActivity.this,getString(R.string.gettingpaymentinfo), Toast.LENGTH_SHORT).show();
            }
        });

        // Retrofit on Android delivers callbacks on the main thread after this method returns, so
        // this adapter is already attached when the response arrives.
        PatientPaymentInfoAdapter patientPaymentInfoAdapter = new PatientPaymentInfoAdapter(pricePerPatientData, this, currency, this);
        priceInfoRecV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        priceInfoRecV.setAdapter(patientPaymentInfoAdapter);
        patientPaymentInfoAdapter.notifyDataSetChanged();
    }

    private void getTreatmentInfo(){
        Call<PatientTreatmentBase> treatmentInfoCall = prepareRetroFit().getTreathmentInfo(getDefaultParams(), patientId);
        treatmentInfoCall.enqueue(new Callback<PatientTreatmentBase>() {
            @Override
            public void onResponse(Call<PatientTreatmentBase> call, Response<PatientTreatmentBase> response) {
                PatientTreatmentBase patientTreatmentBase = response.body();

                if (patientTreatmentBase!=null){
                    if (patientTreatmentBase.errorCode == 0){
                        try {
                            patientTreatmentData.clear();
                            patientPlanData.clear();
                            // The loop variable shadows the field of the same name, which is why
                            // the field is reached through PatientDetailActivity.this. Entries
                            // whose type is neither Tedavi nor Plan are dropped; a null type
                            // throws, stopping the loop, and the catch skips both notifications.
                            for (PatientTreatmentData patientTreatmentData : patientTreatmentBase.data){
                                if (patientTreatmentData.type.equals("Tedavi")){
                                    // creation_time is passed with the pattern dd MMMM yyyy to the
                                    // inherited convertTimeStampToRealTime, and the result is
                                    // stored as the entry's display date.
                                    PatientDetailActivity.this.patientTreatmentData.add(new PatientTreatmentData(
                                            patientTreatmentData.teeth,patientTreatmentData.types, convertTimeStampToRealTime(patientTreatmentData.creation_time,"dd MMMM yyyy"), patientTreatmentData.note
                                    ));
                                }  else if (patientTreatmentData.type.equals("Plan")){
                                    patientPlanData.add(new PatientTreatmentData(
                                            patientTreatmentData.teeth,patientTreatmentData.types, convertTimeStampToRealTime(patientTreatmentData.creation_time,"dd MMMM yyyy"), patientTreatmentData.note
                                    ));
                                }
                            }
                            treathmentInfoAdapter.notifyDataSetChanged();
                            planInfoAdapter.notifyDataSetChanged();
                        }catch (Exception e){
                            Log.d("getTreathmentInfo", ""+e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PatientTreatmentBase> call, Throwable t) {
                Toast.makeText(PatientDetailActivity.this,getString(R.string.gettingtreathmentinfo), Toast.LENGTH_SHORT).show();
            }
        });

        treathmenInfoRecV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        treathmenInfoRecV.setAdapter(treathmentInfoAdapter);

        planInfoRecV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        planInfoRecV.setAdapter(planInfoAdapter);
    }


    private void getPatientInfo(){
        Call<PatientInfoBase> patientInfoCall = prepareRetroFit().getSpecificPatient(getDefaultParams(), patientId);
        patientInfoCall.enqueue(new Callback<PatientInfoBase>() {
            @Override
            public void onResponse(Call<PatientInfoBase> call, Response<PatientInfoBase> response) {
                PatientInfoBase patientInfoBase = response.body();

                if (patientInfoBase!=null){
                    if (patientInfoBase.errorCode == 0){
                        try {
                            // If data is null the first access throws; the catch logs it, and the
                            // remaining fields, patientGSM and the photo, stay unset.
                            pNameTv.setText(patientInfoBase.data.name);
                            pSurnameTv.setText(patientInfoBase.data.surname);
                            pGSMTv.setText(getString(R.string.gsm) + ": " + patientInfoBase.data.gsm);
                            pEmailTv.setText(getString(R.string.email) + ": " + patientInfoBase.data.email);
                            pLocationTv.setText(getString(R.string.location) + ": " + patientInfoBase.data.sehir);
                            pNationalityTv.setText(getString(R.string.nationality) + ": " + patientInfoBase.data.nationality);
                            pIdentityNoTv.setText(getString(R.string.identity) + ": " + patientInfoBase.data.tcNo);

                            // The image URL is the base URL, then the profile photo path from the
                            // response, then the logged-in user suffix, joined directly.
                            patientPictureUrl = AppConst.baseURL + patientInfoBase.data.profilePhoto + AppConst.loggedUserFullPath;
                            patientGSM = patientInfoBase.data.gsm;
                            HelperMethods.loadIImage(patientDetailImage, patientPictureUrl, PatientDetailActivity.this);
                        }
                        catch (Exception e){
                            Log.d("getPatientInfo", ""+e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PatientInfoBase> call, Throwable t) {
                Toast.makeText(PatientDetailActivity.this,getString(R.string.gettingpatientinfo), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void currencyChange() {
        // Cycles TRY, USD, EUR, GBP and back to TRY; for example, three calls from TRY reach GBP
        // and a fourth returns to TRY. A value outside these four is left unchanged, but prices
        // are still reloaded.
        switch (currency) {
            case "TRY":
                currency = "USD";
                break;
            case "GBP":
                currency = "TRY";
                break;
            case "USD":
                currency = "EUR";
                break;
            case "EUR":
                currency = "GBP";
                break;
        }
        getPriceInfo();
    }

    @Override
    public void patientImageClick(ImageView selectedimageView, String imageNote, int position) { //imageClick method
        try {
            // position indexes the files of the last photo response. If photosData is still null,
            // or the drawable is not a BitmapDrawable, the exception is caught and only logged.
            String id = photosData.files.get(position).id;
            selectedimageView.invalidate();
            // The bitmap already shown in the tapped view is reused rather than fetched again, and
            // it is sent with that photo's note and file id.
            openPatientPhotoActivity(((BitmapDrawable) selectedimageView.getDrawable()).getBitmap(), imageNote, id);
        }
        catch (Exception e){
            Log.d("","error catched at patientImageClick: "+e);
        }
    }
}
