/*
 * Shows one week of appointments as rows of working-hour slots, lets the user step between weeks,
 * filter by doctor, book an empty slot, and view or delete a booked one. onCreate wires the views
 * and listeners, fixes the current Monday and the week's query range in epoch seconds, then asks
 * the server for working hours. Only after that answer, or its failure, does prepareUI build the
 * adapter, fill the seven day labels and fetch the doctor list. The doctor list picks the selector
 * and starts the first appointment load. Week navigation moves four pieces of state together: the
 * LocalDate now, the second-based range, weekChangeCount and visibleDateStart.
 */
package com.zalnorio.android.Core.Calendars;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnorio.android.Adapters.WeeklyCalendarAdapter;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Core.Patient.AddAppointmentActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Helpers.HelperMethods;
import com.zalnorio.android.Helpers.UIDetails;
import com.zalnorio.android.Models.Others.Appointment.AppointmentList;
import com.zalnorio.android.Models.Others.Calendar.WeeklyCalendarDays;
import com.zalnorio.android.Models.Response.ActiveCalendarTime.ActiveCalendarTimeBase;
import com.zalnorio.android.Models.Response.Appointment.ActiveAppointmentBase;
import com.zalnorio.android.Models.Response.Appointment.ActiveAppointmentResult;
import com.zalnorio.android.Models.Response.AppointmentDelete.AppointmentDelete;
import com.zalnorio.android.Models.Response.Doctors.DoctorBase;
import com.zalnorio.android.Models.Response.Doctors.DoctorData;
import com.zalnorio.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's listener for slot taps and day-label colouring, and as the pull-to-refresh
 * listener, so every user action ends up in one of these methods.
 */
