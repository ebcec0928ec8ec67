/*
 * Profile tab that loads two things from the server when created: the account and clinic reply
 * fills two text views, and the doctor list reply refills a list shared with its adapter. The two
 * requests are enqueued together and may answer in either order; each callback touches only its
 * own views. Taps on the options list arrive in optionItemClick, which opens settings in place,
 * toggles the doctors list or starts another screen.
 */
package com.zalnorio.android.Core.Account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Adapters.DoctorListAdapter;
import com.zalnorio.android.Adapters.OptionsAdapter;
import com.zalnorio.android.Core.Account.SupportRequest.SupportRequestsActivity;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Core.Campaigns.CampaignActivity;
import com.zalnorio.android.Helpers.UIDetails;
import com.zalnorio.android.Models.Others.Doctor.DoctorList;
import com.zalnorio.android.Models.Response.Account.Account;
import com.zalnorio.android.Models.Response.Account.AccountBase;
import com.zalnorio.android.Models.Response.Account.Clinic;
import com.zalnorio.android.Models.Response.Doctors.DoctorBase;
import com.zalnorio.android.Models.Response.Doctors.DoctorData;
import com.zalnorio.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Profile tab: membership and clinic details, the options (settings, doctors, campaigns, support
 * requests) and the clinic's doctors, which the doctors option shows or hides.
 */
public class AccountActivity extends BaseActivity implements UIDetails, OptionsAdapter.OptionItemClick {

    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private final ArrayList<DoctorList> doctorList = new ArrayList<>();
    private DoctorListAdapter doctorListAdapter;
    private TextView membershipTv, clinicTv;
    private RecyclerView doctorsRecV;
    private View accountContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.activity_account);

        accountContent = findViewById(R.id.accountContent);
        membershipTv = findViewById(R.id.accountMembership);
        clinicTv = findViewById(R.id.accountClinic);

        // Row order matters: OptionsAdapter badges row 2 (campaigns) and marks row 3 as new.
        RecyclerView optionsRecV = findViewById(R.id.accountOptionsRecV);
        optionsRecV.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The string array is copied into an ArrayList for the adapter; passing this makes
        // optionItemClick receive the tapped row's position.
        optionsRecV.setAdapter(new OptionsAdapter(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.account_options))), this));

        doctorsRecV = findViewById(R.id.accountDoctorsRecV);
        doctorsRecV.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        doctorListAdapter = new DoctorListAdapter(doctorList);
        doctorsRecV.setAdapter(doctorListAdapter);

        getAccountInfo();
        getDoctorList();
        prepareBottomNavigation();
    }

    private void getAccountInfo() {
        prepareRetroFit().getAccountInfo(getDefaultParams()).enqueue(new Callback<AccountBase>() {
            @Override
            public void onResponse(@NonNull Call<AccountBase> call, @NonNull Response<AccountBase> response) {
                AccountBase accountBase = response.body();
                // A null body at any level or a non-zero errorCode shows the generic error and
                // leaves both text views as they were; Retrofit gives a null body, for example,
                // for a non-successful HTTP status.
                if (accountBase == null || accountBase.errorCode != 0 || accountBase.data == null
                        || accountBase.data.account == null || accountBase.data.clinic == null) {
                    Toast.makeText(AccountActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                    return;
                }
                Account account = accountBase.data.account;
                Clinic clinic = accountBase.data.clinic;
                // The arguments fill the string resource's placeholders by position: partner id,
                // username, authorised person, start date, end date; reordering them moves values
                // into the wrong slots.
                membershipTv.setText(getString(R.string.account_membership, account.partnerId, account.username,
                        account.authPerson, account.startDate, account.endDate));
                clinicTv.setText(getString(R.string.account_clinic, clinic.name, clinic.adress, clinic.town,
                        clinic.city, clinic.phone, clinic.email));
            }

            @Override
            public void onFailure(@NonNull Call<AccountBase> call, @NonNull Throwable t) {
                // A transport failure is logged with its cause and shown with the same generic
                // error as a bad reply.
                Log.d("OnFailure", "getAccountInfo", t);
                Toast.makeText(AccountActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getDoctorList() {
        prepareRetroFit().getDoctorList(getDefaultParams()).enqueue(new Callback<DoctorBase>() {
            @Override
            public void onResponse(@NonNull Call<DoctorBase> call, @NonNull Response<DoctorBase> response) {
                DoctorBase root = response.body();
                // Unlike the account call, a null body or success false is silent and keeps
                // whatever doctors are already listed; only a transport failure toasts.
                if (root == null || !root.success) {
                    return;
                }
                // Clearing first keeps a repeated reply from duplicating rows, and
                // notifyDataSetChanged then redraws the whole list.
                doctorList.clear();
                for (DoctorData doctor : root.data) {
                    doctorList.add(new DoctorList(doctor.name, doctor.surname, doctor.gsm));
                }
                doctorListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(@NonNull Call<DoctorBase> call, @NonNull Throwable t) {
                Log.d("OnFailure", "getDoctorList", t);
                Toast.makeText(AccountActivity.this, getString(R.string.error_doctor_list), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void optionItemClick(int position) {
        // Positions follow the order of R.array.account_options; a position outside 0 to 3 does
        // nothing.
        switch (position) {
            case 0:
                // SettingsFragment's back key and language change start this activity again.
                accountContent.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.settingsContainer, new SettingsFragment())
                        .commit();
                break;
            case 1:
                // Each tap flips the list: visible becomes GONE and anything else becomes VISIBLE,
                // so its first state comes from the layout.
                doctorsRecV.setVisibility(doctorsRecV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case 2:
                startActivity(new Intent(this, CampaignActivity.class));
                break;
            case 3:
                startActivity(new Intent(this, SupportRequestsActivity.class));
                break;
        }
    }

    @Override
    public void prepareCustomActionBar() {
    }

    @Override
    public void prepareBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationBarAccount);
        // The profile tab is marked selected before the shared click handling is attached, which
        // is told that R.id.profile is this screen's own tab.
        bottomNavigationView.setSelectedItemId(R.id.profile);
        bottomNavigationBarOnClick(bottomNavigationView, this, R.id.profile);
    }
}
