/*
 * Checks the account screen after signing in: its membership and clinic texts, its doctors list,
 * and where each of the four option rows leads. Options are reached by adapter position, so the
 * order 0 settings, 1 doctors, 2 campaigns, 3 support requests is part of what the test pins down.
 */
package com.zalnorio.android.Core.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.ScreenTestBase;
import com.zalnorio.android.Core.Account.SupportRequest.SupportRequestsActivity;
import com.zalnorio.android.Core.Campaigns.CampaignActivity;
import com.zalnorio.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountActivityTest extends ScreenTestBase {

    @Test
    public void showsMembershipClinicDoctorsAndEachOptionOpensWhatItNames() throws Exception {
        signIn();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView membership = account.findViewById(R.id.accountMembership), clinic = account.findViewById(R.id.accountClinic);
        RecyclerView options = account.findViewById(R.id.accountOptionsRecV), doctors = account.findViewById(R.id.accountDoctorsRecV);
        // Both texts and the doctor rows come from server calls answered on the main looper, so
        // the test waits until both are filled before reading them.
        await(() -> membership.length() > 0 && doctors.getAdapter().getItemCount() > 0);
        assertEquals("İşyeri No: 40213\nKullanıcı: ayse\nYetkili: Ayşe Demir\nÜyelik: 2024-03-01 – 2028-03-01", membership.getText().toString());
        assertEquals("Gülümse Ağız ve Diş Sağlığı Polikliniği\nCaferağa Mah. Moda Cad. No: 12/3 Kadıköy/İstanbul\nTelefon: 02163334455\nE-posta: info@gulumse-klinik.example",
                clinic.getText().toString());

        assertEquals("Hekimler", text(row(options, 1), R.id.optionLabel));
        // Doctor rows are only checked after this tap, which is expected to make the doctors list
        // visible.
        row(options, 1).performClick();
        assertEquals(View.VISIBLE, doctors.getVisibility());
        assertEquals("Ayşe Demir", text(row(doctors, 0), R.id.doctorFullName));
        assertEquals("05321112233", text(row(doctors, 0), R.id.doctorGSM));

        row(options, 2).performClick();
        assertEquals(CampaignActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        row(options, 3).performClick();
        assertEquals(SupportRequestsActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        row(options, 0).performClick();
        // Idling runs the pending fragment transaction; without it the settings container would
        // still be empty when checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, account.findViewById(R.id.accountContent).getVisibility());
        assertTrue(account.getSupportFragmentManager().findFragmentById(R.id.settingsContainer) instanceof SettingsFragment);
    }
}
