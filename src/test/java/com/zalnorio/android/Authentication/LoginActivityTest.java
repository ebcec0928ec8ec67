/*
 * Robolectric tests of the login screen: logIn fills the three fields and taps the button, and
 * replies that arrive asynchronously are waited for with awaitToast or awaitStarted. They cover a
 * login that saves its fields to the loginInfo preferences and opens the patient list, local
 * refusals of empty fields, server refusals of a wrong password and a passive account, and an HTTP
 * error that must still dismiss the progress dialog.
 */
package com.zalnorio.android.Authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.zalnorio.android.ClinicTestBase;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Core.Patient.PatientListActivity;
import com.zalnorio.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Interceptor;

public class LoginActivityTest extends ClinicTestBase {

    /** Fills the login form as a user types it and taps the login button. */
    static void logIn(LoginActivity login, String user, String password, String workplace) {
        ((EditText) login.findViewById(R.id.userName)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.workplaceNo)).setText(workplace);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Answers every request with HTTP 500 and an empty body, as a failing server does. */
    static final Interceptor ERROR_STATUS = chain -> status(chain.request(), 500, "");

    static void awaitToast(String text) {
        // Polls through ClinicTestBase's await until the latest toast has this text, for toasts
        // shown by a server reply.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginSavesItAndOpensThePatientList() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The spaces are typed on purpose: the saved userName equals USER without them, so the
        // screen trims the name.
        logIn(login, " " + USER + " ", PASSWORD, WORKPLACE);
        awaitStarted(PatientListActivity.class);

        SharedPreferences saved = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        assertEquals("successful", saved.getString("success", ""));
        assertEquals(USER, saved.getString("userName", ""));
        // userID is saved from the reply; for USER the server answers 11.
        assertEquals("11", saved.getString("userID", ""));
    }

    @Test
    public void emptyFieldsWrongPasswordAndPassiveAccountAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are refused in form order, user, password, workplace; a lone space counts
        // as empty for user and workplace, and these toasts are read at once since no request is
        // made.
        logIn(login, " ", "", "");
        assertEquals(login.getString(R.string.icheck_user), ShadowToast.getTextOfLatestToast());
        logIn(login, USER, "", "");
        assertEquals(login.getString(R.string.icheck_password), ShadowToast.getTextOfLatestToast());
        logIn(login, USER, PASSWORD, " ");
        assertEquals(login.getString(R.string.icheck_workplace), ShadowToast.getTextOfLatestToast());

        // A wrong password and a passive account both reach the server, so their toasts are
        // awaited.
        logIn(login, USER, "Yanlis123", WORKPLACE);
        awaitToast(login.getString(R.string.icheck_input));
        logIn(login, "elif", "Pasif789", WORKPLACE);
        awaitToast(login.getString(R.string.passive));
        // A refused login saves no success flag.
        assertEquals("", context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("success", ""));
    }

    @Test
    public void anErrorStatusEndsTheWaitWithAMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The interceptor is installed after setup, so the login tap's request gets the 500.
        intercept(ERROR_STATUS);
        logIn(login, USER, PASSWORD, WORKPLACE);
        awaitToast(login.getString(R.string.login_failure));
        // progressBar is a static on BaseActivity; the error path must dismiss it too.
        assertFalse(BaseActivity.progressBar.isShowing());
    }
}
