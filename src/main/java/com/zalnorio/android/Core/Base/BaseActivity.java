/*
 * Serves as the shared base for the app's screens and as a set of static helpers. Each screen
 * hides the keyboard on touch, picks its theme from the server address, wires the bottom
 * navigation bar, and runs the add-photo flow: permission check, choice dialog, result bitmap,
 * Base64 string, then upload. Login is a Retrofit call whose response stores the credentials in
 * the "loginInfo" preferences and in AppConst fields, then opens the next screen. All screens
 * share static state: one progress dialog, the cached default request parameters, the gallery flag
 * and the encoded photo string. Order matters: login must fill AppConst before getDefaultParams is
 * first used, and convertBitmapToBase64 must run before addPatientPhoto.
 */
package com.zalnorio.android.Core.Base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalnorio.android.Authentication.Onboarding.OnboardActivity;
import com.zalnorio.android.Authentication.ResetPassword;
import com.zalnorio.android.Core.Account.AccountActivity;
import com.zalnorio.android.Core.Calendars.ListCalendarActivity;
import com.zalnorio.android.Core.Camera.CameraKitActivity;
import com.zalnorio.android.Core.Notifications.NotificationsActivity;
import com.zalnorio.android.Core.Patient.PatientListActivity;
import com.zalnorio.android.Core.Reports.MonthlyReport;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Helpers.HelperMethods;
import com.zalnorio.android.Helpers.InputValidator;
import com.zalnorio.android.Models.Response.AddPatient.AddPatientPhotoRoot;
import com.zalnorio.android.Models.Response.Login.ApiLogin;
import com.zalnorio.android.R;
import com.zalnorio.android.ServiceLayer.RestMethods;
import com.zalnorio.android.ServiceLayer.RetrofitFactory;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vicmikhailau.maskededittext.MaskedFormatter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {
    /**
     * Shared by all screens, so every phone field formats input with the same pattern.
     */
    public static final MaskedFormatter mask = new MaskedFormatter("(###) ###-##-##");
    public static final InputValidator inputValidator = new InputValidator();
    /**
     * Written by convertBitmapToBase64 and sent by addPatientPhoto; it keeps the last encoded
     * picture until the next one overwrites it.
     */
    public static String patientPhotoBase64Str = "";
    /**
     * Only one dialog is tracked at a time; showProgressBar cancels the previous one before
     * replacing this reference.
     */
    public static Dialog progressBar;
    /**
     * Set when a saved login is rejected with suc 0, so that the next successful login rewrites
     * the stored credentials even though a saved login already exists.
     */
    public static boolean isUserChangePasswordFromWeb = false;
    /**
     * Set by the photo dialog buttons and read later by chooseIntent and
     * getBitmapFromActivityResult, which decide from it how to read the returned intent.
     */
    public static boolean isFromGallery = false;
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Cached by getDefaultParams; each successful login resets it to null so that the next request
     * rebuilds it with the new token.
     */
    private static Map<String, String> defaults;

    /**
     * Created lazily on the first call; later calls ignore their context and return that first
     * instance.
     */
    public static FirebaseAnalytics getFirebaseInstance(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return firebaseAnalytics;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Reads the marker that saveLoginInfo writes; a missing key returns the default, which never
     * equals "successful", so the result is false.
     */
    public static boolean isUserLoggedInBefore(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);

        try {
            String loggedSuccessInfo = sharedPreferences.getString("success", "");
            return loggedSuccessInfo.equals("successful");
        } catch (Exception e) {
            // Only logs; any exception while reading also ends in false below.
            Log.d("Exception", "There is no value, this function calling from SplashScreen" + e);
        }
        return false;
    }

    /**
     * Returns true only when camera and storage read are both already granted. Otherwise it
     * requests just the missing ones under one request code and returns false at once, before the
     * user answers, so the caller has to try again after the grant.
     */
    public static boolean checkAndRequestPermissions(final Activity context) {
        int readStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), AppConst.REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * The "success" marker written here is what isUserLoggedInBefore checks; apply writes in the
     * background, so a read right after may still see the old file only from another process.
     */
    public static void saveLoginInfo(ApiLogin loginResponse, String username, String partnerID, String password, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("loginInfo", MODE_PRIVATE).edit();
        editor.putString("userName", username);
        editor.putString("password", password);
        editor.putString("workplaceNo", partnerID);
        editor.putString("userID", loginResponse.getAuthToken().getUserId());
        editor.putString("authToken", loginResponse.getAuthToken().getToken());
        editor.putString("success", "successful");
        editor.apply();
    }

    /**
     * Copies the login result into AppConst for this process only; nothing is read from storage.
     * loggedUserFullPath is built from the fields just assigned, so those assignments must come
     * first.
     */
    public static void getLoginInfo(ApiLogin loginResponse, String username, String partnerID, String password) {
        AppConst.userID = loginResponse.getAuthToken().getUserId();
        AppConst.workplaceNo = partnerID;
        AppConst.authToken = loginResponse.getAuthToken().getToken();
        AppConst.username = username;
        AppConst.password = password;
        AppConst.loggedUserFullPath = "&_partnerId=" + AppConst.workplaceNo + "&_userId=" + AppConst.userID + "&_authToken=" + AppConst.authToken;
    }

    /**
     * The input is whole seconds as a decimal string, multiplied by 1000 to get milliseconds. For
     * example, "60" becomes 60000 ms, one minute after the epoch, formatted in the device time
     * zone. A non-numeric string throws NumberFormatException.
     */
    public static String convertTimeStampToRealTime(String timestamp, String pattern) {
        Timestamp mTimeStamp = new Timestamp(Long.parseLong(timestamp) * 1000L);
        Date date = new Date(mTimeStamp.getTime());
        SimpleDateFormat simpleDateFormat = getSimpleDateFormatter(pattern);
        return simpleDateFormat.format(date);
    }

    /**
     * Uses the device's default locale, so month and day names follow the system language.
     */
    public static DateTimeFormatter getDateTimeFormatter(String pattern) {
        return DateTimeFormat.forPattern(pattern).withLocale(Locale.getDefault());
    }

    /**
     * Returns a new instance on each call, so callers never share a formatter across threads.
     */
    public static SimpleDateFormat getSimpleDateFormatter(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean checkCampaignActiveTime() {
        String campaignEndTimeStr = "2021-07-04 00:00:00";
        Timestamp campaignEndTime = Timestamp.valueOf(campaignEndTimeStr);
        Date today = new Date();
        Timestamp todayTime = new Timestamp(today.getTime());
        Log.d("", "campaignEndTime: " + campaignEndTime);
        Log.d("", "todayTime: " + todayTime);
        return (campaignEndTime.after(todayTime));
    }

    /**
     * Each item opens its screen with no animation unless it belongs to the current screen
     * (bottomBarID). For that item, and for any unknown id, the listener returns false, so the bar
     * does not mark a new selection.
     */
    public void bottomNavigationBarOnClick(BottomNavigationView bottomNavigationView, Context context, int bottomBarID) {
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.patientList:
                    if (item.getItemId() != bottomBarID) {
                        Intent patientListIntent = new Intent(context, PatientListActivity.class);
                        startActivity(patientListIntent);
                        overridePendingTransition(0, 0);
                        return true;
                    }
                    break;
                case R.id.calendar:
                    if (item.getItemId() != bottomBarID) {
                        Intent calendarIntent = new Intent(context, ListCalendarActivity.class);
                        startActivity(calendarIntent);
                        overridePendingTransition(0, 0);
                        return true;
                    }
                    break;
                case R.id.monthlyReport:
                    if (item.getItemId() != bottomBarID) {
                        Intent monthlyReportIntent = new Intent(context, MonthlyReport.class);
                        startActivity(monthlyReportIntent);
                        overridePendingTransition(0, 0);
                        return true;
                    }
                    break;
                case R.id.notifications:
                    if (item.getItemId() != bottomBarID) {
                        Intent notificationIntent = new Intent(context, NotificationsActivity.class);
                        startActivity(notificationIntent);
                        overridePendingTransition(0, 0);
                        return true;
                    }
                    break;
                case R.id.profile:
                    if (item.getItemId() != bottomBarID) {
                        Intent profileIntent = new Intent(context, AccountActivity.class);
                        startActivity(profileIntent);
                        overridePendingTransition(0, 0);
                        return true;
                    }
                    break;
            }
            return false;
        });
    }

    /**
     * Any open dialog is cancelled first so that at most one stays tracked. Failures, such as
     * showing on a finished activity, are only logged.
     */
    public static void showProgressBar(Context context) {
        try {
            hideProgressBar();
            progressBar = new Dialog(context);
            progressBar.setContentView(R.layout.progress_alert);
            progressBar.show();
        } catch (Exception e) {
            Log.d("", "exception catched at: showProgressBar: " + e);
        }
    }

    /**
     * Null means no dialog was ever shown. The reference is kept after cancelling, so a second
     * call cancels the same dialog again.
     */
    public static void hideProgressBar() {
        if (progressBar == null) {
            return;
        }
        try {
            progressBar.cancel();
        } catch (Exception e) {
            Log.d("", "exception catched at: hideProgressBar: " + e);
        }
    }

    /**
     * setTheme takes effect only if called before the content view is inflated, so screens must
     * call this early in onCreate.
     */
    public void setAppTheme() {
        if (isTestServerActive()) {
            setTheme(R.style.TestAppTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
    }

    /**
     * Shows the progress dialog, sends the credentials, and in the callback either opens the next
     * screen or shows a toast that depends on the failure. Every branch hides the dialog, except
     * when an exception occurs after the non-null check.
     */
    public static void login(String username, String workplaceNo, String password, Context context) {
        showProgressBar(context);
        Call<ApiLogin> loginCall = BaseActivity.prepareRetroFit().login(workplaceNo, username, password);
        loginCall.enqueue(new Callback<ApiLogin>() {
            @Override
            public void onResponse(Call<ApiLogin> call, Response<ApiLogin> response) {
                ApiLogin loginModel = response.body();
                if (loginModel != null) {
                    try {
                        hideProgressBar();
                        // Success needs both suc == 1 and a validity flag of "1". A null auth
                        // token throws here and is handled by the catch below.
                        if (loginModel.getSuc() == 1 && response.body().getAuthToken().getIsValid().equals("1")) {
                            AppConst.campaignURL = "https://clinic-cloud.example/?utm_campaign=referal&utm_source=android&utm_medium=" + workplaceNo;
                            // Dropping the cached parameters makes later requests use the token
                            // from this response.
                            defaults = null;
                            // With a temporary password, only the in-memory ids are set; nothing
                            // is persisted, and the user goes to the reset screen.
                            if (loginModel.getAuthToken().tempPassword) {
                                AppConst.workplaceNo = workplaceNo;
                                AppConst.userID = loginModel.getAuthToken().getUserId();
                                AppConst.authToken = loginModel.getAuthToken().getToken();
                                Intent intent = new Intent(context, ResetPassword.class);
                                context.startActivity(intent);
                            } else {
                                // Credentials are persisted only on the first login or after a
                                // password change was flagged; the in-memory copy is refreshed
                                // every time.
                                if (!isUserLoggedInBefore(context) || isUserChangePasswordFromWeb) {
                                    saveLoginInfo(loginModel, username, workplaceNo, password, context);
                                }
                                getLoginInfo(loginModel, username, workplaceNo, password);
                                Intent intent = new Intent(context, PatientListActivity.class);
                                context.startActivity(intent);
                            }
                        } else {
                            // If suc is 0 and a login was saved before, the stored password no
                            // longer works, so the flag is set and onboarding opens. A later login
                            // then overwrites the saved data.
                            if (loginModel.getSuc() == 0) {
                                if (isUserLoggedInBefore(context)) {
                                    isUserChangePasswordFromWeb = true;
                                    Intent intent = new Intent(context, OnboardActivity.class);
                                    context.startActivity(intent);
                                } else {
                                    Toast.makeText(context, context.getString(R.string.icheck_input), Toast.LENGTH_SHORT).show();
                                }
                            } else if (!response.body().getAuthToken().getIsValid().equals("1")) {
                                Toast.makeText(context, context.getString(R.string.passive), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, context.getString(R.string.login_failure), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the branches above, such as a null auth token, ends as
                        // a generic login failure.
                        Log.d("LoginFailure", "exception catched at LoginFailure " + e);
                        Toast.makeText(context, context.getString(R.string.login_failure), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null body happens, for example, when Retrofit gets a non-success HTTP
                    // status.
                    hideProgressBar();
                    Toast.makeText(context, context.getString(R.string.login_failure), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiLogin> call, Throwable t) {
                // Network or conversion errors end the same way as a rejected login, and the
                // message is logged.
                hideProgressBar();
                Toast.makeText(context, context.getString(R.string.login_failure), Toast.LENGTH_SHORT).show();
                Log.d("LoginFailure", t.getLocalizedMessage() + "");
            }
        });
    }

    /**
     * Sends patientPhotoBase64Str together with the default parameters, and passes the last two
     * arguments as empty strings. A non-null body logs an analytics event and shows info as a
     * toast; failures are only logged, and the progress dialog is never touched.
     */
    public static void addPatientPhoto(String patientId, Context context, String cameFrom, String info) {
        Call<AddPatientPhotoRoot> addPatienPhotoTask = BaseActivity.prepareRetroFit().addPatientPhoto(getDefaultParams(), BaseActivity.patientPhotoBase64Str, patientId, cameFrom, "", "");
        addPatienPhotoTask.enqueue(new Callback<AddPatientPhotoRoot>() {
            @Override
            public void onResponse(Call<AddPatientPhotoRoot> call, Response<AddPatientPhotoRoot> response) {
                AddPatientPhotoRoot addPatientPhotoRoot = response.body();
                if (addPatientPhotoRoot != null) {
                    getFirebaseInstance(context).logEvent("picture_upload", null);
                    Toast.makeText(context, "" + info, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AddPatientPhotoRoot> call, Throwable t) {
                Log.d("error", "error catched at addPhoto: ", t);
            }
        });
    }

    public boolean isTestServerActive() {
        // The theme and any check for the test server depend on an exact string match, so a
        // trailing-slash difference counts as production.
        return AppConst.baseURL.equals("https://test.app.clinic-service.example/");
    }

    public static RestMethods prepareRetroFit() {
        // Creates a new service proxy on each call from the factory's Retrofit instance.
        return RetrofitFactory.getRetrofit().create(RestMethods.class);
    }

    /**
     * Runs AppConst.pingCommand as a process and blocks the calling thread until it exits; only
     * exit code 0 counts as connected.
     */
    public static boolean isDeviceConnectedToInternet() throws InterruptedException, IOException {
        Process process = Runtime.getRuntime().exec(AppConst.pingCommand);
        int exitValue = process.waitFor();
        process.destroy();
        return (exitValue == 0);
    }

    public static Map<String, String> getDefaultParams() {
        // Built once from AppConst. For example, after login with workplaceNo "12", the map holds
        // _partnerId=12, and it keeps that value until login resets the cache.
        if (defaults == null) {
            defaults = new HashMap<>();
            defaults.put("_partnerId", AppConst.workplaceNo);
            defaults.put("_userId", AppConst.userID);
            defaults.put("_authToken", AppConst.authToken);
        }
        return defaults;
    }

    private Intent chooseIntent() {
        // A gallery pick targets external images; otherwise the system camera returns a small
        // bitmap in the "data" extra.
        if (isFromGallery) {
            return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
    }

    /**
     * Without both permissions, the dialog is skipped and a toast appears while the system request
     * runs. On Android 11 and later, the camera opens CameraKitActivity with startActivity, so the
     * launcher gets no result. Older versions and the gallery go through the launcher.
     */
    public void showAddPhotoOptions(ActivityResultLauncher<Intent> startForActivityResult, String cameFrom, String patientID) {
        if (checkAndRequestPermissions(BaseActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setMessage(getString(R.string.image_upload_options));
            builder.setCancelable(true);
            builder.setNegativeButton(getString(R.string.camera), (dialog, id) -> {
                isFromGallery = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Intent intent = new Intent(BaseActivity.this, CameraKitActivity.class);
                    intent.putExtra("cameFrom", cameFrom);
                    intent.putExtra("patientIDForCameraKit", patientID);
                    startActivity(intent);
                } else {
                    startForActivityResult.launch(chooseIntent());
                }
            });
            builder.setPositiveButton(getString(R.string.gallery), (dialog, id) -> {
                isFromGallery = true;
                startForActivityResult.launch(chooseIntent());
            });
            builder.setNeutralButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Toast.makeText(BaseActivity.this, getString(R.string.patientphotoupdate), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * API 28 and later decode through ImageDecoder, older versions through BitmapFactory; any
     * decode error is logged and null is returned.
     */
    public Bitmap getBitmapFromGallery(Intent data) {
        Bitmap bitmap = null;
        Uri imageUri = data.getData();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                bitmap = HelperMethods.downscaleBitmapViaImageDecoder(imageUri, this);
            } else {
                bitmap = HelperMethods.downscaledBitmapViaBitmapFactory(imageUri, this, false, null);
            }
        } catch (Exception e) {
            Log.d("Exception", "error catched at bitmap decode: " + e);
        }

        return bitmap;
    }

    /**
     * Returns null when the result is cancelled or has no data. For a camera result, it reads the
     * thumbnail from the "data" extra and resizes it to AppConst.pictureUploadWidth.
     */
    public Bitmap getBitmapFromActivityResult(ActivityResult result) {
        Bitmap result_bitmap;
        Bitmap bitmap = null;
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                if (isFromGallery) {
                    bitmap = getBitmapFromGallery(data);
                } else {
                    result_bitmap = (Bitmap) data.getExtras().get("data");
                    bitmap = HelperMethods.getResizedBitmap(result_bitmap, AppConst.pictureUploadWidth);
                }
            }
        }
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect. The method also stores the Base64 text
     * in the shared static as a side effect, but returns the raw PNG bytes, not the Base64 text.
     */
    public byte[] convertBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        BaseActivity.patientPhotoBase64Str = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return byteArray;
    }

    /**
     * Converts hours to milliseconds, for example 2 → 2·60·60·1000 = 7,200,000.
     */
    public static long getHourValue(int hourCount) {
        return hourCount * 60 * 60 * 1000;
    }
}
