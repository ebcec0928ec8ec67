/*
 * Tests for the add-photo options dialog used on several patient screens. Its positive button
 * leads to a gallery pick, and its negative button opens CameraKitActivity, which hands the
 * captured picture back to the screen named in "cameFrom". capture drives the camera screen and
 * checks the intent it returns. listShowing opens the list narrowed to one patient. Together they
 * let each destination (edit, list, detail, add-patient) be checked for using the picture. The
 * last test denies camera and storage permissions and expects a permission request instead of the
 * dialog.
 */
package com.zalnorio.android.Core.Patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Core.Camera.CameraKitActivity;
import com.zalnorio.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** BaseActivity.showAddPhotoOptions: the gallery, and the camera screen that hands its picture back. */
public class PhotoOptionsTest extends PatientTestBase {

    private static PatientListActivity listShowing(Intent intent, String name) {
        PatientListActivity list = Robolectric.buildActivity(PatientListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.patientCardList);
        // The first, unsearched list must be in before typing: the last answer to arrive fills the list.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // The unique name matches only the patient this test created.
        type(list, R.id.searchBarEditText, name);
        // Waiting for the created patient's name in the first row makes sure later taps hit that
        // patient.
        await(() -> row(rows, 0) != null && text(row(rows, 0), R.id.patientFullName).equals(name));
        return list;
    }

    @Test
    public void galleryPhotoPickedOnAListRowBecomesThatPatientsProfilePicture() throws Exception {
        String name = unique("Profil");
        String id = newPatient(name);
        PatientListActivity list = listShowing(new Intent(), name);
        // Tapping the row's picture area opens the options on the list screen itself, for that
        // row's patient.
        row(list.findViewById(R.id.patientCardList), 0).findViewById(R.id.patientImageRL).performClick();
        pickFromGallery(list, 40, 30);
        // The toast is awaited rather than read at once, because the upload answers after the pick
        // returns.
        await(() -> list.getString(R.string.saved_pphoto).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(40, image(profilePhoto(id)).getWidth());
    }

    @Test
    public void cameraPictureGoesBackToTheScreenItCameFromAndIsUsedThere() throws Exception {
        String editId = newPatient(unique("Kamera"));
        PatientEditActivity edit = Robolectric.buildActivity(PatientEditActivity.class, new Intent().putExtra("patientID", editId)).setup().get();
        edit.findViewById(R.id.pTakenProfilePhoto).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = awaitStarted(CameraKitActivity.class);
        // The camera screen receives the screen to return to and the patient id.
        assertEquals("PatientEdit", camera.getStringExtra("cameFrom"));
        assertEquals(editId, camera.getStringExtra("patientIDForCameraKit"));
        edit = Robolectric.buildActivity(PatientEditActivity.class, capture(camera, PatientEditActivity.class)).setup().get();
        edit.findViewById(R.id.updateBtn).performClick();
        awaitStarted(PatientListActivity.class);
        // The camera frame is 800x600; a quarter of it is 200x150, and turned upright that is
        // 150x200, so the stored width is 150.
        assertEquals(150, image(profilePhoto(editId)).getWidth());

        String listName = unique("Kamera");
        String listId = newPatient(listName);
        // The list uploads the returned picture on arrival, so the stored path is awaited before
        // it is decoded.
        listShowing(capture(cameraFrom("PatientList", listId), PatientListActivity.class), listName);
        await(() -> !profilePhoto(listId).isEmpty());
        assertEquals(150, image(profilePhoto(listId)).getWidth());

        Intent detail = capture(cameraFrom("PatientDetail", "1"), PatientDetailActivity.class);
        Robolectric.buildActivity(PatientDetailActivity.class, detail).setup();
        // The detail screen passes the picture on to PatientPhotoActivity with the patient id in
        // "patientIdForUploadImg".
        assertEquals("1", awaitStarted(PatientPhotoActivity.class).getStringExtra("patientIdForUploadImg"));

        // The patient id is empty because the add-patient form returns to a patient that does not
        // exist yet.
        AddPatientActivity form = Robolectric.buildActivity(AddPatientActivity.class, capture(cameraFrom("AddPatient", ""), AddPatientActivity.class)).setup().get();
        assertEquals(form.getString(R.string.patient_photo_upload), ShadowToast.getTextOfLatestToast());
        // The space in the unique name becomes a hyphen, so the surname is a single word that the
        // later search can find.
        String surname = unique("Kamera").replace(' ', '-');
        type(form, R.id.nameEditText, "Kamera");
        type(form, R.id.lastNameEditText, surname);
        form.findViewById(R.id.male).performClick();
        form.findViewById(R.id.tvAddPatient).performClick();
        awaitStarted(PatientListActivity.class);
        // The new patient is found by its unique surname to get the id the server gave it.
        String addedId = api.getPatientList(BaseActivity.getDefaultParams(), "0", "1", surname, 3, "asc").execute().body().getPatientDetailedData().get(0).getId();
        await(() -> !profilePhoto(addedId).isEmpty());
        assertEquals(150, image(profilePhoto(addedId)).getWidth());
    }

    private static Intent cameraFrom(String cameFrom, String patientId) {
        return new Intent().putExtra("cameFrom", cameFrom).putExtra("patientIDForCameraKit", patientId);
    }

    /** Takes a picture (800x600, scaled to a quarter and turned upright: 150x200) and returns the intent it goes back with. */
    private static Intent capture(Intent camera, Class<?> back) {
        CameraKitActivity kit = Robolectric.buildActivity(CameraKitActivity.class, camera).setup().get();
        tappable(kit.findViewById(R.id.btnCapture)).performClick();
        Intent intent = awaitStarted(back);
        // Both the camera flag and the patient id must come back, or the receiving screen could
        // not use the picture.
        assertEquals(true, intent.getBooleanExtra("isImageTakenFromCustomCamera", false));
        assertEquals(camera.getStringExtra("patientIDForCameraKit"), intent.getStringExtra("patientID"));
        return intent;
    }

    @Test
    public void withoutCameraAndStoragePermissionTheOptionsAskForThem() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        AddPatientActivity form = Robolectric.buildActivity(AddPatientActivity.class).setup().get();
        // Resetting drops dialogs left over from setup, so the null check below sees only what the
        // button opened.
        ShadowAlertDialog.reset();
        form.findViewById(R.id.btnAddPhoto).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(form.getString(R.string.patientphotoupdate), ShadowToast.getTextOfLatestToast());
        // The request uses code 103 and asks for camera and storage permissions in that order.
        assertEquals(103, shadowOf(form).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(shadowOf(form).getLastRequestedPermission().requestedPermissions));
    }
}