public class WeeklyCalendarActivity extends BaseActivity implements UIDetails, WeeklyCalendarAdapter.DayItemOnClick, WeeklyCalendarAdapter.ChangeColorOfDay, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Stays null until the doctor list call succeeds; prepareDoctorSelectionUI checks for that
     * case.
     */
    private ArrayAdapter<DoctorData> doctorArrAdapter;
    private DoctorData selectedDoctorData = null;
    /**
     * Sent unchanged with every appointment request; an empty string goes out when no single
     * doctor is chosen.
     */
    private String selectedDoctorId = "";
    private TextInputLayout doctorTextField;
    AutoCompleteTextView doctorsACtv;

    private LinearLayout twoDoctorSelection;
    private MaterialButton firstDoctor, secondDoctor;

    private SwipeRefreshLayout swipeHours;

    private RecyclerView weeklyCalendarHoursRecV;

    private WeeklyCalendarAdapter weeklyCalendarAdapter;
    /**
     * Monday of the shown week, keeping the time of day it was computed at; each adapter is built
     * from it.
     */
    public Date visibleDateStart;
    private ArrayList<WeeklyCalendarDays> daysArrList = new ArrayList<>();
    /**
     * Read only by the range calculation, which runs once in onCreate, so it always holds the
     * moment the screen opened.
     */
    private DateTime weeklyDateTime;
    private TextView currentDateTv;

    private Dialog appointmentPopUp;
    AppointmentList appList;

    private AlertDialog.Builder alertDialog;


    /**
     * Epoch seconds bounding the appointment query. getCurrentRangeOfWeek fills them in onCreate
     * before any week button can be tapped, so the unboxing in += always finds a value.
     */
    private Long startOfWeekL, endOfWeekL;
    /**
     * Added to or subtracted from the second-based range on each week step, so one tap moves the
     * query window by exactly seven days.
     */
    private final long oneWeek = getHourValue(24) * 7L / 1000L; // Converting milliseconds to seconds
    /**
     * Filled only when the doctor list has two or fewer entries; the two selector buttons read
     * index 0 and 1 from it when tapped.
     */
    private final ArrayList<String> twoDrIds = new ArrayList<>();
    /**
     * Drives the day-number labels; it moves by whole weeks, and withDayOfWeek(1) later snaps it
     * to Monday.
     */
    private LocalDate now = new LocalDate();
    /**
     * Day-of-month numbers for Monday through Sunday; the header reads slots 0 and 6.
     */
    private final String[] currentWeekOfDaysStrArr = new String[7];
    /**
     * Net number of weeks moved from the current one; today's date is highlighted only while this
     * is 0, for example after one forward and one back step.
     */
    private int weekChangeCount = 0;
    /**
     * HH:mm strings that replace the defaults once the server answers; the adapter and slot-tap
     * parsing both use them.
     */
    private String firstWorkingHour = "08:00", lastWorkingHour = "21:00";
    /**
     * String flag sent to the server: "false" after show-all, "true" whenever a specific doctor or
     * the autocomplete is used.
     */
    private String filterDoctor = "true";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.activity_weekly_calendar);


        // A single dialog reused for every booked-slot popup; its content view is set again on
        // each tap.
        appointmentPopUp = new Dialog(this);

        ImageView previousWeekIv = findViewById(R.id.previousWeek), nextWeekIv = findViewById(R.id.nextWeek), showAllIv = findViewById(R.id.btnShowAllAppoints), flipIv = findViewById(R.id.flipCalendar);
        currentDateTv = findViewById(R.id.currentDate);
        doctorsACtv = findViewById(R.id.doctorAutoCompleteTVCalendar);
        weeklyCalendarHoursRecV = findViewById(R.id.weeklyCalendarRecyclerView);
        doctorTextField = findViewById(R.id.doctorTextField);
        twoDoctorSelection = findViewById(R.id.twoDoctorSelection);
        firstDoctor = findViewById(R.id.firstDoctor);
        secondDoctor = findViewById(R.id.secondDoctor);
        swipeHours = findViewById(R.id.swipeHours);

        // Show-all drops the doctor filter: both buttons go back to normal weight, the flag
        // becomes "false" and the id is emptied before reloading.
        showAllIv.setOnClickListener(v -> {
            makeButtonPassive(firstDoctor.getText().toString(), firstDoctor);
            makeButtonPassive(secondDoctor.getText().toString(), secondDoctor);
            filterDoctor = "false";
            selectedDoctorId = "";
            getActiveAppointments();
        });
        // Logs an analytics event and opens the list calendar with a flip-style transition.
        flipIv.setOnClickListener(v -> {
            getFirebaseInstance(WeeklyCalendarActivity.this).logEvent("open_monthly_calendar_from_weekly", null);
            Intent listCalendarIntent = new Intent(WeeklyCalendarActivity.this, ListCalendarActivity.class);
            startActivity(listCalendarIntent);
            overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        });
        swipeHours.setOnRefreshListener(this);

        // Resets the filter state first, so a picked item that is not a DoctorData still sends
        // "true" with an empty id. The added all-doctors entry sends id "0".
        doctorsACtv.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            selectedDoctorData = null;
            selectedDoctorId = "";
            filterDoctor = "true";


            if (item instanceof DoctorData) {
                selectedDoctorData = (DoctorData) item;
                selectedDoctorId = selectedDoctorData.id;
            }

            getActiveAppointments();
        });

        doctorsACtv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every edit resets the outer field's floating hint to the fixed label.
            @Override
            public void afterTextChanged(Editable s) {
                doctorTextField.setHint("Hekim");
            }
        });


        // Labels are rebuilt first, then the range is shifted, because getActiveAppointments reads
        // startOfWeekL and endOfWeekL. The new adapter is built last, after appList was cleared,
        // and the async response notifies whichever adapter the field holds by then.
        nextWeekIv.setOnClickListener(v -> {
            getTriggeredWeek("Forward");
            startOfWeekL += oneWeek;
            endOfWeekL += oneWeek;
            weekChangeCount += 1;
            getActiveAppointments();
            updateCurrentAdapter(visibleDateStart, 7);
        });

        // Same sequence as the forward button with every step reversed: one week back in labels,
        // range, counter and visibleDateStart.
        previousWeekIv.setOnClickListener(v -> {
            getTriggeredWeek("Previous");
            endOfWeekL -= oneWeek;
            startOfWeekL -= oneWeek;
            weekChangeCount -= 1;
            getActiveAppointments();
            updateCurrentAdapter(visibleDateStart, -7);
        });

        // twoDrIds is read at click time, so these buttons only work after the doctor list filled
        // it.
        firstDoctor.setOnClickListener(v -> makeActiveSelectorDoctor(firstDoctor, secondDoctor, firstDoctor.getText().toString(), secondDoctor.getText().toString(), twoDrIds.get(0)));


        secondDoctor.setOnClickListener(v -> makeActiveSelectorDoctor(secondDoctor, firstDoctor, secondDoctor.getText().toString(), firstDoctor.getText().toString(), twoDrIds.get(1)));


        // prepareActivity must set visibleDateStart and appList before the working-hours callback
        // can reach prepareUI, which uses both.
        prepareBottomNavigation();
        prepareActivity();
        getCurrentRangeOfWeek();
        getActiveCalendarTime();
    }

    /**
     * Replaces the button text with a span of normal weight over its whole length, clearing any
     * bold set earlier.
     */
    private void makeButtonPassive(String buttonText, MaterialButton button) {
        SpannableString passiveSpanned = new SpannableString(buttonText);
        passiveSpanned.setSpan(new StyleSpan(Typeface.NORMAL), 0, passiveSpanned.length(), 0);
        button.setText(passiveSpanned);
    }

    /**
     * Bolds the chosen button and unbolds the other, then reloads with that doctor. Forcing the
     * flag back to "true" undoes an earlier show-all.
     */
    private void makeActiveSelectorDoctor(MaterialButton activeButton, MaterialButton passiveButton, String activeButtonText, String passiveButtonText, String drId) {
        if (filterDoctor.equals("false"))
            filterDoctor = "true";
        SpannableString activeSpanned = new SpannableString(activeButtonText);
        activeSpanned.setSpan(new StyleSpan(Typeface.BOLD), 0, activeSpanned.length(), 0);
        activeButton.setText(activeSpanned);

        makeButtonPassive(passiveButtonText, passiveButton);
        selectedDoctorId = drId;
        getActiveAppointments();
    }

    private void prepareActivity() {

        // Minimum number of characters typed before suggestions are shown.
        doctorsACtv.setThreshold(1);

        // visibleDateStart is set to now here, then immediately moved back to this week's Monday
        // by getFirstDayOfWeek.
        weeklyDateTime = DateTime.now();
        visibleDateStart = new Date();
        getFirstDayOfWeek();

        // Created here so the working-hours and appointment callbacks always have a list to clear
        // and fill.
        appList = new AppointmentList();
        alertDialog = new AlertDialog.Builder(this);
    }

    /**
     * The adapter must exist before setCurrentWeek so the filled day list is shown; the doctor
     * list comes last because its callback starts the appointment load.
     */
    private void prepareUI() {
        prepareRecyclerViews();
        setCurrentWeek();
        getLoggedDoctorList();
    }

    /**
     * Picks the doctor selector for small lists: none or one doctor hides every selector and loads
     * all appointments, two shows the pair of buttons. Larger lists never reach this from the
     * success path.
     */
    private void prepareDoctorSelectionUI() {

        if (doctorArrAdapter != null) {
            // With fewer than two entries item 0 is read only when there is one; a single doctor
            // or none means no filtering and an empty doctor id.
            if (doctorArrAdapter.getCount() < 2) {
                doctorsACtv.setVisibility(View.GONE);
                twoDoctorSelection.setVisibility(View.GONE);
                doctorTextField.setVisibility(View.GONE);
                if (!doctorArrAdapter.isEmpty())
                    doctorsACtv.setText(doctorArrAdapter.getItem(0).toString());
                filterDoctor = "false";
                selectedDoctorId = "";
                getActiveAppointments();
            } else if (doctorArrAdapter.getCount() == 2) {
                doctorsACtv.setVisibility(View.GONE);
                doctorTextField.setVisibility(View.GONE);
                twoDoctorSelection.setVisibility(View.VISIBLE);
                firstDoctor.setText(doctorArrAdapter.getItem(0).toString());
                secondDoctor.setText(doctorArrAdapter.getItem(1).toString());
                filterDoctor = "true";
                // The button texts were just copied from these items, so this comparison sees
                // equal text and the first doctor starts selected.
                if (doctorArrAdapter.getItem(0).toString().equals(firstDoctor.getText().toString())) {
                    makeActiveSelectorDoctor(firstDoctor, secondDoctor, firstDoctor.getText().toString(), secondDoctor.getText().toString(), doctorArrAdapter.getItem(0).id);
                } else if (doctorArrAdapter.getItem(1).toString().equals(secondDoctor.getText().toString())) {
                    makeActiveSelectorDoctor(secondDoctor, firstDoctor, secondDoctor.getText().toString(), firstDoctor.getText().toString(), doctorArrAdapter.getItem(1).id);
                }


            }
        } else {
            // Reached when the list call failed before any adapter existed; only an event is
            // logged, and no appointment load starts from here.
            getFirebaseInstance(WeeklyCalendarActivity.this).logEvent("doctorArrAdapter_is_null", null);
        }
    }

    /**
     * Appends an entry with id "0" after the real doctors, so existing adapter positions stay
     * unchanged.
     */
    private void addAllDoctorsOptionToDoctorsAdapter() {
        DoctorData allDoctors = new DoctorData();
        allDoctors.id = "0";
        allDoctors.name = "Tüm";
        allDoctors.surname = "Doktorlar";
        allDoctors.username = "Tüm Doktorlar";
        doctorArrAdapter.add(allDoctors);
    }

    /**
     * Used when there are more than two doctors. The autocomplete is shown, and the logged-in
     * user's entry becomes the hint and the filter. If no id matches, selectedDoctorId keeps its
     * earlier value.
     */
    private void setDefaultDoctor(List<DoctorData> doctorDataList) {
        addAllDoctorsOptionToDoctorsAdapter();
        doctorsACtv.setVisibility(View.VISIBLE);
        doctorTextField.setVisibility(View.VISIBLE);
        for (int i = 0; i < doctorDataList.size(); i++) {
            // The adapter was built from this same list and the extra entry sits at the end, so
            // adapter position i is the same doctor as list position i.
            if (doctorDataList.get(i).id.equals(AppConst.userID)) {
                doctorsACtv.setHint(doctorArrAdapter.getItem(i).name + " " + doctorArrAdapter.getItem(i).surname);
                selectedDoctorId = doctorDataList.get(i).id;
            }
        }
        getActiveAppointments();
    }

    /**
     * Fetches the doctors and chooses between the autocomplete (more than two) and the two-button
     * or hidden layout (two or fewer). Each of these paths ends by loading appointments. An empty
     * or unsuccessful body stops here.
     */
    private void getLoggedDoctorList() {
        Call<DoctorBase> doctorListCall = prepareRetroFit().getDoctorList(getDefaultParams());

        doctorListCall.enqueue(new Callback<DoctorBase>() {
            @Override
            public void onResponse(@NonNull Call<DoctorBase> call, @NonNull Response<DoctorBase> response) {
                DoctorBase doctorList = response.body();
                if (doctorList != null && doctorList.success) {

                    try {
                        // Item labels in the dropdown come from each DoctorData's toString.
                        doctorArrAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, doctorList.data);
                        doctorsACtv.setAdapter(doctorArrAdapter);
                        doctorArrAdapter.notifyDataSetChanged();

                        // Two doctor selection button is visible when only there are two doctors,
                        // if there are more than two doctors, autocomplete view will be visible.
                        if (doctorList.data.size() > 2) {
                            setDefaultDoctor(doctorList.data);
                        } else {
                            // Entries with an empty id are left out of twoDrIds, so its index
                            // positions follow only doctors that have an id.
                            for (int i = 0; i < doctorList.data.size(); i++) {
                                if (!doctorList.data.get(i).id.isEmpty())
                                    twoDrIds.add(doctorList.data.get(i).id);
                            }
                            prepareDoctorSelectionUI();
                        }

                    } catch (Exception e) {
                        // Any exception while building the selector is shown raw in a toast, then
                        // the small-list layout is tried with whatever adapter exists.
                        Toast.makeText(getApplicationContext(), " " + e, Toast.LENGTH_SHORT).show();
                        prepareDoctorSelectionUI();
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<DoctorBase> call, @NonNull Throwable t) {
                // prepareDoctorSelectionUI runs even without a list; with a null adapter it only
                // logs.
                prepareDoctorSelectionUI();
                Log.d("OnFailure", "createNewAppointment", t);
                Toast.makeText(getApplicationContext(), getString(R.string.error_doctor_list), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Queries the current range with the doctor filter, refilling the shared appList that each
     * adapter was given. The list is emptied right away, before the reply arrives.
     */
    private void getActiveAppointments() {
        Call<ActiveAppointmentBase> activeAppointments;
        // Range bounds go out as decimal strings of epoch seconds, together with the id and the
        // string flag.
        activeAppointments = prepareRetroFit().getActiveAppointment(getDefaultParams(), Long.toString(startOfWeekL), Long.toString(endOfWeekL), selectedDoctorId, filterDoctor);

        // This clear the array list before adding values to array.
        appList.clearObject();

        activeAppointments.enqueue(new Callback<ActiveAppointmentBase>() {
            @Override
            public void onResponse(@NonNull Call<ActiveAppointmentBase> call, @NonNull Response<ActiveAppointmentBase> response) {

                ActiveAppointmentBase activeAppInfo = response.body();
                if (activeAppInfo != null) {
                    if (activeAppInfo.suc == 1) {

                        // Each result is added with the flag true; the adapter then looks slots up
                        // by date and time through this list.
                        for (ActiveAppointmentResult appointment : activeAppInfo.result) {
                            appList.add(appointment, true);

                        }

                        // Show all or a refresh tapped before the working hours arrive finds no
                        // adapter yet; prepareUI later builds it and loads the week again.
                        if (weeklyCalendarAdapter != null)
                            weeklyCalendarAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ActiveAppointmentBase> call, @NonNull Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_activeapp), Toast.LENGTH_SHORT).show();

            }
        });
        // Runs right after the request is queued, so the refresh spinner stops without waiting for
        // the reply.
        swipeHours.setRefreshing(false);
    }

    /**
     * One entry point for four date jobs chosen by the action string; each case uses only some
     * arguments, and an unknown action changes nothing.
     */
    @SuppressLint("SimpleDateFormat")
    private void setCalendarDateTime(Calendar cal, String action, Date visibleDate, int added) {
        String currentMonth;
        SimpleDateFormat monthYearFormat = getSimpleDateFormatter("MMMM yyyy");

        switch (action) {
            case "FirstDayOfWeek":
                // Moves the calendar to Monday of its current week, keeping the time of day. The
                // week is taken to start on Monday, as the labels and the range do, whatever the
                // locale's first day is.
                cal.setFirstDayOfWeek(Calendar.MONDAY);
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                visibleDateStart = cal.getTime();
                break;

            // Moves the given date by added days: a Monday with +7 gives the next Monday, -7 the
            // one before.
            case "UpdateAdapterForNextWeek":
                cal.setTime(visibleDate);
                cal.add(Calendar.DATE, added);
                visibleDateStart = cal.getTime();
                break;

            // Example: a range for the Monday of this week starts at Sunday 21:00 local time and
            // ends seven days later, also at 21:00. That is a span of 604800 seconds, matching
            // oneWeek.
            case "UpdateCurrentRangeOfWeek":
                // Calendar week starts from Monday.
                DateTime weekStart = weeklyDateTime.dayOfWeek().withMinimumValue().withTimeAtStartOfDay();

                // Week boundaries are shifted back by 3 hours.
                startOfWeekL = weekStart.minusHours(3).getMillis() / 1000; // Converting milliseconds to second
                endOfWeekL = weekStart.minusHours(3).plusWeeks(1).getMillis() / 1000; // Converting milliseconds to second
                break;

            // The header joins the first and last day numbers with the month and year of the
            // passed calendar, giving for example "28 - 4" plus the Monday's month, even when the
            // week ends in the next month.
            case "UpdateHeaderForCurrentDay":
                currentMonth = monthYearFormat.format(cal.getTime());
                currentDateTv.setText(currentWeekOfDaysStrArr[0] + " - " + currentWeekOfDaysStrArr[6] + " " + currentMonth);
                break;
        }
    }

    /**
     * The Calendar passed here is not read by this case; only weeklyDateTime is.
     */
    private void getCurrentRangeOfWeek() {
        setCalendarDateTime(Calendar.getInstance(), "UpdateCurrentRangeOfWeek", null, 0);
    }

    /**
     * LocalDate prints as yyyy-MM-dd, the format java.sql.Date.valueOf parses, which turns the
     * Monday into a Date for the header.
     */
    private void setCurrentDate(LocalDate weekStart) {
        Calendar currDate = Calendar.getInstance();
        currDate.setTime(java.sql.Date.valueOf(String.valueOf(weekStart)));
        setCalendarDateTime(currDate, "UpdateHeaderForCurrentDay", null, 0);
    }

    private void getFirstDayOfWeek() {
        setCalendarDateTime(Calendar.getInstance(), "FirstDayOfWeek", null, 0);
    }

    /**
     * Shifts visibleDateStart by daysToAdd and builds a fresh adapter around it, since the start
     * date is fixed when an adapter is created.
     */
    private void updateCurrentAdapter(Date visibleDate, int daysToAdd) {
        setCalendarDateTime(Calendar.getInstance(), "UpdateAdapterForNextWeek", visibleDate, daysToAdd);

        weeklyCalendarAdapter = new WeeklyCalendarAdapter(this, appList, visibleDateStart, this, firstWorkingHour, lastWorkingHour, daysArrList, this);

        weeklyCalendarHoursRecV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        weeklyCalendarHoursRecV.setAdapter(weeklyCalendarAdapter);
    }

    /**
     * Starts a new day list that the adapter receives; getTriggeredWeek then fills this same list
     * in place.
     */
    private void prepareRecyclerViews() {
        daysArrList = new ArrayList<>();
        weeklyCalendarHoursRecV.setHasFixedSize(true);

        weeklyCalendarAdapter = new WeeklyCalendarAdapter(this, appList, visibleDateStart, this, firstWorkingHour, lastWorkingHour, daysArrList, this);
        weeklyCalendarHoursRecV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        weeklyCalendarHoursRecV.setAdapter(weeklyCalendarAdapter);


    }


    /**
     * Loads the working hours, which the adapter needs when it is constructed; prepareUI runs
     * after success and after failure, so the screen is built once either way.
     */
    private void getActiveCalendarTime() {
        Call<ActiveCalendarTimeBase> lastCalendarOptions = prepareRetroFit().getActiveCalendarTime(getDefaultParams());


        lastCalendarOptions.enqueue(new Callback<ActiveCalendarTimeBase>() {
            @Override
            public void onResponse(@NonNull Call<ActiveCalendarTimeBase> call, @NonNull Response<ActiveCalendarTimeBase> response) {

                ActiveCalendarTimeBase wsActiveCalendarTime = response.body();
                // Clears any appointments before the grid is first built.
                appList.clearObject();
                if (wsActiveCalendarTime != null) {

                    // Working hours stay at the 08:00–21:00 defaults unless errorCode is 0; the UI
                    // is built either way, an empty body included, because the adapter needs
                    // these hours when it is created.
                    if (wsActiveCalendarTime.errorCode == 0) {
                        firstWorkingHour = wsActiveCalendarTime.data.startTime;
                        lastWorkingHour = wsActiveCalendarTime.data.endTime;
                    }
                }
                // UI will be prepared after getting the WS data of calendar working hours.
                prepareUI();
            }

            @Override
            public void onFailure(@NonNull Call<ActiveCalendarTimeBase> call, @NonNull Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_active_working_hours), Toast.LENGTH_SHORT).show();
                prepareUI();
            }
        });

    }

    /**
     * Moves now by one week for "Previous" or "Forward", leaving it as is for any other value such
     * as "Present". Then it rebuilds the seven day labels and the header from that week's Monday.
     */
    private void getTriggeredWeek(String direction) {

        // The list is cleared in place rather than replaced, so the adapter that was given it sees
        // the new days.
        if (daysArrList != null)
            daysArrList.clear();

        if (direction.equals("Previous")) {
            now = now.minusWeeks(1);  // Subtracts one week from the current date
        } else if (direction.equals("Forward")) {
            now = now.plusWeeks(1); // Adds one week to the current date
        }

        // Finds out a day of the week for a given date; here 1 (Monday) will be replaced for any given date.
        LocalDate weekStartDate = now.withDayOfWeek(1);

        // Day number i pairs with name i of the days array, so that array is read Monday first.
        // Example: if now is a Wednesday, entry 0 is the Monday two days earlier.
        for (int i = 0; i < 7; i++) {
            currentWeekOfDaysStrArr[i] = String.valueOf(weekStartDate.plusDays(i).getDayOfMonth());
            daysArrList.add(new WeeklyCalendarDays(currentWeekOfDaysStrArr[i], getResources().getStringArray(R.array.days)[i]));
        }

        // A week change before the working hours arrive has no adapter yet; updateCurrentAdapter
        // and prepareUI build it from this list.
        if (weeklyCalendarAdapter != null)
            weeklyCalendarAdapter.notifyDataSetChanged();
        // Passes the Monday so the header shows its month and the range of day numbers.
        setCurrentDate(weekStartDate);

    }

    /**
     * Fills the labels for the week held in now without moving it.
     */
    private void setCurrentWeek() {
        getTriggeredWeek("Present");
    }

    /**
     * Marks the calendar tab as selected and hands navigation clicks to the shared handler.
     */
    @Override
    public void prepareBottomNavigation() {
        // We determine which bottom navigation view object that will be used.
        BottomNavigationView dynamicNavigationView = findViewById(R.id.bottomNavigationBarPatient);
        dynamicNavigationView.setSelectedItemId(R.id.calendar); // Set the bottom navigation bar item as default according to activity.
        bottomNavigationBarOnClick(dynamicNavigationView, this, R.id.calendar);
    }

    @Override
    public void prepareCustomActionBar() {

    }

    /**
     * An empty slot opens booking with its time and the day's working-hour bounds. A booked slot
     * opens a popup with the appointment's details and a delete option.
     */
    @Override
    public void dayItemOnClick(String visibleDate, String clockHourAndMinute, boolean appointmentStatus) {
        if (!appointmentStatus) {
            Date startDate = null, firstWorkHour = null, lastWorkHour = null;
            try {
                // visibleDate must be yyyy-MM-dd and the clock value HH:mm for this pattern. The
                // working-hour bounds are parsed on the same day.
                startDate = getSimpleDateFormatter("yyyy-MM-dd HH:mm").parse(visibleDate + " " + clockHourAndMinute);
                firstWorkHour = getSimpleDateFormatter("yyyy-MM-dd HH:mm").parse(visibleDate + " " + firstWorkingHour);
                lastWorkHour = getSimpleDateFormatter("yyyy-MM-dd HH:mm").parse(visibleDate + " " + lastWorkingHour);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The date passes through a Calendar and is then formatted again as "yyyy-MM-dd HH:mm"
            // for the start extra and as "dd-MM-yyyy" for the selected-date extra.
            Calendar selectedCalendar = Calendar.getInstance();
            selectedCalendar.setTime(startDate);
            Date date = selectedCalendar.getTime();

            Intent intent = new Intent(WeeklyCalendarActivity.this, AddAppointmentActivity.class);
            intent.putExtra("appStartDate", getSimpleDateFormatter("yyyy-MM-dd HH:mm").format(date));
            intent.putExtra("firstWorkHour", getSimpleDateFormatter("yyyy-MM-dd HH:mm").format(firstWorkHour));
            intent.putExtra("lastWorkHour", getSimpleDateFormatter("yyyy-MM-dd HH:mm").format(lastWorkHour));
            intent.putExtra("selectedDoctor", selectedDoctorId);
            intent.putExtra("selectedDate", getSimpleDateFormatter("dd-MM-yyyy").format(date));

            startActivity(intent);
        } else {
            // Setting the content view again on the shared dialog gives fresh views, and the
            // listeners below are attached to them.
            appointmentPopUp.setContentView(R.layout.appointment_pop_up);
            TextView closeTv, patName, drName, patienNote, appType, gsmNumb;
            ImageView patientImg;

            MaterialButton deleteSelectedApp = appointmentPopUp.findViewById(R.id.btnDeleteSelectedAppointment);

            closeTv = appointmentPopUp.findViewById(R.id.txtclose);
            patName = appointmentPopUp.findViewById(R.id.pPopUpname);
            drName = appointmentPopUp.findViewById(R.id.pPopDrName);
            patienNote = appointmentPopUp.findViewById(R.id.pPopUpNote);
            appType = appointmentPopUp.findViewById(R.id.pPopAppType);
            gsmNumb = appointmentPopUp.findViewById(R.id.pPopGSM);
            patientImg = appointmentPopUp.findViewById(R.id.pPopUpImage);


            closeTv.setText("X");
            // Each detail is looked up again in appList by the same date and time key.
            String completePatientName = "Hasta: " + appList.getAppointment(visibleDate, clockHourAndMinute).getFullName();
            String drNamePop = "Doktor İsmi: " + appList.getAppointment(visibleDate, clockHourAndMinute).getDoctorName();
            String patientNoteString = "Not: " + appList.getAppointment(visibleDate, clockHourAndMinute).getAppointmentNote();
            String appTypeString = "Randevu Türü: " + appList.getAppointment(visibleDate, clockHourAndMinute).getAppointmentType();
            String gsmString = "GSM: " + appList.getAppointment(visibleDate, clockHourAndMinute).getGSM();
            // The logged-user path is appended after the appointment's image value to form the
            // address the image loader gets.
            String patientPic = appList.getAppointment(visibleDate, clockHourAndMinute).getPatientImage() + AppConst.loggedUserFullPath;




            patName.setText(completePatientName);
            drName.setText(drNamePop);
            patienNote.setText(patientNoteString);
            appType.setText(appTypeString);
            gsmNumb.setText(gsmString);
            HelperMethods.loadIImage(patientImg, patientPic, this);
            // The shared builder is given its message and buttons again on each tap before a new
            // dialog is created.
            deleteSelectedApp.setOnClickListener(v -> {
                alertDialog.setMessage(getString(R.string.alert_delete_app));
                alertDialog.setCancelable(true);
                // The appointment id is looked up when Yes is pressed, from whatever appList holds
                // then.
                alertDialog.setPositiveButton(getString(R.string.yes), (dialog, id) -> deleteSelectedAppointment(appList.getAppointment(visibleDate, clockHourAndMinute).getAppId()));
                alertDialog.setNegativeButton(getString(R.string.no), (dialog, id) -> dialog.cancel());

                alertDialog.create().show();

            });

            closeTv.setOnClickListener(v -> appointmentPopUp.dismiss());
            // A transparent window background leaves only the popup layout's own shape visible.
            appointmentPopUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            appointmentPopUp.show();
        }
    }

    /**
     * Pads single-digit day labels to two digits so they compare with today's "dd" text, then
     * paints today blue and every other day grey.
     */
    @Override
    public void changeColorOfDay(TextView visibleDateTv, TextView visibleDayTv) {
        SimpleDateFormat dayFormat = getSimpleDateFormatter("dd");
        String currentDateSystem = dayFormat.format(new Date());

        int dayOfMonth = Integer.parseInt(visibleDateTv.getText().toString());
        // To make single digit double digit number
        if (dayOfMonth < 10) {
            visibleDateTv.setText("0" + visibleDateTv.getText().toString());
        }

        // Matching the day number alone is not enough, because the same number appears in other
        // months. The highlight also needs weekChangeCount to be 0.
        if (currentDateSystem.equals(visibleDateTv.getText().toString()) && weekChangeCount == 0) {
            visibleDateTv.setTextColor(ContextCompat.getColor(this, R.color.cdayblue));
            visibleDayTv.setTextColor(ContextCompat.getColor(this, R.color.cdayblue));

        } else {
            visibleDateTv.setTextColor(ContextCompat.getColor(this, R.color.cgray));
            visibleDayTv.setTextColor(ContextCompat.getColor(this, R.color.cgray));

        }
    }

    /**
     * Closes the popup before deleting, then reloads the week whatever the server reply was; a
     * network failure only shows a toast and does not reload.
     */
    private void deleteSelectedAppointment(String app_id) {
        if (appointmentPopUp.isShowing()) {
            appointmentPopUp.dismiss();
        }
        retrofit2.Call<AppointmentDelete> deleteAppointment = prepareRetroFit().deleteSpecificAppointment(getDefaultParams(), app_id);

        deleteAppointment.enqueue(new Callback<AppointmentDelete>() {
            @Override
            public void onResponse(@NonNull Call<AppointmentDelete> call, @NonNull Response<AppointmentDelete> response) {

                AppointmentDelete appointmentReply = response.body();

                // The server's own message is shown only when errorCode is 0.
                if (appointmentReply != null && appointmentReply.errorCode == 0) {

                    Toast.makeText(getApplicationContext(), appointmentReply.message + "", Toast.LENGTH_SHORT).show();
                }

                getActiveAppointments();
            }

            @Override
            public void onFailure(@NonNull Call<AppointmentDelete> call, @NonNull Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.deleteapp), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the spinner and reloads; getActiveAppointments hides it again as soon as the request
     * is queued.
     */
    @Override
    public void onRefresh() {
        swipeHours.setRefreshing(true);
        getActiveAppointments();
    }
}
