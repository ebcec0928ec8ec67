/*
 * Opens each screen that carries the bottom bar, selects every tab in turn and checks which
 * activity, if any, that tab starts. Three parallel tables drive it: tabs and opened pair each tab
 * with the screen it opens, and own gives, for each entry of screens, the index of the tab that
 * leaves that screen where it is.
 */
package com.zalnorio.android.Core.Base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalnorio.android.Core.Account.AccountActivity;
import com.zalnorio.android.Core.Account.SupportRequest.SupportRequestsActivity;
import com.zalnorio.android.Core.Calendars.ListCalendarActivity;
import com.zalnorio.android.Core.Calendars.WeeklyCalendarActivity;
import com.zalnorio.android.Core.Campaigns.CampaignActivity;
import com.zalnorio.android.Core.Notifications.NotificationsActivity;
import com.zalnorio.android.Core.Patient.AddAppointmentActivity;
import com.zalnorio.android.Core.Patient.AddPatientActivity;
import com.zalnorio.android.Core.Patient.PatientListActivity;
import com.zalnorio.android.Core.Reports.MonthlyReport;
import com.zalnorio.android.R;
import com.zalnorio.android.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class BottomNavigationTest extends ScreenTestBase {

    /**
     * Depth-first search of the view tree for the first BottomNavigationView; a view that is not a
     * ViewGroup ends the loop at once, and null means none was found.
     */
    private static BottomNavigationView bar(View view) {
        if (view instanceof BottomNavigationView) return (BottomNavigationView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BottomNavigationView found = bar(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void eachTabOpensItsScreenFromEveryScreenWithTheBar() throws Exception {
        signIn();
        int[] tabs = {R.id.patientList, R.id.calendar, R.id.monthlyReport, R.id.notifications, R.id.profile};
        List<Class<? extends Activity>> opened = List.of(PatientListActivity.class, ListCalendarActivity.class, MonthlyReport.class, NotificationsActivity.class, AccountActivity.class);
        List<Class<? extends Activity>> screens = List.of(PatientListActivity.class, ListCalendarActivity.class, WeeklyCalendarActivity.class, MonthlyReport.class,
                NotificationsActivity.class, AccountActivity.class, SupportRequestsActivity.class, CampaignActivity.class, AddPatientActivity.class, AddAppointmentActivity.class);
        // The tab each screen marks as its own, which leaves it where it is; the add forms have none.
        int[] own = {0, 1, 1, 2, 3, 4, 4, 4, -1, -1};
        // For example WeeklyCalendarActivity, at index 2, has own 1, so its calendar tab starts
        // nothing and the other four start their screens; -1 matches no tab, so the add forms
        // expect all five to open.
        for (int s = 0; s < screens.size(); s++) {
            Class<? extends Activity> screen = screens.get(s);
            // Every screen gets the same intent carrying a start date and an origin flag.
            Intent intent = new Intent().putExtra("appStartDate", "2030-01-07 10:00").putExtra("isItComingFromDetailedPatientInfo", "fromListCalendar");
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            awaitServer();
            // Drains activities started while the screen set up, so the read after each tap sees
            // only what that tab started.
            while (shadowOf(activity).getNextStartedActivity() != null) { }
            BottomNavigationView bar = bar(activity.getWindow().getDecorView());
            for (int i = 0; i < tabs.length; i++) {
                bar.setSelectedItemId(tabs[i]);
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(screen.getSimpleName() + " tab " + i, i == own[s] ? null : opened.get(i).getName(), next == null ? null : next.getComponent().getClassName());
            }
        }
    }
}
