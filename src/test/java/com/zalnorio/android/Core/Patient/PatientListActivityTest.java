/*
 * Robolectric tests drive PatientListActivity: search, copying and dialling a number, opening a
 * record, the four sort orders, pull to refresh, loading more on scroll, logout on a rejected
 * token and a failed camera upload. Tests that inspect traffic call watchRequests first, so the
 * shared sent list holds each decoded request with the server's answer for the assertions to
 * search. Rows come from row, which is null until that position is laid out, so checks wait on the
 * adapter and on the row instead of asserting at once. sortBy and names support the ordering test.
 */
package com.zalnorio.android.Core.Patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.Collator;
import java.util.Locale;

public class PatientListActivityTest extends PatientTestBase {

    @Test
    public void staffFindsAPatientCopiesAndCallsTheNumberAndOpensTheRecord() throws Exception {
        watchRequests();
        PatientListActivity list = Robolectric.buildActivity(PatientListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.patientCardList);
        // The first, unsearched page must be in before searching, or it could arrive later and
        // replace the search result.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);

        tappable(list.findViewById(R.id.findButton)).performClick();
        type(list, R.id.searchBarEditText, "Yılmaz");
        // The count, the row and the name are all awaited because a row can be laid out before the
        // search result replaces its text.
        await(() -> rows.getAdapter().getItemCount() == 1 && row(rows, 0) != null && text(row(rows, 0), R.id.patientFullName).equals("Ahmet Yılmaz"));
        assertEquals("05301234567", text(row(rows, 0), R.id.patientGSM));
        // The row photo loads after the text, so its orange centre pixel is awaited on its own.
        await(() -> shows(row(rows, 0).findViewById(R.id.patientImageView), Color.parseColor("#FB8C00")));

        row(rows, 0).findViewById(R.id.patientGSM).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("05301234567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Hasta numarası kopyalandı. 05301234567", ShadowToast.getTextOfLatestToast());
        row(rows, 0).findViewById(R.id.patientPhoneIcon).performClick();
        // The phone icon opens the dialler with ACTION_DIAL and a tel: URI built from the GSM; no
        // call is placed.
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:05301234567", dial.getDataString());

        row(rows, 0).findViewById(R.id.cardLayoutForPatient).performClick();
        // The card passes the patient id as the string extra "patientID"; the found patient here
        // has id "1".
        assertEquals("1", awaitStarted(PatientDetailActivity.class).getStringExtra("patientID"));

        // Opening the list also registered this device's push token and refreshed the widget.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Passing sent.toString() as the message prints every recorded request if no token
        // registration with a "kaydedildi" answer is found.
        assertTrue(sent.toString(), sent.stream().anyMatch(r -> r.contains("t=getDeviceToken") && r.contains("device_token=" + token) && r.contains("kaydedildi")));
        assertTrue(shadowOf(list.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "update_widget".equals(i.getAction())));
    }

