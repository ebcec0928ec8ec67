/*
 * Robolectric tests of the weekly calendar screen, run against a live appointment server in the
 * Turkish locale. Most tests sign in, book appointments at known quarter hours with book, build
 * the activity and read its grid through small helpers that pick one button per weekday column in
 * a given quarter-hour row. Many assertions join several values into one string, so a single
 * comparison checks them together and shows all of them when it fails. The appointments a test
 * books are removed with cancel at its end, or through the screen's own delete button.
 */
package com.zalnorio.android.Core.Calendars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.zalnorio.android.AppointmentTestBase;
import com.zalnorio.android.Core.Patient.AddAppointmentActivity;
import com.zalnorio.android.Models.Response.Doctors.DoctorBase;
import com.zalnorio.android.R;
import com.zalnorio.android.ServiceLayer.RetrofitFactory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

/**
 * Resources resolve with the tr-rTR qualifier, which is why the expected toast, dialog and header
 * texts are Turkish.
 */
@Config(qualifiers = "tr-rTR")
public class WeeklyCalendarActivityTest extends AppointmentTestBase {

    /**
     * Column ids from Monday to Sunday, so column n of a row matches monday.plusDays(n) in the
     * tests, and column 2 is Wednesday.
     */
    private static final int[] DAYS = {R.id.mon, R.id.tues, R.id.wed, R.id.thurs, R.id.fri, R.id.sat, R.id.sun};

    /** The row of this quarter hour, counted from the first working hour. */
    private static View row(WeeklyCalendarActivity w, int row) {
        // The grid is laid out before every lookup so that holders reflect the latest adapter
        // data; a position with no bound holder yields null from findViewHolderForAdapterPosition.
        layout(w);
        return ((RecyclerView) w.findViewById(R.id.weeklyCalendarRecyclerView)).findViewHolderForAdapterPosition(row).itemView;
    }

    private static MaterialButton slot(WeeklyCalendarActivity w, int row, int column) {
        return row(w, row).findViewById(DAYS[column]);
    }

    private static String text(WeeklyCalendarActivity w, int row, int column) {
        return slot(w, row, column).getText().toString();
    }

    private static boolean booked(WeeklyCalendarActivity w, int row, int column) {
        // A slot counts as booked only when its default tint color equals cblue; the text alone
        // cannot tell, because the later rows of a long booking carry no text.
        return slot(w, row, column).getBackgroundTintList().getDefaultColor() == w.getColor(R.color.cblue);
    }

