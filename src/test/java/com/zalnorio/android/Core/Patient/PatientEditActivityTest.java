/*
 * Robolectric tests drive PatientEditActivity and then read the patient back through the same api,
 * to check what a save actually stored. Each test makes its own patient with newPatient. It opens
 * the edit screen with that id in the "patientID" extra and waits for the name field to fill,
 * because the fields arrive from a request after setup. The cases are: a field edit that keeps an
 * existing photo, a gallery photo replaced and then removed, a refused save, and a camera picture
 * that must outlast the loaded patient data.
 */
package com.zalnorio.android.Core.Patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Models.Response.PatientInfo.PatientInfoData;
import com.zalnorio.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PatientEditActivityTest extends PatientTestBase {

    private static PatientEditActivity open(String id) {
        PatientEditActivity edit = Robolectric.buildActivity(PatientEditActivity.class, new Intent().putExtra("patientID", id)).setup().get();
        // A non-empty name means the patient request has answered; reading fields earlier would
        // see them blank.
        await(() -> !text(edit, R.id.updatedName).isEmpty());
        return edit;
    }

    private PatientInfoData patient(String id) throws Exception {
        return api.getSpecificPatient(BaseActivity.getDefaultParams(), id).execute().body().data;
    }

    @Test
    public void staffEditsTheLoadedFieldsAndTheUntouchedPhotoStays() throws Exception {
        String id = newPatient(unique("Düzenle"));
        // A photo is stored before the screen opens so that saving other fields can be checked to
        // leave its path unchanged.
        api.addPatientPhoto(BaseActivity.getDefaultParams(), Base64.encodeToString(png(20, 20), Base64.DEFAULT), id, "profilePicture", "", "").execute();
        String photo = profilePhoto(id);
        PatientEditActivity edit = open(id);
        assertEquals("Düzenle", text(edit, R.id.updatedName));
        // newPatient always stores this GSM, so seeing it proves the record itself was loaded.
        assertEquals("05550000000", text(edit, R.id.updatedGSM));

        type(edit, R.id.updatedName, "Düzenlendi");
        type(edit, R.id.updatedEmail, "yeni@example.com");
        edit.findViewById(R.id.updateBtn).performClick();
        // Saving moves on to the list, so waiting for that start ensures the update was answered
        // before the server is read back.
        awaitStarted(PatientListActivity.class);
        assertEquals(edit.getString(R.string.patientupdated), ShadowToast.getTextOfLatestToast());
        assertEquals("Düzenlendi", patient(id).name);
        assertEquals("yeni@example.com", patient(id).email);
        assertEquals(photo, profilePhoto(id));
    }

    @Test
    public void aChangedPhotoIsSentAndARemovedOneIsSentEmpty() throws Exception {
        String id = newPatient(unique("Foto"));
        PatientEditActivity edit = open(id);
        edit.findViewById(R.id.pTakenProfilePhoto).performClick();
        pickFromGallery(edit, 30, 20);
        edit.findViewById(R.id.updateBtn).performClick();
        awaitStarted(PatientListActivity.class);
        // The stored picture is decoded so that its 30x20 size proves the picked gallery image was
        // the one sent.
        Bitmap sent = image(profilePhoto(id));
        assertEquals(30, sent.getWidth());
        assertEquals(20, sent.getHeight());

        edit = open(id);
        tappable(edit.findViewById(R.id.removeTakenPhoto)).performClick();
        edit.findViewById(R.id.updateBtn).performClick();
        awaitStarted(PatientListActivity.class);
        // A removed photo reaches the server as an empty path, which profilePhoto returns as "".
        assertEquals("", profilePhoto(id));
    }

    @Test
    public void aRefusedUpdateHidesTheProgressAndSaysSo() throws Exception {
        PatientEditActivity edit = open(newPatient(unique("Reddedilen")));
        // The failure is set up only after the screen has loaded, so only the save request hits
        // the 500.
        answer("s=api&t=patient", 500, "");
        edit.findViewById(R.id.updateBtn).performClick();
        await(() -> !BaseActivity.progressBar.isShowing());
        assertEquals(edit.getString(R.string.error_save_patient), ShadowToast.getTextOfLatestToast());
        // No activity is started, so a refused save keeps the user on the edit screen.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void theCameraPictureStaysInViewWhenThePatientArrives() throws Exception {
        // A blue 30x20 PNG is put in the shared static string before launch, alongside the camera
        // extra, so the displayed picture can later be recognised by colour.
        BaseActivity.patientPhotoBase64Str = Base64.encodeToString(png(30, 20), Base64.DEFAULT);
        Intent fromCamera = new Intent().putExtra("patientID", newPatient(unique("Kamera"))).putExtra("isImageTakenFromCustomCamera", true);
        PatientEditActivity edit = Robolectric.buildActivity(PatientEditActivity.class, fromCamera).setup().get();
        await(() -> !text(edit, R.id.updatedName).isEmpty());
        // A blue centre pixel shows that the camera picture, not a stored photo or the
        // placeholder, is still displayed after the patient loaded.
        assertTrue(shows(edit.findViewById(R.id.pTakenProfilePhoto), Color.BLUE));
    }
}
