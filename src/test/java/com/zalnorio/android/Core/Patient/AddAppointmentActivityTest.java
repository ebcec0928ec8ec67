/*
 * Robolectric tests of the appointment form, reached from the patient detail screen, the list
 * calendar and the weekly calendar through different intent extras. The tests cover the defaults
 * the form fills in, the order in which create checks its fields, quarter-hour stepping within the
 * working hours, and the handling of an empty or failed request for appointment types. A booking
 * created through the form is looked up by its unique note and cancelled on the server.
 */
package com.zalnorio.android.Core.Patient;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.zalnorio.android.AppointmentTestBase;
import com.zalnorio.android.Core.Calendars.ListCalendarActivity;
import com.zalnorio.android.Models.Response.Appointment.ActiveAppointmentResult;
import com.zalnorio.android.R;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddAppointmentActivityTest extends AppointmentTestBase {

    private static String text(AddAppointmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the same view a given number of times, which lets a test push the start and end past
     * their limits.
     */
    private static void click(android.app.Activity a, int id, int times) {
        for (int i = 0; i < times; i++) a.findViewById(id).performClick();
    }

    @Test
    public void fromPatientDetailBooksThePickedPatientOnThePickedDayAndOpensTheListCalendar() throws Exception {
        signIn();
        PatientDetailActivity detail = Robolectric.buildActivity(PatientDetailActivity.class, new Intent().putExtra("patientID", "1")).setup().get();
        await(() -> ((TextView) detail.findViewById(R.id.pName)).length() > 0);
        detail.findViewById(R.id.addAppointment).performClick();
        AddAppointmentActivity add = Robolectric.buildActivity(AddAppointmentActivity.class, awaitStarted(AddAppointmentActivity.class)).setup().get();
        AutoCompleteTextView patient = add.findViewById(R.id.patientNameEditText);
        // Waits for both the patient adapter and the default appointment type to be filled before
        // reading the form.
        await(() -> patient.getAdapter() != null && text(add, R.id.appointmentAutoComplete).length() > 0);
        assertEquals("Ahmet Yılmaz", patient.getText().toString());
        assertEquals("Muayene", text(add, R.id.appointmentAutoComplete));
        // Defaults from the detail screen: today's date, with 09:00 as the start and 09:15, one
        // quarter hour later, as the end.
        assertEquals(DateTime.now().toString("dd-MM-yyyy") + " 09:00 09:15", text(add, R.id.appointmentDateEditText) + " " + text(add, R.id.startDate) + " " + text(add, R.id.endDate));

        pick(patient, 0);
        pick(add.findViewById(R.id.doctorAutoCompleteTextView), 0);
        assertEquals("Ayşe Demir", text(add, R.id.doctorAutoCompleteTextView));
        DateTime day = DateTime.now().plusDays(30).withTimeAtStartOfDay();
        // Focusing the date field opens a DatePickerDialog. Its month is zero-based, hence the
        // minus one.
        add.findViewById(R.id.appointmentDateEditText).requestFocus();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a pick, the date field shows d-M-yyyy without zero padding.
        await(() -> text(add, R.id.appointmentDateEditText).equals(day.toString("d-M-yyyy")));
        // One step moves the end from 09:15 to 09:30, which the end check below expects.
        click(add, R.id.btnIncreaseEnd, 1);
        String note = "detail-" + System.nanoTime();
        ((TextView) add.findViewById(R.id.extraEditText)).setText(note);
        add.findViewById(R.id.createAppointment).performClick();

        awaitStarted(ListCalendarActivity.class);
        assertEquals("Randevu başarı ile oluşturuldu.", ShadowToast.getTextOfLatestToast());
        ActiveAppointmentResult made = find(note, day);
        // The booking is cancelled before the field checks, so a failed assertion still leaves no
        // booking behind.
        cancel(made.appId);
        assertEquals("1 11 Muayene", made.pId + " " + made.drId + " " + made.appType);
        // The server stores start and end in epoch seconds, so milliseconds are divided by 1000.
        assertEquals(day.plusHours(9).getMillis() / 1000, made.start);
        assertEquals(day.plusHours(9).plusMinutes(30).getMillis() / 1000, made.end);
    }

    @Test
    public void createChecksPatientThenDateThenDoctor() throws Exception {
        signIn();
        String start = DateTime.now().plusDays(2).toString("yyyy-MM-dd") + " 09:00";
        Intent fromList = new Intent().putExtra("appStartDate", start).putExtra("isItComingFromDetailedPatientInfo", "fromListCalendar");
        AddAppointmentActivity add = Robolectric.buildActivity(AddAppointmentActivity.class, fromList).setup().get();
        TextView date = add.findViewById(R.id.appointmentDateEditText);
        String day = date.getText().toString();
        add.findViewById(R.id.createAppointment).performClick();
        // With nothing picked, create first asks for a patient.
        assertEquals("Randevu oluşturabilmek için lütfen hasta seçiniz.", ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView patient = add.findViewById(R.id.patientNameEditText);
        patient.setText("Deniz");
        await(() -> patient.getAdapter() != null && patient.getAdapter().getCount() > 0);
        pick(patient, 0);
        // Emptying the date makes create ask for a day next, even though a patient is now picked.
        date.setText("");
        add.findViewById(R.id.createAppointment).performClick();
        assertEquals("Randevu oluşturabilmek için lütfen gün belirleyiniz.", ShadowToast.getTextOfLatestToast());

        date.setText(day);
        add.findViewById(R.id.createAppointment).performClick();
        // With a patient and a day but no doctor from the list calendar, the doctor check comes
        // last.
        assertEquals("Randevu oluşturabilmek için lütfen bir doktor seçiniz.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startAndEndStepByQuarterHoursWithinTheWorkingHours() {
        String day = DateTime.now().toString("yyyy-MM-dd") + " ";
        Intent fromWeekly = new Intent().putExtra("appStartDate", day + "17:30").putExtra("firstWorkHour", day + "09:00")
                .putExtra("lastWorkHour", day + "18:00").putExtra("selectedDate", DateTime.now().toString("dd-MM-yyyy"));
        AddAppointmentActivity add = Robolectric.buildActivity(AddAppointmentActivity.class, fromWeekly).setup().get();

        // Three steps from 17:30 would reach 18:15, but the start stops at 18:00, the last working
        // hour, and the end stays one quarter hour later at 18:15.
        click(add, R.id.btnIncreaseStart, 3);
        assertEquals("18:00 18:15", text(add, R.id.startDate) + " " + text(add, R.id.endDate));
        click(add, R.id.btnIncreaseEnd, 1);
        assertEquals("18:15", text(add, R.id.endDate));
        // Forty steps down bring the start to 08:45, one quarter hour before the first working
        // hour. Forty end steps stop the end at 09:00.
        click(add, R.id.btnDecreaseStart, 40);
        assertEquals("08:45", text(add, R.id.startDate));
        click(add, R.id.btnDecreaseEnd, 40);
        assertEquals("09:00", text(add, R.id.endDate));
    }

    @Test
    public void noAppointmentTypesLeaveTheTypeBlankAndAFailedRequestClosesTheScreenOnce() throws Exception {
        signIn();
        Intent fromList = new Intent().putExtra("appStartDate", DateTime.now().toString("yyyy-MM-dd") + " 09:00").putExtra("isItComingFromDetailedPatientInfo", "fromListCalendar");
        // An empty type list leaves the type field blank instead of failing.
        answer("s=api&t=getActiveAppoint", 200, "{\"success\":true,\"data\":[]}");
        AddAppointmentActivity add = Robolectric.buildActivity(AddAppointmentActivity.class, fromList).setup().get();
        AutoCompleteTextView type = add.findViewById(R.id.appointmentAutoComplete);
        await(() -> type.getAdapter() != null);
        assertEquals("", type.getText().toString());

        pointAtReplacementServer();
        // With the type request answered by status 0, the screen shows the error toast and
        // finishes.
        answer("s=api&t=getActiveAppoint", 0, "");
        AddAppointmentActivity failed = Robolectric.buildActivity(AddAppointmentActivity.class, fromList).setup().get();
        await(failed::isFinishing);
        assertEquals("Randevu türü alınırken bir hata oluştu, lütfen daha sonra tekrar deneyiniz.", ShadowToast.getTextOfLatestToast());
    }
}
