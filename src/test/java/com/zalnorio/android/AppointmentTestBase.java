package com.zalnorio.android;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Models.Response.Appointment.ActiveAppointmentResult;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.TimeZone;

/** Appointments on the replacement server, the device zone and clock, and the calendar screens' drop-downs and lists. */
public abstract class AppointmentTestBase extends ClinicTestBase {

    private TimeZone savedZone;

    /** Sets the device time zone for this test; it is restored afterwards. */
    protected void useZone(String id) {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        // Both the Java and Joda-Time defaults are set, so code using either library sees the same
        // zone.
        DateTimeZone.setDefault(DateTimeZone.forID(id));
    }

    @After
    public void restoreZoneAndClock() {
        // The clock is reset even when no zone was set, because a test may fix the clock without
        // calling useZone.
        DateTimeUtils.setCurrentMillisSystem();
        // savedZone is null when useZone was never called, and then there is nothing to restore.
        if (savedZone == null) return;
        TimeZone.setDefault(savedZone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(savedZone));
    }

    /** Books an appointment on the server with the app's own request and returns its id. */
    protected static String book(String pId, String drId, DateTime start, int minutes, String note) throws IOException {
        // The server takes start and end as Unix seconds in strings. For example, 30 minutes makes
        // the end 1800 seconds after the start.
        long s = start.getMillis() / 1000;
        BaseActivity.prepareRetroFit().createAppointment(BaseActivity.getDefaultParams(), drId, pId, note, "" + s, "" + (s + minutes * 60L), "Kontrol").execute();
        // The id is found by the note rather than read from the create reply, so notes must be
        // unique among nearby appointments.
        return find(note, start).appId;
    }

    /** The appointment with this note on the server within a day of the given time, or null. */
    protected static ActiveAppointmentResult find(String note, DateTime near) throws IOException {
        long s = near.getMillis() / 1000;
        // The search window is 86400 seconds, one day, on each side of the given time.
        for (ActiveAppointmentResult a : BaseActivity.prepareRetroFit().getActiveAppointment(BaseActivity.getDefaultParams(), "" + (s - 86400), "" + (s + 86400), "", "false").execute().body().result)
            if (note.equals(a.note)) return a;
        return null;
    }

    protected static void cancel(String appId) throws IOException {
        BaseActivity.prepareRetroFit().deleteSpecificAppointment(BaseActivity.getDefaultParams(), appId).execute();
    }

    /** Opens the drop-down and taps the entry at this position, as a user chooses it. */
    protected static void pick(AutoCompleteTextView view, int position) {
        view.showDropDown();
        // Reads the private popup field by name through reflection, since AutoCompleteTextView
        // does not expose its list.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(view, "mPopup")).getListView();
        // A freshly built row stands in as the clicked view, and the position doubles as the item
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        await(() -> true);
    }

    /** Measures and lays out the screen so its lists bind their rows. */
    protected static void layout(Activity activity) {
        layOut(activity.getWindow().getDecorView());
    }
}
