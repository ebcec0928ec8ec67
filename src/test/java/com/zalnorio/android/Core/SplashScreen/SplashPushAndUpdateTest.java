/*
 * Tests how the launch screen routes taps on push notifications and how it handles a forced update
 * from remote config. clickPush starts SplashScreenActivity with the push extras, polls for the
 * activity it starts, and checks that the splash finishes. resolved names the activity an implicit
 * intent lands on through the manifest. Before sign-in, the account push leads to onboarding.
 * After sign-in, pushes open the account screen or a support request thread, and an unknown action
 * reaches the patient list. A fetched force-update flag shows a pop-up whose button opens the
 * store.
 */
package com.zalnorio.android.Core.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalnorio.android.Authentication.Onboarding.OnboardActivity;
import com.zalnorio.android.Core.Account.AccountActivity;
import com.zalnorio.android.Core.Account.SupportRequest.SupportRequestDetailActivity;
import com.zalnorio.android.Core.Patient.PatientListActivity;
import com.zalnorio.android.R;
import com.zalnorio.android.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SplashPushAndUpdateTest extends ScreenTestBase {

    /** Starts the launcher as a tap on a push notification with this click_action does, and returns what it opens. */
    private Intent clickPush(String action) {
        return clickPush(new Intent().putExtra("click_action", action));
    }

    private Intent clickPush(Intent push) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, push).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand the polled intent out of await.
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(splash.isFinishing());
        return next[0];
    }

    private String resolved(Intent intent) {
        // resolveActivity gives null when no intent filter matches, so an unmatched intent fails
        // here with a NullPointerException rather than an assertion.
        return context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void pushActionsOpenAccountAndSupportRequestDetailOnceLoggedIn() throws Exception {
        // Without a saved login, the push's action is not followed and the splash opens
        // onboarding.
        assertEquals(OnboardActivity.class.getName(), clickPush("UYELIK_BILGILERIM").getComponent().getClassName());

        signIn();
        Intent account = clickPush("UYELIK_BILGILERIM");
        // Once signed in, the push yields an implicit intent carrying only an action, which is why
        // the check goes through resolved().
        assertEquals("com.zalnorio.android.account", account.getAction());
        assertEquals(AccountActivity.class.getName(), resolved(account));
        // Only checks that AccountActivity can set itself up from the intent the splash built.
        Robolectric.buildActivity(AccountActivity.class, account).setup();

        Intent detail = clickPush("DESTEK_TALEBI_DETAY");
        assertEquals(SupportRequestDetailActivity.class.getName(), resolved(detail));
        // The push names no ticket, so the thread stays empty and a reply is refused and kept.
        SupportRequestDetailActivity thread = Robolectric.buildActivity(SupportRequestDetailActivity.class, detail).setup().get();
        EditText reply = thread.findViewById(R.id.messageLabel);
        reply.setText("Merhaba");
        thread.findViewById(R.id.btnSendMessage).performClick();
        // Waits for the send call to be answered, so the two checks below see the screen after the
        // reply.
        awaitServer();
        assertNull(((RecyclerView) thread.findViewById(R.id.supportRequestDetailRecV)).getAdapter());
        assertEquals("Merhaba", reply.getText().toString());
    }

    @Test
    public void supportPushOpensItsRequestAndAnUnknownActionLogsIn() throws Exception {
        signIn();
        // With requestId 502 present, the detail screen can load that thread, and the adapter is
        // set once the server answers.
        Intent detail = clickPush(new Intent().putExtra("click_action", "DESTEK_TALEBI_DETAY").putExtra("requestId", "502"));
        RecyclerView thread = Robolectric.buildActivity(SupportRequestDetailActivity.class, detail).setup().get().findViewById(R.id.supportRequestDetailRecV);
        await(() -> thread.getAdapter() != null);

        // An action the splash does not know acts like a plain launch, so a signed-in user reaches
        // the patient list.
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent().putExtra("click_action", "YENI_EKRAN")).setup();
        awaitStarted(PatientListActivity.class);
    }

    @Test
    public void forceUpdateFromRemoteConfigShowsAPopUpThatOpensTheStore() {
        FirebaseRemoteConfig.FETCHED.put("android_force_update", "true");
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // Idles the main looper two seconds of virtual time so work the splash posted with a
            // delay runs and shows the pop-up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Dialog popUp = ShadowDialog.getLatestDialog();
            assertTrue(popUp.isShowing());
            popUp.findViewById(R.id.pPopUpdate).performClick();
            // Consuming the store intent, then finding none after it and the splash still open,
            // shows the button only opens the store.
            assertEquals("market://details?id=com.zalnorio.android", shadowOf(splash).getNextStartedActivity().getDataString());
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(splash.isFinishing());
        } finally {
            FirebaseRemoteConfig.FETCHED.clear();
        }
    }
}
