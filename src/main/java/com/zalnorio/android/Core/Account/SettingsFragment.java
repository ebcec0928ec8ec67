/*
 * Shows the account settings screen, with five checkboxes for SMS and e-mail options and a
 * language spinner. On creation it fetches the profile and ticks each box from the matching
 * profile field, where "1" means checked and null or any other value means unchecked. Each click
 * stores its box's state as "1" or "0" in a string field, and the save button sends all five
 * strings in one profile update, reporting the result in a toast. Picking a language after a touch
 * saves the code in the "LOCALE" preferences and restarts AccountActivity, and the back key also
 * opens AccountActivity.
 */
package com.zalnorio.android.Core.Account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalnorio.android.Adapters.LanguagePickerAdapter;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Helpers.HelperMethods;
import com.zalnorio.android.Models.Response.Profile.ProfileBase;
import com.zalnorio.android.R;
import com.google.android.material.button.MaterialButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends Fragment {
    /**
     * Bound in onCreateView and then read both by the click listeners and by the profile callback,
     * which may run at any later time.
     */
    private CheckBox smsM1, smsM2, emailM1, emailM2, emailM3;
    /**
     * Each holds "1" or "0" as last set by its box's click listener; setDefaultValues changes only
     * the box, not these strings.
     */
    private String smsM1Val, smsM2Val, emailM1Val, emailM2Val, emailM3Val;
    /**
     * Set by the spinner's touch listener and never reset, so after the first touch every later
     * selection changes the locale.
     */
    private boolean spinnerTouched=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        BaseActivity.getFirebaseInstance(getContext()).logEvent("settings_screen_opened", null);

        MaterialButton btnSaveSettings = view.findViewById(R.id.btnSaveSettings);
        Spinner languageSpinner = view.findViewById(R.id.languageSpinner);

        smsM1 = view.findViewById(R.id.smsM1);
        smsM2 = view.findViewById(R.id.smsM2);
        emailM1 = view.findViewById(R.id.emailM1);
        emailM2 = view.findViewById(R.id.emailM2);
        emailM3 = view.findViewById(R.id.emailM3);

        // Sent only after all five boxes are bound, since the callback writes into them.
        getProfileInfo();

        smsM1.setOnClickListener(v -> smsM1Val = getCheckBoxValue(smsM1));
        smsM2.setOnClickListener(v -> smsM2Val = getCheckBoxValue(smsM2));
        emailM1.setOnClickListener(v -> emailM1Val = getCheckBoxValue(emailM1));
        emailM2.setOnClickListener(v -> emailM2Val = getCheckBoxValue(emailM2));
        emailM3.setOnClickListener(v -> emailM3Val = getCheckBoxValue(emailM3));

        // Parallel arrays: index 0 is the prompt row with no flag, and indexes 1 to 7 match the
        // positions checked in onItemSelected; for example, position 3 is "English" and sets "en".
        Integer[] flags = { 0, R.drawable.ic_tr, R.drawable.ic_ru, R.drawable.ic_uk, R.drawable.ic_es, R.drawable.ic_de, R.drawable.ic_fr, R.drawable.ic_dk};
        String[] langs = { getString(R.string.chooselanguage), "Türkçe", "русский", "English", "Español", "Deutsche", "Français", "Dansk"};

        languageSpinner.setAdapter(new LanguagePickerAdapter(getContext(), flags, langs));

        btnSaveSettings.setOnClickListener(v -> updateProfile());

        // Only react to selections made by the user, not the initial one
        languageSpinner.setOnTouchListener((v, event) -> {
            spinnerTouched = true;
            // Returning false lets the spinner still handle the touch and open its list.
            return false;
        });

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt and matches none of the branches, so choosing it leaves
                // the locale unchanged.
                if(spinnerTouched) {

                    Log.d("","poss"+position);
                    if (position == 1) {
                        setLocale("tr");
                    } else if (position == 2) {
                        setLocale("ru");
                    } else if (position == 3) {
                        setLocale("en");
                    } else if (position == 4) {
                        setLocale("es");
                    } else if(position == 5) {
                        setLocale("de");
                    } else if(position == 6) {
                        setLocale("fr");
                    } else if(position == 7) {
                        setLocale("da");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getView() == null){
            return;
        }

        // The root view must be focusable and hold focus to receive the key events handled below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener((v, keyCode, event) -> {

            // Checking ACTION_UP acts once per press, since a press also sends ACTION_DOWN;
            // returning true keeps the host from handling the back key itself.
            if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                Intent goHomeIntent = new Intent(getContext(), AccountActivity.class);
                getContext().startActivity(goHomeIntent);
                return true;
            }
            return false;
        } );
    }

    /**
     * Maps the checked state to the "1" or "0" strings that the profile update sends.
     */
    private String getCheckBoxValue(CheckBox checkBox) {

        if(checkBox.isChecked()) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * Ticks the box only for exactly "1"; null is treated as "0", so a missing profile field
     * leaves the box unchecked.
     */
    private void setDefaultValues(CheckBox checkBox, String value) {

        if(value == null) {
            value = "0";
        }

        checkBox.setChecked(value.equals("1"));
    }

    private void getProfileInfo() {

        BaseActivity.prepareRetroFit()
                .getProfile(BaseActivity.getDefaultParams())
                    .enqueue(new Callback<ProfileBase>() {
                        @Override
                        public void onResponse(Call<ProfileBase> call, Response<ProfileBase> response) {
                            ProfileBase profileBase = response.body();
                            // A null body or a non-zero errorCode leaves the boxes in their
                            // laid-out state.
                            if(profileBase != null && profileBase.errorCode == 0) {
                                setDefaultValues(emailM1, profileBase.data.emailCampaigns);
                                setDefaultValues(emailM2, profileBase.data.emailLegalAnnouncements);
                                setDefaultValues(emailM3, profileBase.data.emailMonthlyReports);
                                setDefaultValues(smsM1, profileBase.data.smsCampaigns);
                                setDefaultValues(smsM2, profileBase.data.smsLegalAnnouncements);
                            }
                        }

                        @Override
                        public void onFailure(Call<ProfileBase> call, Throwable t) {
                            Log.d("Exception","catched at getProfileInfo"+t);
                        }
                    });
    }

    private void updateProfile() {

        // The host is kept for the answer, which may come after the user has left this screen.
        Context context = requireContext();
        BaseActivity.prepareRetroFit()
                .updateProfile(
                        BaseActivity.getDefaultParams(),
                        emailM3Val,
                        emailM1Val,
                        emailM2Val,
                        smsM1Val,
                        smsM2Val)
                    .enqueue(new Callback<ProfileBase>() {
                        @Override
                        public void onResponse(Call<ProfileBase> call, Response<ProfileBase> response) {
                            ProfileBase base = response.body();

                                // A null body, such as on an HTTP error, counts as not updated.
                                if(base != null && base.errorCode == 0) {
                                    Toast.makeText(context, context.getString(R.string.userupdated), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.userupdated_error), Toast.LENGTH_SHORT).show();
                                }
                        }

                        @Override
                        public void onFailure(Call<ProfileBase> call, Throwable t) {
                            Log.d("Exception","catched at updateProfile"+t);
                            Toast.makeText(context, context.getString(R.string.userupdated_error), Toast.LENGTH_SHORT).show();
                        }
                    });
    }

    /**
     * Applies the language through HelperMethods, stores the code under "locale" in the "LOCALE"
     * preferences, then finishes the host and starts AccountActivity so the screens are rebuilt in
     * the new language.
     */
    private void setLocale(String language) {
        HelperMethods.setLocale(language, getContext());
        SharedPreferences.Editor editor = getContext().getSharedPreferences("LOCALE", Context.MODE_PRIVATE).edit();
        editor.putString("locale", language);
        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // new value.
        editor.apply();
        final Intent refresh = new Intent(getContext(), AccountActivity.class);
        getActivity().finish();
        startActivity(refresh);
    }
}
