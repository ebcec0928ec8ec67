/*
 * Tests the home-screen widget provider. Each test swaps AppWidgetManager's hidden mService for a
 * dynamic proxy so that updateAppWidgetProvider calls can be seen. The first test reapplies the
 * pushed RemoteViews to the widget's existing view, using only the saved login. It then checks,
 * after the update broadcast, that all four name and date rows are filled. The second test
 * captures the RemoteViews and inflates them into a new parent. It checks that the root layout
 * still carries a click listener.
 */
package com.zalnorio.android.Core.Widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalnorio.android.ClinicTestBase;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

public class WidgetProviderTest extends ClinicTestBase {

    @Test
    public void updateLogsInWithTheSavedLoginAndTheBroadcastFillsTheFourRows() throws Exception {
        // Logs in through Retrofit and stores the answer the way the app does; the next step
        // clears the in-memory copy.
        BaseActivity.saveLoginInfo(BaseActivity.prepareRetroFit().login(WORKPLACE, USER, PASSWORD).execute().body(), USER, WORKPLACE, PASSWORD, context);
        // The app has not been opened in this process: only the saved login is there.
        AppConst.workplaceNo = AppConst.userID = AppConst.authToken = null;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // createWidget registers one widget id with the provider's layout; getViewFor gives the
        // View the proxy later updates in place.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.db_widget);
        View widget = widgets.getViewFor(id);
        // Stands in for the system service, which hands an update for the whole provider to the widget's host view.
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        // args[1] is the RemoteViews passed to updateAppWidgetProvider; reapply changes the
        // existing widget view rather than inflating a new one.
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getName().equals("updateAppWidgetProvider")) ((RemoteViews) args[1]).reapply(context, widget);
            return null;
        }));

        int[] rows = {R.id.widgetPatientName1, R.id.widgetAppointmentDate1, R.id.widgetPatientName2, R.id.widgetAppointmentDate2,
                R.id.widgetPatientName3, R.id.widgetAppointmentDate3, R.id.widgetPatientName4, R.id.widgetAppointmentDate4};
        // The broadcast is sent again on every poll until the fourth date row has text, so an
        // early update sent before the data arrives does not fail the test.
        await(() -> {
            context.sendBroadcast(new Intent(context, WidgetProvider.class).setAction("update_widget"));
            return ((TextView) widget.findViewById(R.id.widgetAppointmentDate4)).length() > 0;
        });
        for (int i = 0; i < rows.length; i += 2) {
            String name = ((TextView) widget.findViewById(rows[i])).getText().toString(), date = ((TextView) widget.findViewById(rows[i + 1])).getText().toString();
            // A name must be two space-separated words or more, and a date must be a range such as
            // "12/04 09:30 - 12/04 10:00".
            assertTrue(name + " " + date, name.matches("\\S+ \\S+.*") && date.matches("\\d\\d/\\d\\d \\d\\d:\\d\\d - \\d\\d/\\d\\d \\d\\d:\\d\\d"));
        }
    }

    @Test
    public void theBroadcastsViewsStillOpenTheAppOnATap() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        shadowOf(manager).createWidget(WidgetProvider.class, R.layout.db_widget);
        RemoteViews[] sent = new RemoteViews[1];
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getName().equals("updateAppWidgetProvider")) sent[0] = (RemoteViews) args[1];
            return null;
        }));
        context.sendBroadcast(new Intent(context, WidgetProvider.class).setAction("update_widget"));
        await(() -> sent[0] != null);
        // A host that lays the widget out anew, as after a launcher restart, has only these views.
        View fresh = sent[0].apply(context, new FrameLayout(context));
        // apply inflates a brand-new view from the captured RemoteViews alone, so the click
        // listener has to be part of the broadcast's views.
        assertTrue(fresh.findViewById(R.id.appWidgetLinearLayout).hasOnClickListeners());
    }
}