    @Test
    public void weekShowsBookedSlotsByDoctorAndOpensThemOrAddsToFreeOnes() throws Exception {
        useZone("UTC"); // no seeded appointment lies between 09:00 and 10:00 UTC
        signIn();
        // Start of the current week's Monday in the zone set above, so adding days and hours lands
        // on exact grid rows.
        DateTime monday = DateTime.now().withDayOfWeek(1).withTimeAtStartOfDay();
        // A 45 minute booking at 09:00 on Wednesday covers rows 0, 1 and 2 (09:00, 09:15, 09:30);
        // the check below expects initials only in row 0, blank but booked rows 1 and 2, and a
        // free row 3 at 09:45.
        String mine = book("1", "11", monday.plusDays(2).plusHours(9), 45, "week-" + System.nanoTime());
        String note = "week-" + System.nanoTime();
        book("3", "14", monday.plusDays(3).plusHours(9), 15, note);
        WeeklyCalendarActivity w = Robolectric.buildActivity(WeeklyCalendarActivity.class).setup().get();
        RecyclerView grid = w.findViewById(R.id.weeklyCalendarRecyclerView);
        // Row 0 is the first working quarter hour, and the booking shows there as two initials.
        await(() -> grid.getAdapter() != null && text(w, 0, 2).equals("A Y"));
        // The first row reads 09:00 and the grid holds 40 quarter-hour rows, so the last row, 39,
        // starts at 09:00 plus 39 × 15 minutes, which is 18:45.
        assertEquals("09:00 40", ((TextView) row(w, 0).findViewById(R.id.dailyHour)).getText() + " " + grid.getAdapter().getItemCount());
        assertEquals("  true true false", text(w, 1, 2) + " " + text(w, 2, 2) + " " + booked(w, 2, 2) + " " + booked(w, 1, 2) + " " + booked(w, 3, 2));
        // At first the Thursday booking with doctor 14 is not shown; it appears only after the
        // show-all button is pressed.
        assertEquals("", text(w, 0, 3));

        tappable(w.findViewById(R.id.btnShowAllAppoints)).performClick();
        await(() -> text(w, 0, 3).equals("B Ö"));
        // Picking the third doctor entry leaves only that doctor's bookings: Wednesday's booking
        // with doctor 11 clears while Thursday's stays, and selectedDoctor is 14 further down.
        pick(w.findViewById(R.id.doctorAutoCompleteTVCalendar), 2);
        await(() -> text(w, 0, 2).isEmpty());
        assertEquals("B Ö", text(w, 0, 3));

        TextView header = w.findViewById(R.id.currentDate);
        String week = header.getText().toString();
        // The next week has no booking at Thursday 09:00, and the header text changes. Going back
        // brings the booking back.
        tappable(w.findViewById(R.id.nextWeek)).performClick();
        await(() -> text(w, 0, 3).isEmpty());
        assertNotEquals(week, header.getText().toString());
        tappable(w.findViewById(R.id.previousWeek)).performClick();
        await(() -> text(w, 0, 3).equals("B Ö"));
        // This booking is made after the screen has loaded, so onRefresh must fetch again before
        // Friday, column 4, shows it.
        String later = book("5", "14", monday.plusDays(4).plusHours(9), 15, "week-" + System.nanoTime());
        w.onRefresh();
        await(() -> text(w, 0, 4).equals("D K"));

        // Tapping a booked slot opens a pop-up with the patient's name. Delete then asks for
        // confirmation in an alert, and the positive button cancels the booking.
        slot(w, 0, 3).performClick();
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertEquals("Hasta: Burak Öztürk", ((TextView) popUp.findViewById(R.id.pPopUpname)).getText().toString());
        popUp.findViewById(R.id.btnDeleteSelectedAppointment).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Randevu iptal edildi.".equals(ShadowToast.getTextOfLatestToast()));
        // Once cancelled, the booking with this note is no longer found on Thursday.
        assertNull(find(note, monday.plusDays(3)));

        // Row 4 is 09:00 plus 4 × 15 minutes, which is 10:00, and column 5 is Saturday. A free
        // slot opens the add screen with that start, the working hours, the filtered doctor and
        // the day in dd-MM-yyyy.
        slot(w, 4, 5).performClick();
        Intent free = awaitStarted(AddAppointmentActivity.class);
        String day = monday.plusDays(5).toString("yyyy-MM-dd ");
        assertEquals(day + "10:00 " + day + "09:00 " + day + "18:00 14 " + monday.plusDays(5).toString("dd-MM-yyyy"), free.getStringExtra("appStartDate") + " "
                + free.getStringExtra("firstWorkHour") + " " + free.getStringExtra("lastWorkHour") + " " + free.getStringExtra("selectedDoctor") + " " + free.getStringExtra("selectedDate"));
        // The add screen built from those extras preselects the doctor and the 10:00 start.
        AddAppointmentActivity add = Robolectric.buildActivity(AddAppointmentActivity.class, free).setup().get();
        AutoCompleteTextView doctor = add.findViewById(R.id.doctorAutoCompleteTextView);
        await(() -> doctor.length() > 0);
        assertEquals("Zeynep Arslan 10:00", doctor.getText() + " " + ((TextView) add.findViewById(R.id.startDate)).getText());

        // The flip button leaves the weekly grid for the list calendar.
        tappable(w.findViewById(R.id.flipCalendar)).performClick();
        awaitStarted(ListCalendarActivity.class);
        cancel(mine);
        cancel(later);
    }

