/*
 * Robolectric tests of the patient detail screen against the server. The screen fills five lists
 * (treatments, plans, appointments, photos and prices) from separate requests. Some expected
 * counts are read straight from the API, and interceptors hold back or rewrite single responses to
 * test the order of arrival and the binding of rows. Further tests cover deleting a patient and
 * the extras each button passes to the screen it opens.
 */
package com.zalnorio.android.Core.Patient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Models.Response.PatientAppointments.AppointmentsData;
import com.zalnorio.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class PatientDetailActivityTest extends PatientTestBase {

    private static PatientDetailActivity open(String id) {
        return Robolectric.buildActivity(PatientDetailActivity.class, new Intent().putExtra("patientID", id)).setup().get();
    }

    /**
     * Two decimals, then the currency code, for example 500.00 TRY.
     */
    private static String money(double amount, String currency) {
        return String.format("%.2f", amount) + " " + currency;
    }

    @Test
    public void detailShowsInfoTreatmentsPlansAppointmentsPhotosAndPrices() throws Exception {
        PatientDetailActivity detail = open("1");
        RecyclerView treatments = detail.findViewById(R.id.treathmentInfoList), plans = detail.findViewById(R.id.planInfoList),
                appointments = detail.findViewById(R.id.appointmentInfoList), photos = detail.findViewById(R.id.photosList),
                prices = detail.findViewById(R.id.priceInfoList);
        // Expected appointment and photo counts come from the same API the screen uses, so they
        // follow the server's data.
        List<AppointmentsData> booked = api.getSelectedPatientAppointments(BaseActivity.getDefaultParams(), "1").execute().body().aaData;
        int photoCount = api.getCardPhotos(WORKPLACE, AppConst.userID, AppConst.authToken, "1").execute().body().files.size();
        // Waits until the first row of every list exists, since each list arrives from its own
        // request.
        await(() -> row(prices, 0) != null && row(treatments, 0) != null && row(plans, 0) != null && row(appointments, 0) != null && row(photos, 0) != null);

        assertEquals("Ahmet Yılmaz", text(detail, R.id.pName) + " " + text(detail, R.id.pSurname));
        assertEquals("GSM: 05301234567", text(detail, R.id.pGSM));
        assertEquals(4, treatments.getAdapter().getItemCount());
        assertEquals("Okluzal çürük temizlendi", text(row(treatments, 0), R.id.pTreathmentNote));
        assertEquals(2, plans.getAdapter().getItemCount());
        assertEquals("Kemik grefti gerekebilir", text(row(plans, 0), R.id.pTreathmentNote));
        assertEquals(booked.size(), appointments.getAdapter().getItemCount());
        assertEquals(booked.get(0).note, text(row(appointments, 0), R.id.pAppointmentNote));
        assertEquals(photoCount, photos.getAdapter().getItemCount());
        assertEquals(money(500, "TRY"), text(row(prices, 0), R.id.totalPay));
    }

    @Test
    public void priceCardShowsWhenThePricesArriveLastAndItsButtonCyclesTheCurrency() throws Exception {
        // The price request is held until release is counted down, so the prices arrive after
        // everything else has loaded.
        held = "patientGetPrice";
        watchRequests();
        PatientDetailActivity detail = open("1");
        RecyclerView prices = detail.findViewById(R.id.priceInfoList), photos = detail.findViewById(R.id.photosList);
        await(() -> row(photos, 0) != null && text(detail, R.id.pName).equals("Ahmet"));
        release.countDown();
        await(() -> row(prices, 0) != null);

        // Each tap moves to the next currency, TRY → USD → EUR → GBP → TRY, with totals of 70, 0,
        // 200 and 500. In TRY, the cost of 1500 minus the payment of 1000 gives the total of 500.
        String[] cycle = {"USD", "EUR", "GBP", "TRY"};
        double[] owed = {70, 0, 200, 500};
        for (int i = 0; i < cycle.length; i++) {
            row(prices, 0).findViewById(R.id.btnChangeCurrency).performClick();
            String currency = cycle[i];
            double total = owed[i];
            // The lambda needs effectively final values, hence the local copies of the loop's
            // currency and total.
            await(() -> row(prices, 0) != null && text(row(prices, 0), R.id.totalPay).equals(money(total, currency)));
        }
        assertEquals(money(1500, "TRY"), text(row(prices, 0), R.id.treathmentCost));
        assertEquals(money(1000, "TRY"), text(row(prices, 0), R.id.payment));
    }

    @Test
    public void deleteAsksThenDeletesOnTheServerAndReturnsToTheList() throws Exception {
        String name = unique("Silinecek");
        String id = newPatient(name);
        PatientDetailActivity detail = open(id);
        // The name field shows the first word of the unique name.
        await(() -> text(detail, R.id.pName).equals(name.split(" ")[0]));
        detail.findViewById(R.id.btnDeletePatient).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(name + " isimli hastayı silmek istediğinize emin misiniz ? Bu işlem geri alınamaz", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        awaitStarted(PatientListActivity.class);
        assertEquals(name + " isimli hasta silindi.", ShadowToast.getTextOfLatestToast());
        // After deletion the server answers a lookup of the patient with error code 404.
        assertEquals(404, api.getSpecificPatient(BaseActivity.getDefaultParams(), id).execute().body().errorCode);
    }

    @Test
    public void editSmsAppointmentAndPhotoButtonsOpenTheirScreensWithWhatTheyRead() throws Exception {
        PatientDetailActivity detail = open("1");
        await(() -> text(detail, R.id.pGSM).endsWith("05301234567"));

        detail.findViewById(R.id.editScreenBtn).performClick();
        assertEquals("1", awaitStarted(PatientEditActivity.class).getStringExtra("patientID"));
        detail.findViewById(R.id.btnSendSMS).performClick();
        Intent sms = awaitStarted(SendSMSActivity.class);
        assertEquals("1", sms.getStringExtra("patientID"));
        assertEquals("05301234567", sms.getStringExtra("patientGSM"));
        detail.findViewById(R.id.addAppointment).performClick();
        Intent appointment = awaitStarted(AddAppointmentActivity.class);
        assertEquals("Ahmet Yılmaz", appointment.getStringExtra("patientInfoAddAppointment"));
        assertEquals("true", appointment.getStringExtra("isItComingFromDetailedPatientInfo"));
        // From the detail screen the appointment starts today at 09:00, in yyyy-MM-dd form.
        assertEquals(new org.joda.time.LocalDate().toString() + " 09:00", appointment.getStringExtra("appStartDate"));

        detail.findViewById(R.id.addPhotoIntoPatientGallery).performClick();
        pickFromGallery(detail, 30, 20);
        Intent photo = awaitStarted(PatientPhotoActivity.class);
        assertEquals("1", photo.getStringExtra("patientIdForUploadImg"));
        // A new photo is opened with an empty type, note and file id.
        assertEquals("", photo.getStringExtra("photoType"));
        assertEquals("", photo.getStringExtra("photoNote"));
        assertEquals("", photo.getStringExtra("filesId"));
    }

    @Test
    public void rowsBoundAgainShowOnlyTheirOwnTeethTypesAndTimes() throws Exception {
        // The second treatment comes with no teeth and no types; the first appointment with the
        // second one's time as well, the second with none.
        intercept(chain -> {
            Response response = chain.proceed(chain.request());
            String url = chain.request().url().toString();
            // Only the treatment and appointment responses are rewritten; every other response
            // passes through unchanged.
            if (!url.contains("getTreatments") && !url.contains("sAppoint")) return response;
            JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (url.contains("getTreatments")) {
                JsonObject second = body.getAsJsonArray("data").get(1).getAsJsonObject();
                second.add("teeth", new JsonArray());
                second.add("types", new JsonArray());
            } else {
                JsonArray booked = body.getAsJsonArray("aaData");
                // The first appointment takes over the second one's times as well, and the second
                // is left with none.
                booked.get(0).getAsJsonObject().getAsJsonArray("appTime").addAll(booked.get(1).getAsJsonObject().getAsJsonArray("appTime"));
                booked.get(1).getAsJsonObject().add("appTime", new JsonArray());
            }
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), body.toString())).build();
        });
        PatientDetailActivity detail = open("1");
        RecyclerView treatments = detail.findViewById(R.id.treathmentInfoList), plans = detail.findViewById(R.id.planInfoList),
                appointments = detail.findViewById(R.id.appointmentInfoList);
        await(() -> row(treatments, 0) != null && row(plans, 0) != null && row(appointments, 0) != null);

        // The types of the second plan are shown joined by a comma and a space.
        assertEquals("Dolgu, Beyazlatma", text(bound(plans, 1), R.id.pTreathmentType));
        View treatment = bound(treatments, 0, 1);
        // The second treatment has no teeth and no types, so its row must show neither, with
        // nothing carried over from the first row.
        assertEquals("", text(treatment, R.id.pTreathmentTeeth) + text(treatment, R.id.pTreathmentType));
        // The first appointment now has two times, shown as two lines in its start field.
        assertEquals(2, text(bound(appointments, 0), R.id.pAppointmentStartDate).split("\n").length);
        View appointment = bound(appointments, 0, 1);
        // The second appointment has no times, so its start and end fields are both empty.
        assertEquals("", text(appointment, R.id.pAppointmentStartDate) + text(appointment, R.id.pAppointmentEndDate));
    }
}
