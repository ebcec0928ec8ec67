package com.zalnorio.android.Core.Patient;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnorio.android.Adapters.PatientDataAdapter;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Core.Campaigns.Campaign2MonthFreeActivity;
import com.zalnorio.android.Core.Widget.WidgetProvider;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Helpers.EndlessRecyclerViewScrollListener;
import com.zalnorio.android.Helpers.UIDetails;
import com.zalnorio.android.Models.Others.Patient.PatientForRecycle;
import com.zalnorio.android.Models.Response.AddPatient.AddPatientPhotoRoot;
import com.zalnorio.android.Models.Response.BaseResponse2;
import com.zalnorio.android.Models.Response.Patient.PatientDetail;
import com.zalnorio.android.Models.Response.Patient.PatientList;
import com.zalnorio.android.R;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Patient list screen. Rows are fetched from the server and rebuilt on every search, sort,
 * refresh, scroll or photo upload; the position-to-id and position-to-photo maps let row
 * positions be turned back into patient ids.
 */
public class PatientListActivity extends BaseActivity implements UIDetails, PatientDataAdapter.OnPatientItemClick, SwipeRefreshLayout.OnRefreshListener, PatientDataAdapter.CallPatient, PatientDataAdapter.CopyPatientNumber, PatientDataAdapter.AddPatientImage
{
    /* UI elements */
    private Toolbar toolbar;

    private ImageView backToPatientList, btnSearch, actionBarTitle, btnShowSortOptions, btnCloseSearchBar;

    private EditText searchBar;
    private LinearLayout searchLayout;

    private RecyclerView patientRecV;

    private SwipeRefreshLayout swipePatientList;
    private ArrayList<PatientForRecycle> patientDataArrList;

    private FloatingActionButton btnOpenAddPatient;

    /* Adapters */
    private PatientDataAdapter patientDataAdapter;
    private LinearLayoutManager linearLayoutManager;

    private ActivityResultLauncher<Intent> resultPatientList;

    /* Other variables */
    private int sortOption = 3;
    /**
     * Keyed by row position, so two patients with the same full name keep their own entries; both
     * maps are refilled with the list.
     */
    private final HashMap<Integer, String> patientIdsByPosition = new HashMap<>();
    private final HashMap<Integer, String> patientPhotosByPosition = new HashMap<>();

    /**
     * Number of rows requested per fetch; every fetch asks for page "0", so growing this value is
     * what loads more patients.
     */
    private int listLimit = 10;
    private String selectedPatientId;

    /**
     * Set from the launching intent; when true the first list fetch is left to the photo upload
     * callback.
     */
    private boolean isImageTakenFromCustomCamera = false;