    /** From now on the doctor list holds only the doctors whose ids kept[0] lists, comma separated. */
    private static void keepDoctors(String[] kept) throws Exception {
        // The interceptor reads kept[0] on every request, so a test can change the list of kept
        // doctors later through the same array.
        intercept(chain -> {
            okhttp3.Response answer = chain.proceed(chain.request());
            // Only doctor-list responses are rewritten; every other request passes through
            // unchanged.
            if (!chain.request().url().toString().contains("getDoctorsV1")) return answer;
            // Reading the body consumes it, so the response is rebuilt below with a new body of
            // the same content type.
            DoctorBase doctors = RetrofitFactory.createGson().fromJson(answer.body().string(), DoctorBase.class);
            // Commas are added around both the list and the id so that whole ids match: ",11,14,"
            // contains ",11," but not ",1,". An empty kept[0] gives ",," and removes every doctor.
            doctors.data.removeIf(d -> !("," + kept[0] + ",").contains("," + d.id + ","));
            return answer.newBuilder().body(ResponseBody.create(answer.body().contentType(), RetrofitFactory.createGson().toJson(doctors))).build();
        });
    }

    @Test
    public void twoDoctorsGetTwoButtonsAndOneDoctorNoFilter() throws Exception {
        useZone("UTC");
        signIn();
        String[] kept = {"11,14"};
        keepDoctors(kept);
        // Tuesday 09:00 is row 0 of column 1. The second booking, 15 minutes later, falls in row
        // 1.
        DateTime tuesday = DateTime.now().withDayOfWeek(2).withTimeAtStartOfDay().plusHours(9);
        String mine = book("1", "11", tuesday, 15, "two-" + System.nanoTime());
        String hers = book("3", "14", tuesday.plusMinutes(15), 15, "two-" + System.nanoTime());
        WeeklyCalendarActivity w = Robolectric.buildActivity(WeeklyCalendarActivity.class).setup().get();
        MaterialButton first = w.findViewById(R.id.firstDoctor), second = w.findViewById(R.id.secondDoctor);
        // With exactly two doctors kept, the two-button selection shows instead of the text
        // filter.
        await(() -> w.findViewById(R.id.twoDoctorSelection).getVisibility() == View.VISIBLE && text(w, 0, 1).equals("A Y"));
        // 8 is View.GONE. Row 1 is blank because only the first doctor's bookings are shown.
        assertEquals("Ayşe Demir Zeynep Arslan 8 ", first.getText() + " " + second.getText() + " " + w.findViewById(R.id.doctorTextField).getVisibility() + " " + text(w, 1, 1));
        // The second button switches the grid to doctor 14: row 1 fills and row 0 empties.
        second.performClick();
        await(() -> text(w, 1, 1).equals("B Ö"));
        assertEquals("", text(w, 0, 1));

        // With one doctor left, a new screen hides both selectors and shows both bookings,
        // including the one with doctor 14, who is no longer in the list.
        kept[0] = "11";
        WeeklyCalendarActivity one = Robolectric.buildActivity(WeeklyCalendarActivity.class).setup().get();
        await(() -> text(one, 1, 1).equals("B Ö"));
        assertEquals("A Y 8 8", text(one, 0, 1) + " " + one.findViewById(R.id.twoDoctorSelection).getVisibility() + " " + one.findViewById(R.id.doctorTextField).getVisibility());
        cancel(mine);
        cancel(hers);
    }

