/*
 * Tests for PatientPhotoActivity, which sends a picked picture with a note and edits the note of a
 * stored one. Results are read back through getCardPhotos. The first test runs detail, gallery
 * pick, photo screen and back to detail. It then taps the stored thumbnail to reopen the photo
 * screen by its filesId and changes the note, which must update that file rather than add one.
 * uploadAnswered holds the failure checks shared by a lost connection and an empty 204 answer.
 */
package com.zalnorio.android.Core.Patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.util.Base64;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Models.Response.Patient.PatientPhotosData;
import com.zalnorio.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PatientPhotoActivityTest extends PatientTestBase {

    private List<PatientPhotosData> photos(String id) throws Exception {
        return api.getCardPhotos(WORKPLACE, AppConst.userID, AppConst.authToken, id).execute().body().files;
    }

    @Test
    public void galleryPhotoGoesUpWithItsNoteAndTappingItUpdatesTheNote() throws Exception {
        String id = newPatient(unique("Galeri"));
        PatientDetailActivity detail = Robolectric.buildActivity(PatientDetailActivity.class, new Intent().putExtra("patientID", id)).setup().get();
        detail.findViewById(R.id.addPhotoIntoPatientGallery).performClick();
        pickFromGallery(detail, 30, 20);
        // The photo screen is built from the intent the detail screen started, so it gets exactly
        // the extras detail passed.
        PatientPhotoActivity photo = Robolectric.buildActivity(PatientPhotoActivity.class, awaitStarted(PatientPhotoActivity.class)).setup().get();
        type(photo, R.id.edtPatientImageNote, "Tedavi sonrası görünüm");
        photo.findViewById(R.id.btnSendPatientImageAndNote).performClick();

        Intent back = awaitStarted(PatientDetailActivity.class);
        assertEquals(photo.getString(R.string.patientphotoandnoteupdated), ShadowToast.getTextOfLatestToast());
        assertEquals("Tedavi sonrası görünüm", photos(id).get(0).note);
        // A width of 30 shows that the picked gallery image itself was stored.
        assertEquals(30, image(photos(id).get(0).url).getWidth());

        // The detail screen is rebuilt from the intent the photo screen sent back, so it reopens
        // for the same patient.
        detail = Robolectric.buildActivity(PatientDetailActivity.class, back).setup().get();
        RecyclerView gallery = detail.findViewById(R.id.photosList);
        // The blue centre pixel means the stored thumbnail has loaded, not the placeholder.
        await(() -> row(gallery, 0) != null && shows(row(gallery, 0).findViewById(R.id.addedPatientPhoto), Color.BLUE));
        row(gallery, 0).findViewById(R.id.addedPatientPhoto).performClick();
        Intent tapped = awaitStarted(PatientPhotoActivity.class);
        // The filesId extra matches the stored photo's id, so the reopened screen works on that
        // file.
        assertEquals(photos(id).get(0).id, tapped.getStringExtra("filesId"));
        photo = Robolectric.buildActivity(PatientPhotoActivity.class, tapped).setup().get();
        assertEquals("Tedavi sonrası görünüm", text(photo, R.id.edtPatientImageNote));
        type(photo, R.id.edtPatientImageNote, "Kontrolde iyileşmiş");
        photo.findViewById(R.id.btnSendPatientImageAndNote).performClick();

        assertEquals(id, awaitStarted(PatientDetailActivity.class).getStringExtra("patientID"));
        // Still one photo: changing the note updated the existing file and uploaded nothing new.
        assertEquals(1, photos(id).size());
        assertEquals("Kontrolde iyileşmiş", photos(id).get(0).note);
    }

    /** Sends a picture that the server answers with this code (0: no network); the screen stays, free, with a message. */
    private void uploadAnswered(int code) throws Exception {
        // The picture is put in the shared static string before the screen is built, with empty
        // note and type extras.
        BaseActivity.patientPhotoBase64Str = Base64.encodeToString(png(20, 20), Base64.DEFAULT);
        Intent picked = new Intent().putExtra("patientIdForUploadImg", "1").putExtra("photoNote", "").putExtra("photoType", "");
        PatientPhotoActivity photo = Robolectric.buildActivity(PatientPhotoActivity.class, picked).setup().get();
        // The answer is set after setup, so only the send request gets this code.
        answer("s=pcard&t=uploadImg", code, "");
        photo.findViewById(R.id.btnSendPatientImageAndNote).performClick();
        await(() -> !BaseActivity.progressBar.isShowing());
        assertEquals(photo.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());
        // Nothing is started, so the user stays on the photo screen after the failure.
        assertNull(shadowOf(photo).getNextStartedActivity());
    }

    @Test
    public void anUploadLostOnTheNetworkFreesTheScreen() throws Exception {
        uploadAnswered(0);
    }

    @Test
    public void anUploadAnsweredWithNoBodyFreesTheScreenAndSaysSo() throws Exception {
        // 204 gives a successful status with no body.
        uploadAnswered(204);
    }
}
