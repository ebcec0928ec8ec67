/*
 * Drives the settings fragment inside the account screen: loading and saving the five notification
 * boxes, switching language through the spinner, and reporting a save that finishes after the
 * screen is gone. openSettings is the shared way in, and boxes turns the checkbox states into one
 * string so a whole state can be awaited and compared at once.
 */
package com.zalnorio.android.Core.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Models.Response.Profile.ProfileInfo;
import com.zalnorio.android.R;
import com.zalnorio.android.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SettingsFragmentTest extends ScreenTestBase {

    /**
     * Row 0 of the options list opens the fragment; idling commits the transaction so
     * findFragmentById finds it.
     */
    private View openSettings(AccountActivity account) {
        row(account.findViewById(R.id.accountOptionsRecV), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return account.getSupportFragmentManager().findFragmentById(R.id.settingsContainer).getView();
    }

    /**
     * One digit per box in the fixed order smsM1, smsM2, emailM1, emailM2, emailM3, so "01011"
     * means the first and third boxes are off.
     */
    private static String boxes(View settings) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.smsM1, R.id.smsM2, R.id.emailM1, R.id.emailM2, R.id.emailM3}) s.append(((CheckBox) settings.findViewById(id)).isChecked() ? 1 : 0);
        return s.toString();
    }

    private static ProfileInfo serverPrefs() throws Exception {
        return BaseActivity.prepareRetroFit().getProfile(BaseActivity.getDefaultParams()).execute().body().data;
    }

    @Test
    public void boxesLoadFromServerAndSavingSendsOnlyTheClickedOnes() throws Exception {
        signIn();
        View settings = openSettings(Robolectric.buildActivity(AccountActivity.class).setup().get());
        // The profile arrives asynchronously, so the expected state is awaited rather than read at
        // once.
        await(() -> boxes(settings).equals("01011"));
        try {
            // Another device turns SMS legal announcements off while this screen still shows them on.
            BaseActivity.prepareRetroFit().updateProfile(BaseActivity.getDefaultParams(), null, null, null, null, "0").execute();
            // Clicking smsM1 turns 0 to 1 and emailM3 turns 1 to 0; the assertions then expect
            // those two changes on the server while smsLegalAnnouncements keeps the other device's
            // 0, although its box still shows on, so a save that sent every box would fail here.
            settings.findViewById(R.id.smsM1).performClick();
            settings.findViewById(R.id.emailM3).performClick();
            settings.findViewById(R.id.btnSaveSettings).performClick();
            await(() -> "Bilgileriniz güncellendi.".equals(ShadowToast.getTextOfLatestToast()));

            ProfileInfo saved = serverPrefs();
            assertEquals("1", saved.smsCampaigns);
            assertEquals("0", saved.emailMonthlyReports);
            assertEquals("0", saved.smsLegalAnnouncements);
            assertEquals("0", saved.emailCampaigns);
            assertEquals("1", saved.emailLegalAnnouncements);
        } finally {
            // Runs even when an assertion fails, writing fixed preference values back so later
            // tests and reruns against the same server begin from known values.
            BaseActivity.prepareRetroFit().updateProfile(BaseActivity.getDefaultParams(), "1", "0", "1", "0", "1").execute();
        }
    }

    @Test
    public void languagePickerSwitchesSavesAndRestartsTheAccountScreenInIt() throws Exception {
        signIn();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        Spinner spinner = openSettings(account).findViewById(R.id.languageSpinner);
        // Both rows are asked of the adapter directly with no convertView: position 0 is the
        // prompt without a flag, position 3 is English with one.
        View prompt = spinner.getAdapter().getView(0, null, spinner), english = spinner.getAdapter().getView(3, null, spinner);
        assertEquals("Dil seçin", text(prompt, R.id.languageName));
        assertEquals(View.GONE, prompt.findViewById(R.id.languageFlag).getVisibility());
        assertEquals("English", text(english, R.id.languageName));
        assertEquals(View.VISIBLE, english.findViewById(R.id.languageFlag).getVisibility());

        // A touch reaches the spinner before the selection changes, so the change arrives as it
        // would after a real tap rather than only from code.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("en", context.getSharedPreferences("LOCALE", Context.MODE_PRIVATE).getString("locale", ""));
        // Picking a language is expected to store "en" under LOCALE, finish this screen and start
        // it again; building the restarted screen from that intent checks that the option labels
        // are now English.
        assertTrue(account.isFinishing());
        Intent restart = shadowOf(account).getNextStartedActivity();
        AccountActivity restarted = Robolectric.buildActivity(AccountActivity.class, restart).setup().get();
        RecyclerView options = restarted.findViewById(R.id.accountOptionsRecV);
        assertEquals("Settings", text(row(options, 0), R.id.optionLabel));
        assertEquals("My Support Requests", text(row(options, 3), R.id.optionLabel));
    }

    @Test
    public void savingStillReportsAfterTheUserHasLeftTheScreen() throws Exception {
        signIn();
        CountDownLatch left = new CountDownLatch(1);
        // Blocks the updateUser request on OkHttp's thread, for at most 30 seconds, until the
        // latch is counted down.
        intercept(chain -> {
            if (chain.request().url().toString().contains("updateUser")) {
                try { left.await(30, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new IOException(e); }
            }
            return chain.proceed(chain.request());
        });
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();
        openSettings(account.get()).findViewById(R.id.btnSaveSettings).performClick();
        // The activity is paused, stopped and destroyed while its save is still held, and only
        // then is the request released; the success toast must still appear.
        account.pause().stop().destroy();
        left.countDown();
        await(() -> "Bilgileriniz güncellendi.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
