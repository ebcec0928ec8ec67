/*
 * Declares the app's server calls as a Retrofit interface, with each method returning a Call that
 * can run once through execute or enqueue. Endpoints given as a bare query string such as
 * ?s=api&t=getPatients resolve against the base URL: its path is kept and only the query is
 * replaced. The two full URLs bypass the base entirely. Most calls are form-encoded POSTs that
 * take a shared parameter map first and add their own fields after it. Gson turns each JSON reply
 * into the named response class.
 */
package com.zalnorio.android.ServiceLayer;

import com.zalnorio.android.Models.Request.AddPatient.AddPatientPojo;
import com.zalnorio.android.Models.Request.Appointment.Appointment;
import com.zalnorio.android.Models.Response.Account.AccountBase;
import com.zalnorio.android.Models.Response.Account.SupportRequestMessageRoot;
import com.zalnorio.android.Models.Response.Account.SupportRequestRoot;
import com.zalnorio.android.Models.Response.ActiveCalendarTime.ActiveCalendarTimeBase;
import com.zalnorio.android.Models.Response.AddPatient.AddPatientBase;
import com.zalnorio.android.Models.Response.AddPatient.AddPatientPhotoRoot;
import com.zalnorio.android.Models.Response.Appointment.ActiveAppointmentBase;
import com.zalnorio.android.Models.Response.Appointment.AppointmentBase;
import com.zalnorio.android.Models.Response.AppointmentDelete.AppointmentDelete;
import com.zalnorio.android.Models.Response.BaseResponse;
import com.zalnorio.android.Models.Response.BaseResponse2;
import com.zalnorio.android.Models.Response.BaseResponse3;
import com.zalnorio.android.Models.Response.Doctors.DoctorBase;
import com.zalnorio.android.Models.Response.ForgotPssword.ForgotPassword;
import com.zalnorio.android.Models.Response.Login.ApiLogin;
import com.zalnorio.android.Models.Response.Notifications.NotificationsRoot;
import com.zalnorio.android.Models.Response.Patient.DeletePatient;
import com.zalnorio.android.Models.Response.Patient.PatientList;
import com.zalnorio.android.Models.Response.Patient.PatientPhotosBase;
import com.zalnorio.android.Models.Response.PatientAppointments.AppointmentsBase;
import com.zalnorio.android.Models.Response.PatientInfo.PatientInfoBase;
import com.zalnorio.android.Models.Response.PatientPayment.PatientPaymentBase;
import com.zalnorio.android.Models.Response.PatientTreatment.PatientTreatmentBase;
import com.zalnorio.android.Models.Response.Profile.ProfileBase;
import com.zalnorio.android.Models.Response.Profile.UpdateUserPassword;
import com.zalnorio.android.Models.Response.SignUp.ContractsRoot;
import com.zalnorio.android.Models.Response.SignUp.SignUp;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RestMethods {


    /**
     * Sends partner id, username and password as three plain form fields and takes no parameter
     * map.
     */
    @FormUrlEncoded
    @POST("?s=login&t=apiLogin")
    Call<ApiLogin> login(
            @Field("partnerId") String partnerId,
            @Field("username") String username,
            @Field("password") String password
    );


    /**
     * Fetches the active calendar time using only the shared parameters.
     */
    @FormUrlEncoded
    @POST("?s=api&t=getActiveCalendarTime")
    Call<ActiveCalendarTimeBase> getActiveCalendarTime(
            @FieldMap Map<String, String> params
    );

    /**
     * Sends a device token and an OS string alongside the shared parameters; a null token is
     * dropped from the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("?s=api&t=getDeviceToken")
    Call<BaseResponse2> sendDeviceInformation(
            @FieldMap Map<String, String> params,
            @Field("device_token") String device_token,
            @Field("device_os") String device_os
    );

    /**
     * Posts to an absolute URL, so the base URL plays no part in this call. Each list element
     * becomes its own acceptedContracts[] field: a list of 2 and 5 yields two fields of that name,
     * with values 2 and 5.
     */
    @FormUrlEncoded
    @POST("https://www.sample-portal.example/register.php")
    Call<SignUp> createUser(
            @Field("name") String name,
            @Field("phone") String phone,
            @Field("email") String email,
            @Field("type") String type,
            @Field("utm_source") String utm_source,
            @Field("utm_medium") String utm_medium,
            @Field("t") String action,
            @Field("acceptedContracts[]") ArrayList<Integer> acceptedContracts
            );

    /**
     * Same absolute endpoint as createUser; the t field selects the reset action instead of the
     * register action.
     */
    @FormUrlEncoded
    @POST("https://www.sample-portal.example/register.php")
    Call<ForgotPassword> remindPassword(
            @Field("t") String action,
            @Field("phone") String phone

    );

    /**
     * Looks up contracts by type and takes no parameter map.
     */
    @FormUrlEncoded
    @POST("?s=login&t=getContractsId")
    Call<ContractsRoot> getContracts(
            @Field("type") String type
    );

    /**
     * Fetches the doctor list into DoctorBase using only the shared parameters.
     */
    @FormUrlEncoded
    @POST("?s=api&t=getDoctorsV1")
    Call<DoctorBase> getDoctorList(
            @FieldMap Map<String, String> params
    );

    /**
     * Fetches appointments between start and end, plus two doctor fields; any of these four left
     * null is omitted from the form.
     */
    @FormUrlEncoded
    @POST("?s=api&t=getAppoints")
    Call<ActiveAppointmentBase> getActiveAppointment(
            @FieldMap Map<String, String> params,
            @Field("start") String startTime,
            @Field("end") String endTime,
            @Field("selectedDoctor") String selectedDoctor,
            @Field("filterDoctor") String filterDoctor
    );

    /**
     * Books an appointment for doctor drId and patient pId over the start to end window, with a
     * note and an appointment type. The reply is parsed as the request model Appointment.
     */
    @FormUrlEncoded
    @POST("?s=api&t=setAppoint")
    Call<Appointment> createAppointment(
            @FieldMap Map<String, String> params,
            @Field("drId") String drId,
            @Field("pId") String pId,
            @Field("note") String note,
            @Field("start") String start,
            @Field("end") String end,
            @Field("appType") String appType
    );

    /**
     * Deletes the patient with the given id; the reply type is DeletePatient.
     */
    @FormUrlEncoded
    @POST("?s=api&t=deletePatient")
    Call<DeletePatient> deleteSpecificPatient(
            @FieldMap Map<String, String> params,
            @Field("id") String id
    );

    /**
     * Uses the cancelAppoint action, although the method name says delete.
     */
    @FormUrlEncoded
    @POST("?s=api&t=cancelAppoint")
    Call<AppointmentDelete> deleteSpecificAppointment(
            @FieldMap Map<String, String> params,
            @Field("id") String id

    );

    /**
     * Three calls share the patient action and differ only in the fields they send. This one adds
     * id and profilePhoto, the next drops profilePhoto, and addPatient drops both. Because a null
     * field is omitted, calling this with a null profilePhoto sends the same form as
     * updatePatientWithoutPhoto.
     */
    @FormUrlEncoded
    @POST("?s=api&t=patient")
    Call<AddPatientPojo> updatePatient(
            @FieldMap Map<String, String> params,
            @Field("name") String name,
            @Field("surname") String surname,
            @Field("email") String email,
            @Field("gsm") String gsm,
            @Field("tcNo") String tcNo,
            @Field("gender") String gender,
            @Field("id") String id,
            @Field("profilePhoto") String profilePhoto
    );

    @FormUrlEncoded
    @POST("?s=api&t=patient")
    Call <AddPatientPojo>updatePatientWithoutPhoto(
            @FieldMap Map<String, String> params,
            @Field("name") String name,
            @Field("surname") String surname,
            @Field("email") String email,
            @Field("gsm") String gsm,
            @Field("tcNo") String tcNo,
            @Field("gender") String gender,
            @Field("id") String id
    );

    /**
     * Sends the same identity fields without an id, and parses the reply as AddPatientBase rather
     * than AddPatientPojo.
     */
    @FormUrlEncoded
    @POST("?s=api&t=patient")
    Call<AddPatientBase> addPatient(
            @FieldMap Map<String, String> params,
            @Field("name") String name,
            @Field("surname") String surname,
            @Field("email") String email,
            @Field("gsm") String gsm,
            @Field("tcNo") String tcNo,
            @Field("gender") String gender
    );

    /**
     * Sends the image as the img form string, not as a multipart body, together with pId, type,
     * note and id.
     */
    @FormUrlEncoded
    @POST("?s=pcard&t=uploadImg")
    Call<AddPatientPhotoRoot> addPatientPhoto(
            @FieldMap Map<String, String> params,
            @Field("img") String img,
            @Field("pId") String pId,
            @Field("type") String type,
            @Field("note") String note,
            @Field("id") String id
    );

    /**
     * Calls the getActiveAppoint action with only the shared parameters and reads the reply as
     * AppointmentBase.
     */
    @FormUrlEncoded
    @POST("?s=api&t=getActiveAppoint")
    Call<AppointmentBase> getAppointmentType(
            @FieldMap Map<String, String> params
    );

    /**
     * Uses GET, sending partner id, user id, auth token and patient id as URL query parameters
     * after the s and t already in the path. It takes no parameter map.
     */
    @GET("?s=api&t=getPatientImages")
    Call<PatientPhotosBase> getCardPhotos(
            @Query("_partnerId") String partnerId,
            @Query("_userId") String userId,
            @Query("_authToken") String authToken,
            @Query("pId") String patientId
    );

    /**
     * Sends one name and one phone number to the campaign SMS action.
     */
    @FormUrlEncoded
    @POST("?s=announcement&t=sendCampaignSMS")
    Call<BaseResponse> shareCampaign(
            @FieldMap Map<String, String> params,
            @Field("name") String name,
            @Field("gsm") String gsm
    );

    /**
     * Lists support requests using only the shared parameters.
     */
    @FormUrlEncoded
    @POST("?s=api&t=getSupport")
    Call<SupportRequestRoot> getSupportRequests(
            @FieldMap Map<String, String> params
    );

    /**
     * Fetches the messages of one support request; the Java id parameter is sent as parentId.
     */
    @FormUrlEncoded
    @POST("?s=api&t=getSupportMessage")
    Call<SupportRequestMessageRoot> getSupportMessage(
            @FieldMap Map<String, String> params,
            @Field("parentId") String id
    );

    /**
     * Sends the reply body as text. By contrast, createNewSupportRequest sends its title as text
     * and its body as msg.
     */
    @FormUrlEncoded
    @POST("?s=api&t=getSendMessage")
    Call <BaseResponse2>replySupportTicket(
            @FieldMap Map<String, String> params,
            @Field("text") String message,
            @Field("parentId") String parentId,
            @Field("sender") String sender
    );

    /**
     * Opens a new request through the support saveTicket action; the sender field is sent the same
     * way as in the reply call.
     */
    @FormUrlEncoded
    @POST("?s=support&t=saveTicket")
    Call <BaseResponse2>createNewSupportRequest(
            @FieldMap Map<String, String> params,
            @Field("text") String title,
            @Field("msg") String message,
            @Field("sender") String sender
    );

    /**
     * Sends limitStart and limitLength as strings, and iSortCol_0 as the decimal text of its int,
     * so 2 becomes "2".
     */
    @FormUrlEncoded
    @POST("?s=api&t=getPatients")
    Call<PatientList> getPatientList(
            @FieldMap Map<String, String> params,
            @Field("limitStart") String limitStart,
            @Field("limitLength") String limitLength,
            @Field("search") String searchText,
            @Field("iSortCol_0") int iSortCol_0,
            @Field("sSortDir_0") String sSortDir_0
    );

    /**
     * Hits the same getPatients action as getPatientList without the two sort fields, and reads
     * the reply into the same PatientList.
     */
    @FormUrlEncoded
    @POST("?s=api&t=getPatients")
    Call<PatientList> getTcNo(
            @FieldMap Map<String, String> params,
            @Field("limitStart") String limitStart,
            @Field("limitLength") String limitLength,
            @Field("search") String searchText
    );

    /**
     * getProfile and updateProfile share the updateUser action. Reading sends only the shared
     * parameters, while updateProfile adds the five preference fields that ProfileInfo holds.
     */
    @FormUrlEncoded
    @POST("?s=api&t=updateUser")
    Call<ProfileBase> getProfile(
            @FieldMap Map<String, String> params
    );

    @FormUrlEncoded
    @POST("?s=api&t=updateUser")
    Call<ProfileBase> updateProfile(
            @FieldMap Map<String, String> params,
            @Field("emailMonthlyReports") String emailMonthlyReports,
            @Field("emailCampaigns") String emailCampaigns,
            @Field("emailLegalAnnouncements") String emailLegalAnnouncements,
            @Field("smsCampaigns") String smsCampaigns,
            @Field("smsLegalAnnouncements") String smsLegalAnnouncements
    );

    /**
     * Reads account information through the setting accountInfo action.
     */
    @FormUrlEncoded
    @POST("?s=setting&t=accountInfo")
    Call<AccountBase> getAccountInfo(
            @FieldMap Map<String, String> params
    );

    /**
     * Sends the new password as a plain form field alongside the shared parameters.
     */
    @FormUrlEncoded
    @POST("?s=api&t=updateUserPassword")
    Call <UpdateUserPassword>updateUserPassword(
            @FieldMap Map<String, String> params,
            @Field("password") String password
    );

    /**
     * Addresses a single recipient through bracketed form names at index 0, to[0][id] and
     * to[0][gsm], with the message text as content.
     */
    @FormUrlEncoded
    @POST("?s=sms&t=sendSms")
    Call <BaseResponse3>sendSMSToPatient(
            @FieldMap Map<String, String> params,
            @Field("to[0][id]") String id,
            @Field("to[0][gsm]") String gsm,
            @Field("content") String content
    );

    /**
     * Lists the appointments of one patient; the Java id parameter is sent as pId.
     */
    @FormUrlEncoded
    @POST("?s=appoint&t=sAppoint")
    Call <AppointmentsBase>getSelectedPatientAppointments(
            @FieldMap Map<String, String> params,
            @Field("pId") String id
    );

    /**
     * Fetches one patient's details by id into PatientInfoBase.
     */
    @FormUrlEncoded
    @POST("?s=api&t=getPatient")
    Call<PatientInfoBase>getSpecificPatient(
            @FieldMap Map<String, String> params,
            @Field("id") String id
    );

    /**
     * Fetches the treatment history for the given patient id; the records arrive in
     * PatientTreatmentBase.data.
     */
    @FormUrlEncoded
    @POST("?s=pcard&t=getTreatments")
    Call<PatientTreatmentBase>getTreathmentInfo(
            @FieldMap Map<String, String> params,
            @Field("id") String id
    );

    /**
     * Fetches the payment totals for the given patient id into PatientPaymentBase.
     */
    @FormUrlEncoded
    @POST("?s=pcard&t=patientGetPrice")
    Call<PatientPaymentBase>getPriceForSpecificPatient(
            @FieldMap Map<String, String> params,
            @Field("id") String id
    );

    /**
     * Takes no parameter map and passes the device type as a form field, while the interceptor in
     * RetrofitFactory also sends it as the _deviceType header.
     */
    @FormUrlEncoded
    @POST("?s=public&t=getMobileNewsFeed")
    Call<NotificationsRoot>getNotifications(
            @Field("_deviceType") String deviceType
    );

}