    private String orderOption = "asc";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // UI
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.activity_patientlist);


        initializeUIElements();
        prepareBottomNavigation();
        prepareCustomActionBar();

        // Must run after initializeUIElements and prepareCustomActionBar, since the upload path
        // reads views, and before the initial fetch check below, which reads the flag it sets.
        getIntentDatas();
        getDeviceToken();
        updateWidget();
        setOnClickListeners();
        // The list and adapter are created here, after getIntentDatas has already started its
        // upload; the adapter exists before any response callback can run.
        initializeActivityDatas();
        addActivityResults();

        // Refresh patient list on swipe
        swipePatientList.setOnRefreshListener(this);

        /* Load more patients on scroll */
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager)
        {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view)
            {
                // Grows the limit as 2*listLimit+10, so 10 becomes 30, then 70, then 150; each step
                // re-fetches the whole list from page 0 with the new limit.
                listLimit = listLimit + ( listLimit + 10 );
                preparePatientList(listLimit);
            }
        };
        // Adds the scroll listener to RecyclerView
        patientRecV.addOnScrollListener(scrollListener);

        // The upload started in getIntentDatas refreshes the list whether it succeeds or fails, so
        // a second fetch here is skipped.
        if(!isImageTakenFromCustomCamera)
            preparePatientList(listLimit);

        if(checkCampaignActiveTime())
            showPromotePopUp(); // Show promote pop up
    }

    /* Set click listeners and search bar text watcher */
    private void setOnClickListeners()
    {
        // Add button opens the form without waiting for a result; the list is refreshed only
        // through later fetches.
        btnOpenAddPatient.setOnClickListener(view -> startActivity(new Intent(PatientListActivity.this, AddPatientActivity.class)));

        // Clearing the text fires the text watcher, which re-fetches the unfiltered list before
        // the search bar is hidden.
        btnCloseSearchBar.setOnClickListener(view -> {
            // Search bar elements
            searchBar.setText("");
            searchLayout.setVisibility(View.GONE);

            // Actionbar elements
            actionBarTitle.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.VISIBLE);
        });

        // Starts a new instance of this same activity rather than returning to an existing one.
        backToPatientList.setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), PatientListActivity.class)));

        searchBar.addTextChangedListener(new TextWatcher() { // Preparing text watcher
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires a network fetch on every keystroke; responses may arrive out of order,
                    // and only one for the text now in the bar fills the list.
                    preparePatientList(listLimit);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        btnSearch.setOnClickListener(view -> {
            // Actionbar elements
            btnSearch.setVisibility(View.GONE);
            actionBarTitle.setVisibility(View.GONE);

            // Search bar elements
            searchLayout.setVisibility(View.VISIBLE);
        });

        btnShowSortOptions.setOnClickListener(v -> showShowSortOptions());
    }

    private void initializeUIElements()
    {
        // UI
        toolbar = findViewById(R.id.actionbar_plist);
        backToPatientList = toolbar.findViewById(R.id.backButton);
        searchBar = toolbar.findViewById(R.id.searchBarEditText);

        searchLayout = findViewById(R.id.searchLayout);
        btnCloseSearchBar = findViewById(R.id.btnCloseSearchBar);

        btnSearch = toolbar.findViewById(R.id.findButton);
        actionBarTitle = toolbar.findViewById(R.id.actionbartitle);

        patientRecV = findViewById(R.id.patientCardList);

        swipePatientList = findViewById(R.id.swipePatientList);

        btnOpenAddPatient = findViewById(R.id.btnOpenAddPatient);
    }

    private void initializeActivityDatas()
    {
        // Activity specified informations
        patientDataArrList = new ArrayList<>();
        // Layout manager and adapter are attached only when the first successful list response
        // arrives, not here.
        patientRecV.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        patientDataAdapter = new PatientDataAdapter(patientDataArrList, this, this, this, this, this);
    }

    /* Sorts patient list and reloads it
     *  orderOption = order direction -> ( asc, desc )
     *  sortOption = sort column id
     */
    private void sortPatientList(String orderOption, int sortOption) {
        this.orderOption = orderOption;
        this.sortOption = sortOption;
        preparePatientList(listLimit);
    }

    /* Show patient sort options */
    private void showShowSortOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PatientListActivity.this);
        builder.setTitle(getString(R.string.sortpatientlist));

        // Add the buttons
        final String [] sortStrArr = {getString(R.string.sortatoz), getString(R.string.sortztoa), getString(R.string.sortnewtoold), getString(R.string.sortoldtonew)};
        builder.setItems(sortStrArr, (dialog, which) -> {
            // Positions match sortStrArr: column 3 with asc/desc for A-Z and Z-A, column 6 with
            // desc/asc for newest and oldest first.
            switch (which) {
                case 0:
                    sortPatientList("asc", 3);
                    break;
                case 1:
                    sortPatientList("desc", 3);
                    break;
                case 2:
                    sortPatientList("desc", 6);
                    break;
                case 3:
                    sortPatientList("asc", 6);
                    break;
            }
        });

        // Create and show the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the campaign screen only while the "isCampaignOpened" preference is false; this method
     * does not set it.
     */
    private void showPromotePopUp() {
        // Check if campaign page was opened before
        SharedPreferences sharedPreferencesCampaign = getSharedPreferences("Campaign", 0);
        boolean isCampaignOpened = sharedPreferencesCampaign.getBoolean("isCampaignOpened", false);

        if (isCampaignOpened) { return; }

        Intent intent = new Intent(this, Campaign2MonthFreeActivity.class);
        startActivity(intent);
    }

    private void getDeviceToken()
    {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {

                    // A failed token request is dropped without a retry, so device information is
                    // not sent on this launch.
                    if (!task.isSuccessful())
                    {
                        // Task failed !
                        return;
                    }
                    String token = task.getResult();


                    /* Send device information */
                    sendDeviceInformation(token);

                    Log.d("", "registered device token");
                });
    }

    private void sendDeviceInformation(String token) {
        // Sent to the server together with the push token, for example "API LEVEL: 33".
        String apiLevelInfo = "API LEVEL: " + Build.VERSION.SDK_INT;

        Call<BaseResponse2> callSend = prepareRetroFit().sendDeviceInformation(getDefaultParams(), token, apiLevelInfo);
        callSend.enqueue(new Callback<BaseResponse2>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse2> call, @NonNull Response<BaseResponse2> response) {
                BaseResponse2 res = response.body();

                if(res != null) {
                    if(res.success) {
                        Log.d("", "Device Information succesfully sent.");
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<BaseResponse2> call, @NonNull Throwable t) {
                Log.d("", "error catched at sendDeviceInformation: " + t);
            }
        });
    }

    /* Action Bar Settings */
    @Override
    public void prepareCustomActionBar()
    {
        btnSearch.setVisibility(View.VISIBLE);

        btnShowSortOptions = toolbar.findViewById(R.id.btnShowSortOptions);
        btnShowSortOptions.setVisibility(View.VISIBLE);

        // After this call the support action bar is non-null, which the next line relies on.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /* Bottom Navigation Bar Settings */
    @Override
    public void prepareBottomNavigation()
    {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationBarPatient);

        SharedPreferences sharedPreferencesCampaign = getSharedPreferences("Campaign", 0);
        boolean isCampaignTableViewOpened = sharedPreferencesCampaign.getBoolean("isCampaignTableViewOpened", false);

        // Show badge on campaign menu item if it was not viewed yet
        Menu bottomNavigationMenu = bottomNavigationView.getMenu();
        // Assumes the campaign entry is the fifth menu item; a menu with fewer items throws here.
        MenuItem campaignMenuItem = bottomNavigationMenu.getItem(4);
        BadgeDrawable badgeDrawable = bottomNavigationView.getOrCreateBadge(campaignMenuItem.getItemId());

        // A badge of 1 is shown only while the campaign is active and its table view has not been
        // opened yet.
        if(!isCampaignTableViewOpened && checkCampaignActiveTime())
            badgeDrawable.setNumber(1);
        else
            badgeDrawable.setVisible(false);

        bottomNavigationView.setSelectedItemId(R.id.patientList);
        bottomNavigationBarOnClick(bottomNavigationView, this, R.id.patientList);
    }

    /* This section using for camera intent and gallery intent. */
    private void addActivityResults() {
        resultPatientList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Log.d("", "This section using for camera intent and gallery intent.");
            // Converts the returned bitmap and fills the shared base64 field that the upload
            // reads, so this step must come first. selectedPatientId was set when the row's photo
            // button was pressed.
            convertBitmapToBase64(getBitmapFromActivityResult(result));
            addPatientPhotoFromPatientList(selectedPatientId, PatientListActivity.this, "profilePicture", getString(R.string.saved_pphoto));
        });
    }

    /* Upload patient photo and refresh the list */
    private void addPatientPhotoFromPatientList(String selectedPatientIDStr, Context context, String type, String messageInfo)
    {
        showProgressBar(this);
        // type can be -> profilePicture etc..

        Call<AddPatientPhotoRoot> callPhotoDetail;
        // The two empty strings stand for the note and the update id; profile pictures from the
        // list carry neither.
        callPhotoDetail = prepareRetroFit().addPatientPhoto(getDefaultParams(), patientPhotoBase64Str, selectedPatientIDStr, type, "", "");
        callPhotoDetail.enqueue(new Callback<AddPatientPhotoRoot>() {
            @Override
            public void onResponse(@NonNull Call<AddPatientPhotoRoot> call, @NonNull Response<AddPatientPhotoRoot> response) {
                if(response.body() != null)
                {
                    getFirebaseInstance(context).logEvent("picture_upload", null);
                    Toast.makeText(context, "" + messageInfo, Toast.LENGTH_SHORT).show();

                    // Refresh list to show the new photo
                    preparePatientList(listLimit);

                    hideProgressBar();
                } else {
                    onFailure(call, new IllegalStateException("empty body"));
                }
            }
            @Override
            public void onFailure(@NonNull Call<AddPatientPhotoRoot> call, @NonNull Throwable t) {
                Log.d("error", "error catched at addPhoto: ", t);
                hideProgressBar();
                Toast.makeText(context, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                // Still loads the list, which a launch from the camera leaves to this upload.
                preparePatientList(listLimit);
            }
        });
    }

    /* Get custom captured image from intent if isImageTakenFromCustomCamera is true */
    private void getIntentDatas()
    {
        final Intent intent = getIntent();
        // The upload sends whatever is already in the shared base64 field, for the id given in the
        // "patientID" extra.
        if(intent != null) {
            String patiendID = intent.getStringExtra("patientID");
            isImageTakenFromCustomCamera = intent.getBooleanExtra("isImageTakenFromCustomCamera", false);
            if(isImageTakenFromCustomCamera)
            {
                // Upload photo
                addPatientPhotoFromPatientList(patiendID, PatientListActivity.this, "profilePicture", getString(R.string.saved_pphoto));
            }
        }
    }

    /* Update widget every time patient list activity open */
    private void updateWidget()
    {
        try {
            Intent intentWidgetUpdate = new Intent(PatientListActivity.this, WidgetProvider.class);
            intentWidgetUpdate.setAction("update_widget");
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same action before
            // the broadcast is sent.
            PendingIntent pendingIntentUpdate = PendingIntent.getBroadcast(PatientListActivity.this, 0, intentWidgetUpdate, PendingIntent.FLAG_CANCEL_CURRENT);
            pendingIntentUpdate.send();
        } catch (PendingIntent.CanceledException e) {
            Log.d("WidgetUpdate", "" + e);
        }
    }

    /* Fetch patient list. Log out from application if authorization failed */
    private void preparePatientList(int limitPatient)
    {
        // Always page 0; the limit alone decides how many rows come back.
        String page = "0";
        String limit = Integer.toString(limitPatient);

        String search_input = searchBar.getText().toString().trim();

        Call<PatientList> callPatientList = prepareRetroFit().getPatientList(getDefaultParams(), page, limit, search_input, sortOption, orderOption);
        callPatientList.enqueue(new Callback<PatientList>() {
            @Override
            public void onResponse(@NonNull Call<PatientList> call, @NonNull Response<PatientList> response)
            {
                PatientList patientList = response.body();
                if(patientList != null)
                {
                    // A 401 in the body wipes all app data, which logs the user out; on KitKat and
                    // above the system call ends the process, hence the return.
                    if(patientList.errorCode == 401)
                    {
                        // Log out from application
                        try {
                            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT)
                            {
                                ((ActivityManager) getApplication().getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                                return;
                            }

                            String packageName = getApplication().getApplicationContext().getPackageName();
                            Runtime runtime = Runtime.getRuntime();
                            // Shell fallback for versions below KitKat.
                            runtime.exec("pm clear "+ packageName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (search_input.equals(searchBar.getText().toString().trim())) {
                        // The list and the two maps are cleared before refilling.
                        if (patientDataArrList.size() > 0) {
                            patientDataArrList.clear();
                        }
                        patientIdsByPosition.clear(); patientPhotosByPosition.clear();

                        /* Add all patient names to array list */
                        /* Fill the array list name and ID */
                        for(PatientDetail patientDetailedData: patientList.getPatientDetailedData())
                        {
                            try
                            {
                                // Keyed by the position the row is about to take; a patient whose
                                // row is not added leaves its entries to the next one.
                                patientIdsByPosition.put(patientDataArrList.size(), patientDetailedData.getId());
                                patientPhotosByPosition.put(patientDataArrList.size(), patientDetailedData.getProfilePhoto());

                                // Build profile photo URL if patient has a photo
                                if(patientDetailedData.getProfilePhoto().length() > 1)
                                {
                                    patientDataArrList.add(new PatientForRecycle(patientDetailedData.getName() + " " + patientDetailedData.getSurname(),
                                            patientDetailedData.getGsm(),
                                            AppConst.baseURL + patientDetailedData.getProfilePhoto() + AppConst.loggedUserFullPath));
                                } else {
                                    patientDataArrList.add(new PatientForRecycle(patientDetailedData.getName() + " " + patientDetailedData.getSurname(), patientDetailedData.getGsm(), ""));
                                }
                            } catch (Exception e) {
                                Log.d("Base64", "decoding ", e);
                            }
                        }

                        // The adapter is nulled when a row is opened, so a response arriving after
                        // that leaves the view alone until onResume attaches a new adapter and
                        // fetches again. The adapter is attached once, so the scroll position stays.
                        if (patientDataAdapter != null) {
                            patientDataAdapter.notifyDataSetChanged();

                            swipePatientList.setRefreshing(false);

                            patientRecV.setLayoutManager(linearLayoutManager);
                            if (patientRecV.getAdapter() != patientDataAdapter)
                                patientRecV.setAdapter(patientDataAdapter);
                        }
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<PatientList> call, @NonNull Throwable t) {
                Log.d("", "error catched at preparePatientList: " + t);
                swipePatientList.setRefreshing(false);
                Toast.makeText(PatientListActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Patient text view to open patient detail page
    @Override
    public void onPatientItemClick(int position)
    {
        /* Prepare action bar */
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = new Intent(PatientListActivity.this, PatientDetailActivity.class);

        // The id is looked up by row position, so patients who share a name open their own record.
        intent.putExtra("patientID", patientIdsByPosition.get(position));
        intent.putExtra("patientPhoto", patientPhotosByPosition.get(position));


        // Clearing the others
        patientIdsByPosition.clear(); patientDataArrList.clear(); patientPhotosByPosition.clear(); patientDataArrList.clear(); patientDataAdapter= null;
        startActivity(intent);
    }

    // Opening a row drops the rows and the adapter; coming back builds them again
    @Override
    protected void onResume()
    {
        super.onResume();
        if (patientDataAdapter == null) {
            patientDataAdapter = new PatientDataAdapter(patientDataArrList, this, this, this, this, this);
            patientRecV.setAdapter(patientDataAdapter);
            preparePatientList(listLimit);
        }
    }

    // System back press
    @Override
    public void onBackPressed()
    {
        // Back sends the whole task to the background instead of finishing this screen.
        moveTaskToBack(true);
    }

    /* On swipe refresh layout render */
    @Override
    public void onRefresh()
    {
        swipePatientList.setRefreshing(true);
        preparePatientList(listLimit);
    }


    //+---------------------------+//
    //        RECYCLER VIEW        //
    //+---------------------------+//
    /* Copy GSM to clipboard */
    @SuppressLint("SetTextI18n")
    @Override
    public void copyPatientNumber(int position) {
        ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("", patientDataArrList.get(position).getpGSM());
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(PatientListActivity.this, "Hasta numarası kopyalandı. " + patientDataArrList.get(position).getpGSM(), Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void callPatient(int position) {
        Intent intent = new Intent(Intent.ACTION_DIAL);

        intent.setData(Uri.parse("tel:" + patientDataArrList.get(position).getpGSM()));
        startActivity(intent);
    }

    @Override
    public void addPatientImage(int position) {
        showAddPhotoOptions(resultPatientList, "PatientList", patientIdsByPosition.get(position));
        // Stored for the activity-result callback, which uploads for this id once the photo comes
        // back.
        selectedPatientId = patientIdsByPosition.get(position);
    }
}
