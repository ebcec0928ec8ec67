/*
 * Home-screen widget that lists up to four upcoming appointments and opens the splash screen when
 * tapped. onUpdate sets the tap action on each widget instance and starts an asynchronous chain: a
 * re-login with the saved credentials, then an appointment fetch whose results fill two static
 * lists. onReceive reads those lists when an "update_widget" broadcast arrives and pushes the
 * filled views to every instance. The lists are static so their values outlive any single provider
 * object.
 */
package com.zalnorio.android.Core.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Core.SplashScreen.SplashScreenActivity;
import com.zalnorio.android.Models.Response.Appointment.ActiveAppointmentBase;
import com.zalnorio.android.Models.Response.Appointment.ActiveAppointmentResult;
import com.zalnorio.android.Models.Response.Login.ApiLogin;
import com.zalnorio.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementation of App Widget functionality.
 */

@SuppressWarnings("FieldCanBeLocal")
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Set by checkUserAuthToken and its login callback, then read by getUpcomingAppointments in
     * the same callback chain.
     */
    private String authToken, userID, workplaceNo;
    /**
     * Both lists are index-aligned: entry i of each describes the same appointment.
     */
    private static final ArrayList<String> patientNames  = new ArrayList<>();
    private static final ArrayList<String> appointmentDates  = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);

        // Only this custom action is handled here; every other broadcast goes only through
        // super.onReceive.
        if (intent.getAction().equals("update_widget")) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.db_widget);

            // With fewer than four appointments, get throws at the first missing index. For
            // example, with two entries, slots 1 and 2 are filled, get(2) throws, and slots 3 and
            // 4 keep their layout text.
            try{

                views.setTextViewText(R.id.widgetPatientName1, patientNames.get(0));
                views.setTextViewText(R.id.widgetAppointmentDate1, appointmentDates.get(0));

                views.setTextViewText(R.id.widgetPatientName2, patientNames.get(1));
                views.setTextViewText(R.id.widgetAppointmentDate2, appointmentDates.get(1));

                views.setTextViewText(R.id.widgetPatientName3, patientNames.get(2));
                views.setTextViewText(R.id.widgetAppointmentDate3, appointmentDates.get(2));

                views.setTextViewText(R.id.widgetPatientName4, patientNames.get(3));
                views.setTextViewText(R.id.widgetAppointmentDate4, appointmentDates.get(3));

            }catch (Exception e){

                Log.d("SettingWidget Elements", e + "");
            }

            // These views replace the ones set in onUpdate, so they open the app on a tap as well.
            views.setOnClickPendingIntent(R.id.appWidgetLinearLayout, PendingIntent.getActivity(context, 0, new Intent(context, SplashScreenActivity.class), 0));

            // Updating by component name applies these views to every instance of this widget.
            ComponentName componentName = new ComponentName(context, WidgetProvider.class);

            appWidgetManager.updateAppWidget(componentName, views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        try {
            // Only enqueues network calls and returns before data arrives, so the views built
            // below carry the tap action but no appointment text.
            checkUserAuthToken(context);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {

            // Construct the RemoteViews object
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.db_widget);
            // Open the app
            Intent homeScreen = new Intent(context, SplashScreenActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, homeScreen, 0);

            views.setOnClickPendingIntent(R.id.appWidgetLinearLayout, pendingIntent);
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    private void getUpcomingAppointments() {

        // The window starts 28800 s (8 h) before now and ends 259200 s (3 days) after that start.
        // For example, now = 1,000,000 s gives start 971,200 and end 1,230,400.
        long timestamp = System.currentTimeMillis();
        // currentTimeMillis() is ms but we want seconds, so divide 1000
        timestamp = timestamp/1000;
        long round = 28800;

        String startTS = Long.toString(timestamp - round);

        timestamp = timestamp - round + 259200;
        String endTS = Long.toString(timestamp);



        Map<String, String> params = new HashMap<>();
        params.put("_partnerId", workplaceNo);
        params.put("_userId", userID);
        params.put("_authToken", authToken);
        Call<ActiveAppointmentBase> call = BaseActivity.prepareRetroFit().getActiveAppointment(params, startTS, endTS, "", "false" );
        call.enqueue(new Callback<ActiveAppointmentBase>() {
            @Override
            public void onResponse(@NonNull Call<ActiveAppointmentBase> call, @NonNull Response<ActiveAppointmentBase> response) {


                ActiveAppointmentBase activeAppointmentBase = response.body();

                // Only a successful response replaces the lists. Clearing both before refilling
                // keeps them aligned; on any other outcome, the previous lists stay.
                if (activeAppointmentBase != null && activeAppointmentBase.suc == 1) {

                    patientNames.clear();
                    appointmentDates.clear();

                    for (ActiveAppointmentResult appointment: activeAppointmentBase.result){

                        patientNames.add(appointment.getFullName());
                        // Each date reads "dd/MM HH:mm - dd/MM HH:mm", for example "05/03 09:00 -
                        // 05/03 09:30".
                        appointmentDates.add(BaseActivity.convertTimeStampToRealTime(String.valueOf(appointment.start), "dd/MM HH:mm") + " - "
                                + BaseActivity.convertTimeStampToRealTime(String.valueOf(appointment.end), "dd/MM HH:mm"));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ActiveAppointmentBase> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Nothing happens unless the saved "success" value is "successful". When offline, it only
     * logs.
     */
    private void checkUserAuthToken(Context context) throws IOException, InterruptedException {

        SharedPreferences prefs = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);

        if (prefs.getString("success","").equals("successful")){

            if (BaseActivity.isDeviceConnectedToInternet()){

                String userName = prefs.getString("userName", "");
                String password = prefs.getString("password", "");
                workplaceNo = prefs.getString("workplaceNo", "");

                Call<ApiLogin> call = BaseActivity.prepareRetroFit().login(workplaceNo, userName, password);
                call.enqueue(new Callback<ApiLogin>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiLogin> call, @NonNull Response<ApiLogin> response) {

                        ApiLogin login = response.body();

                        // Appointments are fetched only when login succeeds and the returned token
                        // is flagged valid with "1".
                        if (login != null && login.getSuc() == 1 && response.body().getAuthToken().getIsValid().equals("1")) {

                            authToken = login.getAuthToken().getToken();
                            userID = login.getAuthToken().getUserId();

                            getUpcomingAppointments();
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiLogin> call, @NonNull Throwable t) {

                        Log.d("", "Giriş işlemi başarısız.");

                    }
                });

            }else {

                Log.d("", "İnternete bağlı değilsiniz, verileri güncelleyemiyoruz.");
            }
        }
    }
}
