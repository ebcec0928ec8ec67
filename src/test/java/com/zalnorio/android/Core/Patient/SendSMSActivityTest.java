/*
 * Robolectric tests of the patient SMS screen. The first test types a message and sends it. It
 * then checks that a recorded request carried the patient id, the number and the text, that the
 * patient list opens, and that a toast reports the count. The second test sends without typing
 * anything and checks that no screen is started. open() supplies the patientID and patientGSM
 * extras that both tests rely on.
 */
package com.zalnorio.android.Core.Patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SendSMSActivityTest extends PatientTestBase {

    private static SendSMSActivity open() {
        return Robolectric.buildActivity(SendSMSActivity.class, new Intent().putExtra("patientID", "1").putExtra("patientGSM", "05301234567")).setup().get();
    }

    @Test
    public void messageGoesToThePatientsNumberAndTheServersAnswerIsShown() throws Exception {
        watchRequests();
        SendSMSActivity sms = open();
        type(sms, R.id.edtMessage, "Yarın 10:00 randevunuzu hatırlatırız.");
        sms.findViewById(R.id.btnSendMessage).performClick();

        awaitStarted(PatientListActivity.class);
        // The extras from open() come back as to[0][id] and to[0][gsm], and the typed text follows
        // them as content.
        assertTrue(sent.toString(), sent.stream().anyMatch(r -> r.contains("to[0][id]=1&to[0][gsm]=05301234567&content=Yarın 10:00 randevunuzu hatırlatırız.")));
        assertEquals("1 kişiye SMS gönderildi.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessageTheServerRefusesKeepsTheScreen() {
        SendSMSActivity sms = open();
        sms.findViewById(R.id.btnSendMessage).performClick();
        // Waiting until the progress bar hides lets the answer arrive before the test checks that
        // nothing was started.
        await(() -> !BaseActivity.progressBar.isShowing());
        assertNull(shadowOf(sms).getNextStartedActivity());
    }
}