    @Test
    public void fourSortOrdersPullToRefreshAndEndlessScroll() throws Exception {
        String newest = unique("Sıralama");
        // This patient is created before the list opens, so it is the newest one when sort option
        // 2 is checked.
        newPatient(newest);
        watchRequests();
        PatientListActivity list = Robolectric.buildActivity(PatientListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.patientCardList);
        // The first page holds exactly ten rows, which the scroll step at the end relies on.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);

        // A Turkish collator orders letters such as Ç, Ş and ı the way the list should; plain
        // String comparison would order them by code point.
        Collator collator = Collator.getInstance(new Locale("tr"));
        sortBy(list, 0);
        // Option 0 must give strictly rising names over the first three rows, and option 1
        // strictly falling ones.
        await(() -> { String[] n = names(rows); return n != null && collator.compare(n[0], n[1]) < 0 && collator.compare(n[1], n[2]) < 0; });
        sortBy(list, 1);
        await(() -> { String[] n = names(rows); return n != null && collator.compare(n[0], n[1]) > 0 && collator.compare(n[1], n[2]) > 0; });
        sortBy(list, 3);
        // Option 3 must put these two existing patients first.
        await(() -> { String[] n = names(rows); return n != null && n[0].equals("Ahmet Yılmaz") && n[1].equals("Ayşegül Çelik"); });
        sortBy(list, 2);
        // Option 2 must put the patient created by this test first.
        await(() -> { String[] n = names(rows); return n != null && n[0].equals(newest); });

        String added = unique("Yenileme");
        newPatient(added);
        // onRefresh is called directly instead of a swipe; the patient added after loading must
        // appear above the previous newest, so the refresh keeps the option 2 order.
        list.onRefresh();
        await(() -> { String[] n = names(rows); return n != null && n[0].equals(added) && n[1].equals(newest); });
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swipePatientList)).isRefreshing());

        // Row 9 is the last of the ten loaded, so bringing it into view must fetch more, and the
        // recorded request carries limitLength=30.
        rows.scrollToPosition(9);
        await(() -> rows.getAdapter().getItemCount() > 10);
        assertTrue(sent.toString(), sent.stream().anyMatch(r -> r.contains("t=getPatients") && r.contains("limitLength=30")));
    }

    /**
     * Opens the sort dialog and taps the item at that index; the indexes match the checks in the
     * test above.
     */
    private static void sortBy(PatientListActivity list, int option) {
        tappable(list.findViewById(R.id.btnShowSortOptions)).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    /** The names on the first three rows, or null while they are not laid out. */
    private static String[] names(RecyclerView rows) {
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            // Returning null while any of the three rows is missing lets await keep polling
            // instead of failing.
            if (row(rows, i) == null) return null;
            names[i] = text(row(rows, i), R.id.patientFullName);
        }
        return names;
    }

    @Test
    public void rejectedLoginOnTheListLogsOut() {
        // A token the server rejects makes the list's first request fail; the test passes once the
        // app has cleared its user data.
        AppConst.authToken = "expired";
        Robolectric.buildActivity(PatientListActivity.class).setup();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        await(() -> shadowOf(manager).isApplicationUserDataCleared());
    }

    @Test
    public void namesakesOpenTheirOwnRecordsAndTheListComesBackAfterEach() throws Exception {
        String name = unique("Adaş"), first = newPatient(name);
        // The namesake gets a different GSM, which is the only way the two rows can be told apart.
        String second = api.addPatient(BaseActivity.getDefaultParams(), name.split(" ")[0], name.split(" ")[1], "", "05551111111", "", "Male").execute().body().patient.id;
        ActivityController<PatientListActivity> controller = Robolectric.buildActivity(PatientListActivity.class).setup();
        PatientListActivity list = controller.get();
        RecyclerView rows = list.findViewById(R.id.patientCardList);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        type(list, R.id.searchBarEditText, name);
        for (int i = 0; i < 2; i++) {
            int at = i;
            await(() -> rows.getAdapter().getItemCount() == 2 && row(rows, at) != null);
            // The GSM decides which id the tapped row should open, because both rows show the same
            // name.
            String id = text(row(rows, at), R.id.patientGSM).equals("05551111111") ? second : first;
            row(rows, at).findViewById(R.id.cardLayoutForPatient).performClick();
            assertEquals(id, awaitStarted(PatientDetailActivity.class).getStringExtra("patientID"));
            // Stopping and resuming the activity simulates a return from the detail screen; the
            // next iteration then needs both rows back in the list.
            controller.pause().stop().restart().resume();
        }
        // A refresh after those returns must still finish and hide the indicator.
        list.onRefresh();
        await(() -> !((SwipeRefreshLayout) list.findViewById(R.id.swipePatientList)).isRefreshing());
    }

    @Test
    public void loadingMoreKeepsTheScrollPosition() {
        PatientListActivity list = Robolectric.buildActivity(PatientListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.patientCardList);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        rows.scrollToPosition(9);
        await(() -> rows.getAdapter().getItemCount() > 10);
        // After the second page arrives the first visible row is still past 0, so appending did
        // not jump back to the top.
        assertTrue(((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void aCameraPictureThatFailsToGoUpStillLoadsTheListAndSaysSo() throws Exception {
        // The upload gets code 0 before the list opens with the camera extras for patient "1".
        answer("s=pcard&t=uploadImg", 0, "");
        Intent fromCamera = new Intent().putExtra("isImageTakenFromCustomCamera", true).putExtra("patientID", "1");
        PatientListActivity list = Robolectric.buildActivity(PatientListActivity.class, fromCamera).setup().get();
        RecyclerView rows = list.findViewById(R.id.patientCardList);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // The list still fills, but the progress bar is hidden and the error toast is shown.
        assertFalse(BaseActivity.progressBar.isShowing());
        assertEquals(list.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());
    }
}
