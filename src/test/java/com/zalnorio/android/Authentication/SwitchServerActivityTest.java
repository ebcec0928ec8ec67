/*
 * Robolectric test of the hidden server switch reached from the login screen. Ten taps on the logo
 * start the switch screen, the options there appear only once the full hidden text is typed, and
 * the switch saves the test server's address to preferences and starts a new login screen. That
 * login screen shows the server label and the test color theme, so both are read from the saved
 * server when the screen is created.
 */
package com.zalnorio.android.Authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.zalnorio.android.ClinicTestBase;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SwitchServerActivityTest extends ClinicTestBase {

    @After
    public void backToTheReplacementServer() {
        // Each test ends with AppConst.baseURL back on the server given by the clinic.url system
        // property, because this static is shared by later tests.
        AppConst.baseURL = System.getProperty("clinic.url");
    }

    @Test
    public void tenLogoTapsAndTheHiddenTextSwitchToTheTestServer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.loginServerInfoLabel).getVisibility());
        // Nine taps start nothing; only the tenth starts the switch screen.
        for (int i = 0; i < 9; i++) login.findViewById(R.id.logoIcon).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.logoIcon).performClick();
        Intent hidden = shadowOf(login).getNextStartedActivity();

        SwitchServerActivity switcher = Robolectric.buildActivity(SwitchServerActivity.class, hidden).setup().get();
        EditText password = switcher.findViewById(R.id.edtHiddenPassword);
        // A prefix of the expected text keeps the options hidden; they appear as soon as the full
        // text is set, with no button tap.
        password.setText("HIDDEN_SERVER");
        assertEquals(View.GONE, switcher.findViewById(R.id.optionsLL).getVisibility());
        password.setText("HIDDEN_SERVER_PASSWORD");
        assertEquals(View.VISIBLE, switcher.findViewById(R.id.optionsLL).getVisibility());
        switcher.findViewById(R.id.serverSwitch).performClick();

        String testServer = "https://test.app.clinic-service.example/";
        // The chosen server is saved under baseURL in the BASEURL preferences.
        assertEquals(testServer, context.getSharedPreferences("BASEURL", Context.MODE_PRIVATE).getString("baseURL", ""));
        Intent relogin = shadowOf(switcher).getNextStartedActivity();
        LoginActivity onTest = Robolectric.buildActivity(LoginActivity.class, relogin).setup().get();
        assertEquals(View.VISIBLE, onTest.findViewById(R.id.loginServerInfoLabel).getVisibility());
        TypedValue primary = new TypedValue();
        onTest.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // The relaunched login screen resolves colorPrimary to the test server's color.
        assertEquals(onTest.getColor(R.color.testColorPrimary), primary.data);
    }
}