    @Test
    public void weekIsBuiltWithoutWorkingHoursOrDoctorsAndMovesBeforeTheyArrive() throws Exception {
        useZone("UTC");
        signIn();
        DateTime wednesday = DateTime.now().withDayOfWeek(3).withTimeAtStartOfDay().plusHours(9);
        // Two bookings a week apart on Wednesday 09:00, one for the current week and one for the
        // next.
        String hers = book("3", "14", wednesday, 15, "bare-" + System.nanoTime()), next = book("3", "14", wednesday.plusWeeks(1), 15, "bare-" + System.nanoTime());
        CountDownLatch hours = new CountDownLatch(1);
        boolean[] held = {false};
        // An empty id list removes every doctor from the doctor response.
        keepDoctors(new String[] {""});
        // Working hours are always answered with status 500. While held[0] is true, the answer
        // first waits up to 30 seconds on the latch.
        intercept(chain -> {
            if (!chain.request().url().toString().contains("getActiveCalendarTime")) return chain.proceed(chain.request());
            // An interrupt is rethrown as IOException, the only checked exception an OkHttp
            // interceptor may throw.
            try { if (held[0]) hours.await(30, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new IOException(e); }
            return status(chain.request(), 500, "");
        });
        WeeklyCalendarActivity w = Robolectric.buildActivity(WeeklyCalendarActivity.class).setup().get();
        RecyclerView grid = w.findViewById(R.id.weeklyCalendarRecyclerView);
        // With no working hours the grid starts at 08:00, so 09:00 is row 4: 08:00 plus 4 × 15
        // minutes.
        await(() -> grid.getAdapter() != null && text(w, 4, 2).equals("B Ö"));
        // The fallback grid runs from 08:00 over 56 quarter hours, which is 14 hours.
        assertEquals("08:00 56", ((TextView) row(w, 0).findViewById(R.id.dailyHour)).getText() + " " + grid.getAdapter().getItemCount());

        held[0] = true;
        // The hours request of this second screen blocks, so the next-week tap happens before the
        // working hours arrive.
        WeeklyCalendarActivity early = Robolectric.buildActivity(WeeklyCalendarActivity.class).setup().get();
        early.findViewById(R.id.nextWeek).performClick();
        hours.countDown();
        // After the latch is released, the grid must show the next week's booking, not the current
        // week's.
        await(() -> text(early, 4, 2).equals("B Ö"));
        // The header starts with the day of the month of next week's Monday, then " - ".
        assertTrue(((TextView) early.findViewById(R.id.currentDate)).getText().toString().startsWith(wednesday.plusWeeks(1).withDayOfWeek(1).getDayOfMonth() + " - "));
        cancel(hers);
        cancel(next);
    }

    @Test
    public void weekStartsOnItsMondayWhereTheLocaleStartsWeeksOnToday() throws Exception {
        // No first day of the week moves a Monday, so on a Monday a zone where it is Sunday or Tuesday is taken.
        DateTime utc = DateTime.now(DateTimeZone.UTC);
        // Etc/GMT names have the opposite sign: Etc/GMT+12 is UTC-12, which is still Sunday before
        // noon UTC on a Monday, and Etc/GMT-14 is UTC+14, which is already Tuesday after noon.
        useZone(utc.getDayOfWeek() != 1 ? "UTC" : utc.getHourOfDay() < 12 ? "Etc/GMT+12" : "Etc/GMT-14");
        Locale saved = Locale.getDefault();
        // The -u-fw- extension sets the first day of the week to today's weekday, for example
        // tr-TR-u-fw-wed on a Wednesday.
        Locale.setDefault(Locale.forLanguageTag("tr-TR-u-fw-" + DateTime.now().dayOfWeek().getAsShortText(Locale.ENGLISH).toLowerCase(Locale.ENGLISH)));
        try {
            signIn();
            WeeklyCalendarActivity w = Robolectric.buildActivity(WeeklyCalendarActivity.class).setup().get();
            RecyclerView grid = w.findViewById(R.id.weeklyCalendarRecyclerView);
            await(() -> grid.getAdapter() != null);
            // Row 39 of column 0 is Monday 18:45 (09:00 plus 39 × 15 minutes). The expected date
            // is the Monday of the current week, whatever day the locale starts weeks on.
            slot(w, 39, 0).performClick();
            assertEquals(DateTime.now().withDayOfWeek(1).toString("yyyy-MM-dd") + " 18:45", awaitStarted(AddAppointmentActivity.class).getStringExtra("appStartDate"));
        } finally {
            // The previous default locale is restored even when the test fails.
            Locale.setDefault(saved);
        }
    }
}
