/*
 * Decides where the app goes at launch. It first checks connectivity and shows a retry dialog
 * while the device is offline. Once online, it loads the saved base URL and login data into
 * AppConst's static fields, starts analytics and crash reporting, and asks for the messaging
 * token. It then applies the saved language and plays the logo reveal. Routing waits for the
 * asynchronous remote-config fetch: a forced update shows a blocking popup; otherwise
 * navigateToNextScreen opens the market, a notification's target screen, a saved-credential login,
 * or onboarding.
 */
package com.zalnorio.android.Core.SplashScreen;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalnorio.android.Authentication.Onboarding.OnboardActivity;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Helpers.HelperMethods;
import com.zalnorio.android.R;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.HashMap;
import java.util.Map;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Created in prepareApp before checkAppVersion starts, because showUpdatePopUp runs from that
     * method's asynchronous callback and needs the dialog to exist.
     */
    private Dialog updatePopUp;
    private ImageView splashLogo, splashText;

    private FirebaseRemoteConfig firebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        checkInternetConnectionForAppLaunch();
    }

    /**
     * Any exception from the connectivity check is treated the same as having no connection.
     */
    private void checkInternetConnectionForAppLaunch(){

        try {

            if (!isDeviceConnectedToInternet()){
                showAlertDialog();
                Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();

            }
            else {
                prepareApp();
            }
        }catch (Exception e){

            showAlertDialog();
            Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            Log.d("", "there is no internet on device.");

        }
    }

    /**
     * The dialog cannot be dismissed without a choice. "Yes" re-runs the check, which may show a
     * fresh dialog. "No" only moves the task to the back, so the activity is not finished.
     */
    private void showAlertDialog(){

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.retry))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), (dialog, id) -> {
                    dialog.cancel();
                    checkInternetConnectionForAppLaunch();
                })
                .setNegativeButton(getString(R.string.no), (dialog, id) -> {
                    dialog.cancel();
                    moveTaskToBack(true);
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void prepareApp(){

        // Must run first, since later steps build URLs from AppConst.baseURL. With no saved value,
        // the current AppConst.baseURL is kept.
        getBaseURL();
        AppCenter.start(getApplication(), "YOUR_APP_CENTER_SECRET",
                Analytics.class, Crashes.class);

        // A token failure is only logged, so startup continues without it.
        try {
            getDeviceToken();
        }catch (Exception e){

            Log.d("", "exception catched at getDeviceToken: " + e);
        }

        splashLogo = findViewById(R.id.splashLogo);
        splashText = findViewById(R.id.splashText);

        updatePopUp = new Dialog(this);
        updatePopUp.setCancelable(false);

        // Login data must be in AppConst before checkAppVersion, because its callback may reach
        // navigateToNextScreen, which logs in with AppConst.username, workplaceNo and password.
        getLoginInfoFromSharedPreferences();
        checkAppLanguage();
        checkAppVersion();

        try {
            // Posting defers the reveal until the views are laid out; before layout, getWidth and
            // getHeight are 0 and the reveal radius would be 0.
            splashLogo.post(() -> {
                animateImageView(splashLogo);
                animateImageView(splashText);
            });
        }catch (Exception e){

            Log.d("Exception", "catched at splash animation: ", e);
        }
    }

    private void getLoginInfoFromSharedPreferences(){
        /**
         *  get login info from sharedPreferences
         */
        SharedPreferences prefs;

        // Missing keys become empty strings. For example, workplaceNo "7", userID "12" and token
        // "abc" give "&_partnerId=7&_userId=12&_authToken=abc".
        prefs = getSharedPreferences("loginInfo", MODE_PRIVATE);
        AppConst.userID = prefs.getString("userID", "");
        AppConst.workplaceNo = prefs.getString("workplaceNo", "");
        AppConst.authToken = prefs.getString("authToken", "");
        AppConst.username = prefs.getString("userName", "");
        AppConst.password = prefs.getString("password", "");
        AppConst.loggedUserFullPath = "&_partnerId=" + AppConst.workplaceNo + "&_userId=" + AppConst.userID + "&_authToken=" + AppConst.authToken;
    }

    private void getBaseURL(){

        SharedPreferences prefs;
        prefs = getSharedPreferences("BASEURL", MODE_PRIVATE);
        AppConst.baseURL = prefs.getString("baseURL", AppConst.baseURL);
    }

    /**
     *  Fetches the Firebase messaging token and logs the result.
     */
    private void getDeviceToken(){

        // The token is only logged, never stored. On success, both the success listener and the
        // complete listener log it, so it appears twice.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> {
                    if(!TextUtils.isEmpty(token))
                    {
                        Log.d("", "Token is: "+ token);
                    }
                    else{

                        Log.d("", "Token is null. ");
                    }
                })
                .addOnFailureListener(e -> Log.d("", "Error cathced while getToken: " + e))
                .addOnCanceledListener(() -> {})
                .addOnCompleteListener(task -> {

                    if (task.isSuccessful()) Log.d("", "Token is: " + task.getResult());
                });
    }

    /**
     *
     *  When you click on the push notification and open the application, the application needs to navigate to the related page.
     *  Push notification page and necessary parameters for the activity to be accessed are sent from the backend.
     *
     */
    private void navigateToNextScreen(){

        // With extras present, routing happens at once; without them, it waits 1000 ms so the
        // splash stays visible. Logged-in users are signed in again with the saved credentials,
        // and everyone else is sent to onboarding.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            String action = extras.getString("click_action");

            final Map<String, String> actionActivityMap = new HashMap<>();

            //Bildirimden gelen sayfanın isimleri ve uygulamadaki ilgili class adı burada belirtilmektedir.
            actionActivityMap.put("UYELIK_BILGILERIM", "com.zalnorio.android.account");
            actionActivityMap.put("DESTEK_TALEBI_DETAY", "com.zalnorio.android.account.supportrequest.supportrequestdetailactivity");

            // Null becomes "", so the action.equals call below cannot throw.
            if (action == null) action = "";

            //Uygulama güncelleneceği durumda burası çalışacak ve uygulama market aracılığıyla açılacak
            if (action.equals("APP_UPDATE")){

                try {

                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConst.marketURL));
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The intent is started from the application context, which is why
                    // FLAG_ACTIVITY_NEW_TASK is added. If starting the market fails, the method
                    // still returns and the splash stays open.
                    this.getApplication().startActivity(marketIntent);
                    finish();

                } catch (Exception e) {

                     e.printStackTrace();
                }

                return;
            }

            //Bildirimdeki sayfaya karşılık gelen activity açılıyor
            else if (isUserLoggedInBefore(this) && actionActivityMap.get(action) != null){

                // The map values are used as intent action strings, so the target activity is
                // resolved through its intent filter, not by class.
                Intent targetIntent = new Intent(actionActivityMap.get(action));
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                if(actionActivityMap.get(action).equals("com.zalnorio.android.account.supportrequest.supportrequestdetailactivity")){

                    // A missing requestId is passed on as "".
                    targetIntent.putExtra("requestId", extras.getString("requestId", ""));
                }

                startActivity(targetIntent);
                finish();
                return;
            }

            //kullanıcı önceden login olmuşsa kaydedilen bilgilerle giriş yapılıyor, olmamışsa onboard sayfasına yönlendiriliyor.
            if (isUserLoggedInBefore(this)) login(AppConst.username, AppConst.workplaceNo, AppConst.password, this);
            else navigateToOnboarding();

        } else {

            new Handler(Looper.getMainLooper()).postDelayed(() -> {

                if (isUserLoggedInBefore(this)){

                    splashLogo.setVisibility(View.GONE);
                    splashText.setVisibility(View.GONE);

                    // Kaydedilen bilgilerle giriş yapılıyor.
                    login(AppConst.username, AppConst.workplaceNo, AppConst.password, this);

                }else {

                    //kullanıcı önceden login olmamışsa onboard sayfasına yönlendiriliyor.
                    navigateToOnboarding();
                }

            },1000);
        }
    }

    //Animate the SplashImage
    private void animateImageView(ImageView iv){

        // The reveal grows from the centre out to the corners. For a 200×100 view, cx is 100, cy
        // is 50 and finalRadius is about 111.8.
        int cx = iv.getWidth() / 2;
        int cy = iv.getHeight() / 2;

        float finalRadius = (float) Math.hypot(cx, cy);
        Animator anim = ViewAnimationUtils.createCircularReveal(iv, cx, cy, 0, finalRadius);

        iv.setVisibility(View.VISIBLE);
        anim.start();
    }

    private void checkAppLanguage(){

        SharedPreferences prefs;
        prefs = getSharedPreferences("LOCALE", MODE_PRIVATE);

        // An empty or missing saved locale falls back to "tr".
        String lang = prefs.getString("locale", "").isEmpty() ? "tr" :  prefs.getString("locale", "");
        HelperMethods.setLocale(lang, this);
    }

    private void checkAppVersion(){

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Remote values may be refetched after as little as 10 seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(10)
                .build();

        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The listener is bound to this activity. A failed fetch still navigates onward, so only
        // an exact "true" value blocks the app.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {

            if (task.isSuccessful()) {

                firebaseRemoteConfig.activate();

                String forceUpdate = firebaseRemoteConfig.getString("android_force_update");

                if (forceUpdate.equals("true")) showUpdatePopUp();
                else navigateToNextScreen();

            }
            else navigateToNextScreen();

        });
    }

    /**
     * The popup is not cancelable and its button does not close it, so the app stays on this
     * screen after a forced update is shown.
     */
    private void showUpdatePopUp(){

        updatePopUp.setContentView(R.layout.forceupdate_popup);

        MaterialButton pPopUpdate = updatePopUp.findViewById(R.id.pPopUpdate);

        pPopUpdate.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConst.marketURL))));

        // A transparent window background lets the popup layout's own shape show, instead of the
        // default dialog frame.
        updatePopUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        updatePopUp.show();
    }

    private void navigateToOnboarding(){

        Intent intent = new Intent(this, OnboardActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();
    }
}
