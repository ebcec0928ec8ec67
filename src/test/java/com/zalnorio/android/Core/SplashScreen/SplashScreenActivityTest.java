/*
 * Tests launch routing without a push. A fresh install reaches onboarding, whose buttons open
 * sign-up and login. Launch still reaches onboarding when the messaging token and the
 * remote-config fetch both fail. A saved login opens the patient list, which shows a seeded
 * patient. For the failure test, ShadowNoToken replaces FirebaseMessaging.getToken, and a
 * reflective swap of FirebaseRemoteConfig's static singleton makes fetchAndActivate fail.
 */
package com.zalnorio.android.Core.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Authentication.LoginActivity;
import com.zalnorio.android.Authentication.Onboarding.OnboardActivity;
import com.zalnorio.android.Authentication.SignUpActivity;
import com.zalnorio.android.ClinicTestBase;
import com.zalnorio.android.Core.Patient.PatientListActivity;
import com.zalnorio.android.R;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.lang.reflect.Field;

public class SplashScreenActivityTest extends ClinicTestBase {

    @Test
    public void freshInstallReachesOnboardingWhichOpensLoginAndSignUp() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent onboarding = awaitStarted(OnboardActivity.class);

        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, onboarding).setup().get();
        onboard.findViewById(R.id.btnOnboardSignUp).performClick();
        // getNextStartedActivity removes the intent it returns, so the check after the login click
        // sees only LoginActivity.
        assertEquals(SignUpActivity.class.getName(), shadowOf(onboard).getNextStartedActivity().getComponent().getClassName());
        onboard.findViewById(R.id.btnOnboardLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(onboard).getNextStartedActivity().getComponent().getClassName());
    }

    /** No messaging token, as on a device without network or play services. */
    @Implements(FirebaseMessaging.class)
    public static class ShadowNoToken {
        @Implementation
        protected Task<String> getToken() {
            // The task is already completed with an IOException, so any failure listeners attached
            // to it run.
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
    }

    @Test
    @Config(shadows = ShadowNoToken.class)
    public void launchGoesOnWhenTheTokenAndTheRemoteConfigFetchFail() throws Exception {
        // getInstance returns this private static field when it is set, so the splash receives the
        // subclass below, whose fetch fails.
        Field instance = FirebaseRemoteConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new FirebaseRemoteConfig() {
            @Override
            public Task<Boolean> fetchAndActivate() {
                return Tasks.forException(new IOException("fetch throttled"));
            }
        });
        try {
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            awaitStarted(OnboardActivity.class);
        } finally {
            // Resetting the field to null makes the next getInstance build a fresh default
            // instance for later tests.
            instance.set(null, null);
        }
    }

    @Test
    public void savedLoginOpensPatientListWithTheSeedPatients() throws Exception {
        signIn();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent list = awaitStarted(PatientListActivity.class);

        PatientListActivity patients = Robolectric.buildActivity(PatientListActivity.class, list).setup().get();
        RecyclerView rows = patients.findViewById(R.id.patientCardList);
        // The patients arrive from the server, so the test polls until the adapter has rows before
        // laying the list out.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        layOut(rows);
        StringBuilder shown = new StringBuilder();
        // Only rows laid out as children are read, so the seeded patient must be among the visible
        // ones.
        for (int i = 0; i < rows.getChildCount(); i++) shown.append(((TextView) rows.getChildAt(i).findViewById(R.id.patientFullName)).getText()).append('\n');
        assertTrue(shown.toString(), shown.toString().contains("Ahmet Yılmaz"));
    }
}
