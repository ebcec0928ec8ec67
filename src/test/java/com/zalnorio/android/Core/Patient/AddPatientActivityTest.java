/*
 * Robolectric tests of the new-patient form against the server. A saved patient is then found by
 * searching for a unique surname, which is how the tests check the stored number and profile
 * photo. The tests also cover the order of the field checks, the warning for an identity number
 * that is already registered, and a photo left in the shared static field by an earlier screen.
 */
package com.zalnorio.android.Core.Patient;

import static org.junit.Assert.assertEquals;

import android.util.Base64;
import android.widget.EditText;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Models.Response.Patient.PatientDetail;
import com.zalnorio.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddPatientActivityTest extends PatientTestBase {

    @Test
    public void staffAddsAPatientWithPhotoAndReturnsToTheList() throws Exception {
        AddPatientActivity form = Robolectric.buildActivity(AddPatientActivity.class).setup().get();
        // Spaces in the unique surname become hyphens, so the later search uses the surname as a
        // single word.
        String surname = unique("Kaya").replace(' ', '-');
        type(form, R.id.nameEditText, "Selin");
        type(form, R.id.lastNameEditText, surname);
        type(form, R.id.gsmEditText, "5321234567");
        // Ten typed digits are shown as (532) 123-45-67 and stored as 05321234567, with a leading
        // zero.
        assertEquals("(532) 123-45-67", ((EditText) form.findViewById(R.id.gsmEditText)).getText().toString());
        form.findViewById(R.id.female).performClick();
        form.findViewById(R.id.btnAddPhoto).performClick();
        pickFromGallery(form, 60, 40);
        form.findViewById(R.id.tvAddPatient).performClick();

        awaitStarted(PatientListActivity.class);
        // The saved patient is the first result of a server search for the surname.
        PatientDetail saved = api.getPatientList(BaseActivity.getDefaultParams(), "0", "1", surname, 3, "asc").execute().body().getPatientDetailedData().get(0);
        assertEquals("05321234567", saved.getGsm());
        // The photo is uploaded after the record is saved, so the test polls until the profile
        // photo is not empty, then checks it is 60 pixels wide like the picked image.
        await(() -> !profilePhoto(saved.getId()).isEmpty());
        assertEquals(60, image(profilePhoto(saved.getId())).getWidth());
    }

    @Test
    public void formChecksNameSurnameGenderAndWarnsOfARegisteredIdentityNumber() {
        AddPatientActivity form = Robolectric.buildActivity(AddPatientActivity.class).setup().get();
        form.findViewById(R.id.tvAddPatient).performClick();
        assertEquals(form.getString(R.string.icheck_name), ShadowToast.getTextOfLatestToast());
        type(form, R.id.nameEditText, "Selin");
        form.findViewById(R.id.tvAddPatient).performClick();
        assertEquals(form.getString(R.string.icheck_surname), ShadowToast.getTextOfLatestToast());
        type(form, R.id.lastNameEditText, "Kaya");
        form.findViewById(R.id.tvAddPatient).performClick();
        assertEquals(form.getString(R.string.icheck_gender), ShadowToast.getTextOfLatestToast());

        // The first value is one digit short. Only the full eleven-digit number leads to the
        // warning that it is already registered.
        type(form, R.id.identityEditText, "1000000014");
        type(form, R.id.identityEditText, "10000000146");
        await(() -> "Bu TCKN'ne sahip başka bir hasta daha önceden kaydedilmiştir.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPhotoLeftByAnotherScreenIsNotGivenToTheNewPatient() throws Exception {
        // A photo is placed in the shared static field before the form opens. The new patient must
        // still be saved without a profile photo.
        BaseActivity.patientPhotoBase64Str = Base64.encodeToString(png(20, 20), Base64.DEFAULT);
        AddPatientActivity form = Robolectric.buildActivity(AddPatientActivity.class).setup().get();
        String surname = unique("Fotoğrafsız").replace(' ', '-');
        type(form, R.id.nameEditText, "Deniz");
        type(form, R.id.lastNameEditText, surname);
        form.findViewById(R.id.male).performClick();
        form.findViewById(R.id.tvAddPatient).performClick();
        await(() -> form.getString(R.string.saved_pphoto).equals(ShadowToast.getTextOfLatestToast()));
        String id = api.getPatientList(BaseActivity.getDefaultParams(), "0", "1", surname, 3, "asc").execute().body().getPatientDetailedData().get(0).getId();
        assertEquals("", profilePhoto(id));
    }
}
