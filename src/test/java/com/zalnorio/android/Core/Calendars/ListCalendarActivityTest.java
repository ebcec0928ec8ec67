/*
 * Tests the month grid and day list of the list calendar: moving between months, tapping days, the
 * appointment cards and their deletion, how weeks are laid out, and what a rebound row or a failed
 * load leaves behind. The helpers row and cell lay the activity out first so grid rows have view
 * holders, then read cells as text; each test books its own appointments with unique notes.
 */
package com.zalnorio.android.Core.Calendars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.AppointmentTestBase;
import com.zalnorio.android.Core.Patient.AddAppointmentActivity;
import com.zalnorio.android.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ListCalendarActivityTest extends AppointmentTestBase {

    /** The grid row's seven cells, each as its text. */
    private static String row(ListCalendarActivity a, int position) {
        // Without a layout pass the grid has no view holders and findViewHolderForAdapterPosition
        // returns null.
        layout(a);
        ViewGroup days = ((RecyclerView) a.findViewById(R.id.lcdaysRecV)).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.daysLL);
        StringBuilder cells = new StringBuilder();
        // Empty cells add empty text, so a week whose month starts on Sunday reads ",,,,,,1".
        for (int i = 0; i < 7; i++) cells.append(i == 0 ? "" : ",").append(((TextView) days.getChildAt(i)).getText());
        return cells.toString();
    }

    private static TextView cell(ListCalendarActivity a, String day) {
        layout(a);
        RecyclerView grid = a.findViewById(R.id.lcdaysRecV);
        // Scanning starts at position 1, where the week rows begin in the assertions below, and
        // returns the first cell whose text matches; a day number appears once per month, so that
        // is the day's cell.
        for (int r = 1; r < grid.getAdapter().getItemCount(); r++) {
            ViewGroup days = grid.findViewHolderForAdapterPosition(r).itemView.findViewById(R.id.daysLL);
            for (int i = 0; i < 7; i++) if (((TextView) days.getChildAt(i)).getText().toString().equals(day)) return (TextView) days.getChildAt(i);
        }
        throw new AssertionError("no cell " + day);
    }

    @Test
    public void tappedDayListsItsAppointmentsWhichDeleteAfterConfirmation() throws Exception {
        useZone("Asia/Tokyo"); // not the server's Europe/Istanbul
        signIn();
        // The 15th of next month at midnight in this zone; booking at noon keeps the appointment
        // on that day across the Tokyo–Istanbul offset, since noon in Tokyo is 06:00 in Istanbul.
        DateTime day = DateTime.now().plusMonths(1).withDayOfMonth(15).withTimeAtStartOfDay();
        String note = "list-" + System.nanoTime();
        book("1", "11", day.plusHours(12), 30, note);
        ListCalendarActivity a = Robolectric.buildActivity(ListCalendarActivity.class).setup().get();
        TextView month = a.findViewById(R.id.lc_currentMonth), count = a.findViewById(R.id.appCountTv);
        String thisMonth = month.getText().toString();
        // One tap is expected to move the header to next month's name, in the same MMMM yyyy form
        // as day.
        tappable(a.findViewById(R.id.lcNextWeek)).performClick();
        assertEquals(day.toString("MMMM yyyy"), month.getText().toString());
        cell(a, "15").performClick();
        RecyclerView list = a.findViewById(R.id.lcappsRecV);
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(a.getString(R.string.appsize) + list.getAdapter().getItemCount(), count.getText().toString());
        layout(a);
        View card = null;
        // Other runs may have left cards on that day; the one whose note ends with this run's note
        // is kept.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View c = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) c.findViewById(R.id.lcpNote)).getText().toString().endsWith(note)) card = c;
        }
        assertNotNull("no card shows " + note, card);
        assertEquals("Hasta: Ahmet Yılmaz", ((TextView) card.findViewById(R.id.lc_app_pName)).getText().toString());

        a.findViewById(R.id.hideCalendarTv).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.lcdaysRecV).getVisibility());
        a.findViewById(R.id.hideCalendarTv).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lcdaysRecV).getVisibility());
        tappable(a.findViewById(R.id.lcAddApp)).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(AddAppointmentActivity.class.getName(), add.getComponent().getClassName());
        // Adding from the list passes the selected day at 09:00 and the fromListCalendar origin,
        // read back here as one string.
        assertEquals(day.toString("yyyy-MM-dd") + " 09:00 fromListCalendar", add.getStringExtra("appStartDate") + " " + add.getStringExtra("isItComingFromDetailedPatientInfo"));
        tappable(a.findViewById(R.id.flipCalendarToList)).performClick();
        assertEquals(WeeklyCalendarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tappable(a.findViewById(R.id.lcPrevWeek)).performClick();
        assertEquals(thisMonth, month.getText().toString());

        card.findViewById(R.id.lc_deleteApp).performClick();
        // Deletion happens only after the confirmation dialog's positive button; the booked
        // appointment must then no longer be found.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Randevu iptal edildi.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(find(note, day));
    }

    @Test
    public void gridLaysWeeksFromMondayAndMarksTheOpeningDay() throws Exception {
        // The fixed clock falls in a month whose 1st is a Sunday and 30th a Monday, giving the
        // Monday-first rows ",,,,,,1" at position 1 and "30,,,,,," at position 6.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 9, 5, 12, 0).getMillis());
        signIn();
        ListCalendarActivity a = Robolectric.buildActivity(ListCalendarActivity.class).setup().get();
        assertEquals(",,,,,,1", row(a, 1));
        assertEquals("30,,,,,,", row(a, 6));
        TextView opening = cell(a, "5");
        assertEquals(Typeface.BOLD, opening.getTypeface().getStyle());
        cell(a, "10").performClick();
        // After another day is selected, the opening day's cell is expected in white.
        assertEquals(Color.WHITE, cell(a, "5").getCurrentTextColor());

        a.findViewById(R.id.lcPrevWeek).performClick();
        a.findViewById(R.id.lcPrevWeek).performClick();
        // Two taps back reach a month that starts on Monday and ends on Wednesday the 31st, so
        // five week rows fill it and the adapter holds six items.
        assertEquals("1,2,3,4,5,6,7", row(a, 1));
        assertEquals("29,30,31,,,,", row(a, 5));
        assertEquals(6, ((RecyclerView) a.findViewById(R.id.lcdaysRecV)).getAdapter().getItemCount());
    }

    @Test
    public void appointmentWithoutNoteBoundIntoAUsedRowShowsNoOtherNote() throws Exception {
        signIn();
        DateTime day = DateTime.now().plusMonths(1).withDayOfMonth(27).withTimeAtStartOfDay();
        // The remainder keeps each note to at most nine characters.
        String note = "a" + System.nanoTime() % 100000000, none = "b" + System.nanoTime() % 100000000;
        book("1", "11", day.plusHours(10), 30, note);
        book("2", "11", day.plusHours(11), 30, none);
        // Rewrites every response body so the second appointment's note arrives as JSON null;
        // string() consumes the body, so a new one is built with the same content type.
        intercept(chain -> {
            Response response = chain.proceed(chain.request());
            String body = response.body().string().replace("\"note\":\"" + none + "\"", "\"note\":null");
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), body)).build();
        });
        ListCalendarActivity a = Robolectric.buildActivity(ListCalendarActivity.class).setup().get();
        a.findViewById(R.id.lcNextWeek).performClick();
        cell(a, "27").performClick();
        RecyclerView list = a.findViewById(R.id.lcappsRecV);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(a.getString(R.string.app_note) + ": " + note, text(bound(list, 0), R.id.lcpNote));
        // The same row bound to position 0 and then 1 must show only the label and separator, not
        // the note left from position 0.
        assertEquals(a.getString(R.string.app_note) + ": ", text(bound(list, 0, 1), R.id.lcpNote));
    }

    @Test
    public void aFailedLoadOfTheTappedDayLeavesNoCardOfThePreviousDay() throws Exception {
        signIn();
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        String mine = book("1", "11", today.plusHours(20), 30, "stale-" + System.nanoTime());
        // A one-element array lets the lambda read a flag the test flips later.
        boolean[] offline = {false};
        intercept(chain -> {
            if (offline[0] && chain.request().url().toString().contains("getAppoints")) throw new IOException("offline");
            return chain.proceed(chain.request());
        });
        ListCalendarActivity a = Robolectric.buildActivity(ListCalendarActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.lcappsRecV);
        await(() -> list.getAdapter().getItemCount() > 0);
        offline[0] = true;
        // Day 1, or day 2 when today is the 1st, so the tapped day always differs from the one
        // already loaded.
        cell(a, today.getDayOfMonth() == 1 ? "2" : "1").performClick();
        await(() -> a.getString(R.string.error_activeapp).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
        cancel(mine);
    }
}
