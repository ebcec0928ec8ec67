/*
 * Shows one month as a grid of week rows and, below it, the appointments of the selected day, with
 * a dialog that deletes an appointment. lcDateTime holds the displayed month: setDays lays its day
 * numbers into daysOfMonth and then into six seven-cell week arrays, which prepareDaysRecV hands
 * to a fresh days adapter. When that adapter reports a day through lcDayClick, the day's start and
 * end in Unix seconds are stored and getActiveAppointments fetches that window, filling the shared
 * appointment list, hour list and id list before rebuilding the appointments adapter. lcAppClick
 * confirms a deletion, and a delete that gets a body back refetches the same day.
 */
package com.zalnorio.android.Core.Calendars;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Adapters.ListViewCalendarAppointmentAdapter;
import com.zalnorio.android.Adapters.ListViewCalendarDaysAdapter;
import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Core.Patient.AddAppointmentActivity;
import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Helpers.UIDetails;
import com.zalnorio.android.Models.Others.Appointment.AppointmentList;
import com.zalnorio.android.Models.Response.Appointment.ActiveAppointmentBase;
import com.zalnorio.android.Models.Response.Appointment.ActiveAppointmentResult;
import com.zalnorio.android.Models.Response.AppointmentDelete.AppointmentDelete;
import com.zalnorio.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each adapter is built with this activity as its listener, so the days list calls back into
 * lcDayClick and the appointment cards into lcAppClick.
 */
public class ListCalendarActivity extends BaseActivity implements UIDetails, ListViewCalendarDaysAdapter.LCDayClick, ListViewCalendarAppointmentAdapter.LCAppClick {
    private RecyclerView lcDaysRecV,lcAppointmentsRecV;
    private ListViewCalendarDaysAdapter listViewCalendarDaysAdapter;
    private ListViewCalendarAppointmentAdapter listViewCalendarAppointmentAdapter;

    /**
     * Bounds of the selected day in Unix seconds, set by lcDayClick and read by
     * getActiveAppointments; they stay null until a day has been clicked.
     */
    private Long startOfSelectedDay;
    private Long endOfSelectedDay;
    /**
     * Selected day at 09:00, formatted "yyyy-MM-dd HH:mm" and passed to the add-appointment
     * screen.
     */
    private String dateForAddApp;

    private TextView hideCalendarTv;
    private ImageView imgHideCalendar;
    private View upperHorizontalDivider;

    private TextView currentMonthTv,appCountTv,appDateTv;
    private DateTime lcDateTime;

    /**
     * daysOfMonth has one cell per leading blank plus one per day, with 0 in the blanks; the six
     * week arrays always have seven cells, and 0 marks a cell with no day.
     */
    private int []daysOfMonth,
            firstWeek,
            secondWeek,
            thirdWeek,
            fourthWeek,
            fifthWeek,
            sixthWeek;

    /**
     * Cursor into daysOfMonth that successive setRestRowOfMonth calls advance; setDays resets it
     * before filling the rows.
     */
    int rowIndex=0;
    private int currentRangeCount=0;
    /**
     * Selected day number as the string the days adapter reports; the first days adapter gets this
     * initial value, and prepareUI then replaces it with today's number through lcDayClick.
     */
    private String selectedDateForCalendar="99";
    /**
     * Kept in the same order as the appointments added to appList, so index i of the hours, the
     * ids and appList all refer to one appointment.
     */
    private ArrayList<String> selectedHourForAdapter;
    private ArrayList<String> appointmentsIds;
    private int appointmentCount=0;
    private AppointmentList appList;
    private AlertDialog.Builder alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.activity_list_calendar);

        ImageView flipCalendarView = findViewById(R.id.flipCalendarToList);
        ImageView nextMonthView = findViewById(R.id.lcNextWeek);
        ImageView prevMonthView = findViewById(R.id.lcPrevWeek);
        imgHideCalendar = findViewById(R.id.hideCalendarImg);
        hideCalendarTv = findViewById(R.id.hideCalendarTv);
        lcDaysRecV = findViewById(R.id.lcdaysRecV);
        lcAppointmentsRecV = findViewById(R.id.lcappsRecV);
        currentMonthTv = findViewById(R.id.lc_currentMonth);
        appCountTv = findViewById(R.id.appCountTv);
        appDateTv = findViewById(R.id.appDateTv);
        upperHorizontalDivider = findViewById(R.id.upperHorizontalDivider);
        ImageView addAppView = findViewById(R.id.lcAddApp);

        // dateForAddApp is set by the lcDayClick call at the end of prepareUI, so a tap after
        // onCreate carries the selected day at 09:00.
        addAppView.setOnClickListener(view -> {
            Intent intent=new Intent(ListCalendarActivity.this, AddAppointmentActivity.class);
            intent.putExtra("appStartDate",dateForAddApp);
            intent.putExtra("isItComingFromDetailedPatientInfo","fromListCalendar");
            startActivity(intent);
        });


        imgHideCalendar.setOnClickListener(view -> {
            toggleCalendar();
        });

        hideCalendarTv.setOnClickListener(view -> {
            toggleCalendar();
        });

        // Despite the view id, this moves a whole month. currentRangeCount tracks the offset
        // from the starting month and is handed to the days adapter.
        nextMonthView.setOnClickListener(view -> {
                currentRangeCount++;
                lcDateTime = lcDateTime.plusMonths(1);
                updateCalendarAdapter();
        });

        prevMonthView.setOnClickListener(view -> {
                currentRangeCount--;
                lcDateTime = lcDateTime.minusMonths(1);
                updateCalendarAdapter();
        });

        // Logs the switch to the weekly view, then opens it with a middle-out animation.
        flipCalendarView.setOnClickListener(view -> {
            getFirebaseInstance(ListCalendarActivity.this)
                    .logEvent("open_weekly_calendar_from_monthly",null);
            startActivity(new Intent(ListCalendarActivity.this, WeeklyCalendarActivity.class));
            overridePendingTransition(R.anim.from_middle,R.anim.to_middle);
        });

        prepareUI();
    }


    /**
     * The visible label is the only record of the state: it is compared with the two string
     * resources, and text matching neither changes nothing. prepareUI sets the "hide" label, so
     * the first tap hides the grid.
     */
    private void toggleCalendar() {
        if (hideCalendarTv.getText().equals(getString(R.string.showcalendar))){

            lcDaysRecV.setVisibility(View.VISIBLE);
            upperHorizontalDivider.setVisibility(View.VISIBLE);
            imgHideCalendar.setBackgroundResource(R.drawable.ic_up_arrow);
            hideCalendarTv.setText(getString(R.string.hidecalendar));

        } else if (hideCalendarTv.getText().equals(getString(R.string.hidecalendar))){

            lcDaysRecV.setVisibility(View.GONE);
            upperHorizontalDivider.setVisibility(View.GONE);
            imgHideCalendar.setBackgroundResource(R.drawable.ic_down_arrow);
            hideCalendarTv.setText(getString(R.string.showcalendar));

        }
    }


    /**
     * Writes 1 to the month's length starting at the first day's column. For a 31-day month that
     * starts on a Wednesday (column 2), cells 2 to 32 get 1 to 31 and cells 0 and 1 stay 0.
     */
    private void setDaysOfMonth(){

        int startingIndex = getFirstDayOfMonth();
        int daysIndex=1;

        for (int i = 1;i<=getLastDayOfMonth();i++){
            daysOfMonth[startingIndex]=daysIndex;
            startingIndex++;
            daysIndex++;
        }

    }

    /**
     * Reads the day from lcDateTime, which month navigation moves, so after a change of month this
     * is the same day number in the shown month; Joda's plusMonths moves day 31 to the target
     * month's last day.
     */
    private String findTodayAsANumber() {
        DateTimeFormatter formatter = getDateTimeFormatter("dd");
        String todayAsString = formatter.print(lcDateTime);
        // Strip the leading zero from single-digit days
        if (Integer.parseInt(todayAsString)<10){
           return todayAsString.substring(1);
        }else {
            return todayAsString;
        }

    }

    /**
     * Formats the month's maximum day and parses it back, e.g. 30 for April, 28 or 29 for
     * February.
     */
    private int getLastDayOfMonth(){
        DateTime dt = lcDateTime.dayOfMonth().withMaximumValue();
        DateTimeFormatter formatter = getDateTimeFormatter("dd");
        return Integer.parseInt(formatter.print(dt));
    }


    // Column of the month's first day in the week grid, Monday being 0
    private int getFirstDayOfMonth(){

        // Joda numbers Monday 1 to Sunday 7, so a month that opens on a Sunday gives 6.
        return lcDateTime.dayOfMonth().withMinimumValue().dayOfWeek().get()-1;

    }

    @Override
    public void prepareBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationBarCalendar);
        bottomNavigationView.setSelectedItemId(R.id.calendar);
        bottomNavigationBarOnClick(bottomNavigationView,ListCalendarActivity.this,R.id.calendar);

    }


    @Override
    public void prepareCustomActionBar() {

    }

    private void prepareUI() {

        // lcDateTime must be set before the arrays are sized, and lcDayClick must run before
        // getActiveAppointments, because it sets the day bounds that the request unboxes.
        alertDialog=new AlertDialog.Builder(ListCalendarActivity.this);
        selectedHourForAdapter=new ArrayList<>();
        appointmentsIds=new ArrayList<>();
        appList=new AppointmentList();

        lcDateTime = DateTime.now();
        imgHideCalendar.setBackgroundResource(R.drawable.ic_up_arrow);
        hideCalendarTv.setText(getString(R.string.hidecalendar));

        // Length is blanks plus days, from 28 (a 28-day February starting on a Monday) to 37 (a
        // 31-day month starting on a Sunday), which six rows of seven always hold.
        daysOfMonth=new int[getFirstDayOfMonth() + getLastDayOfMonth()];
        firstWeek=new int[7];
        secondWeek=new int[7];
        thirdWeek=new int[7];
        fourthWeek=new int[7];
        fifthWeek=new int[7];
        sixthWeek=new int[7];

        prepareBottomNavigation();
        prepareDaysRecV();
        prepareAppRecV();
        setCurrentMonthName();
        lcDayClick(findTodayAsANumber());
        getActiveAppointments();
    }


    private void setCurrentMonthName(){

        DateTimeFormatter formatter = getDateTimeFormatter("MMMM yyyy");
        currentMonthTv.setText(formatter.print(lcDateTime));

    }


    /**
     * Only used when the month does not start on Monday; cells before the first day's column get
     * 0, the rest are copied from the same index of daysOfMonth.
     */
    private void setFirstRowOfMonth(){
        for (int i =0;i<firstWeek.length;i++){
            if (i >= getFirstDayOfMonth()){
                firstWeek[i]=daysOfMonth[i];
            }else {
                firstWeek[i]=0;
            }
        }
    }

    /**
     * Copies up to seven cells from rowIndex onward and stops at the end of daysOfMonth, leaving
     * the rest of the row at 0. With 33 cells, the fifth row takes indexes 28 to 32 and the sixth
     * row stays empty.
     */
    private void setRestRowOfMonth(int[] week){
        for (int i =0;i<firstWeek.length;i++){
            if(rowIndex <getLastDayOfMonth()+getFirstDayOfMonth()) {
                week[i] = daysOfMonth[rowIndex];
                rowIndex++;
            }

        }
    }

    /**
     * Any exception is only logged, so the rows keep whatever was filled before it.
     */
    private void setDays(){
        try {
            setDaysOfMonth();

            // A Monday start fills the first row from index 0; otherwise the first row is filled
            // separately and the later rows continue from index 7.
            if (getFirstDayOfMonth()==0){
                rowIndex=0;
                setRestRowOfMonth(firstWeek);
            }else {
                setFirstRowOfMonth();
                rowIndex=7;
            }
            setRestRowOfMonth(secondWeek);
            setRestRowOfMonth(thirdWeek);
            setRestRowOfMonth(fourthWeek);
            setRestRowOfMonth(fifthWeek);
            setRestRowOfMonth(sixthWeek);
        }catch (Exception e){
            Log.d("Exception","catched at setDays "+e);
        }
    }

    private void prepareDaysRecV(){
        lcDaysRecV.setHasFixedSize(true);

        setDays();

        // A new adapter is built on every call, so it always receives the current week arrays,
        // selection and month offset.
        listViewCalendarDaysAdapter = new ListViewCalendarDaysAdapter(
                ListCalendarActivity.this,
                findTodayAsANumber(),
                currentRangeCount,
                selectedDateForCalendar,
                firstWeek,
                secondWeek,
                thirdWeek,
                fourthWeek,
                fifthWeek,
                sixthWeek,
                this
        );
        lcDaysRecV.setLayoutManager(new LinearLayoutManager(ListCalendarActivity.this, LinearLayoutManager.VERTICAL, false));
        lcDaysRecV.setAdapter(listViewCalendarDaysAdapter);
    }

    private void prepareAppRecV(){
        lcAppointmentsRecV.setHasFixedSize(true);
        // appointmentCount is an int passed by value, so the adapter must be rebuilt whenever the
        // count changes, which is what updateAppointmentAdapter does.
        listViewCalendarAppointmentAdapter = new ListViewCalendarAppointmentAdapter(
                ListCalendarActivity.this,
                appointmentCount,
                appList,
                selectedHourForAdapter,
                this,
                AppConst.loggedUserFullPath,
                appointmentsIds);
        LinearLayoutManager layoutManager=new LinearLayoutManager(ListCalendarActivity.this, LinearLayoutManager.VERTICAL, false);
        lcAppointmentsRecV.setLayoutManager(layoutManager);
        lcAppointmentsRecV.setAdapter(listViewCalendarAppointmentAdapter);
    }


    private void updateAppointmentAdapter() {
        prepareAppRecV();
        listViewCalendarAppointmentAdapter.notifyDataSetChanged();
    }

    private void updateCalendarAdapter(){
        // The arrays are reallocated because their length depends on the month, and fresh zeroed
        // arrays keep the previous month's numbers out of the grid. The appointment list is not
        // refetched here, so it still shows the last selected day.
        daysOfMonth=new int[getFirstDayOfMonth() + getLastDayOfMonth()];
        firstWeek=new int[7];
        secondWeek=new int[7];
        thirdWeek=new int[7];
        fourthWeek=new int[7];
        fifthWeek=new int[7];
        sixthWeek=new int[7];
        setDays();
        prepareDaysRecV();
        listViewCalendarDaysAdapter.notifyDataSetChanged();
        setCurrentMonthName();

    }


    /**
     * Long.toString unboxes both bounds, so this throws if no day has been selected yet.
     */
    private void getActiveAppointments(){
        Log.d("","startOfSelectedDay: "+startOfSelectedDay);
        Log.d("","endOfSelectedDay: "+endOfSelectedDay);
        // The day window is sent as two strings of Unix seconds, followed by two empty parameters.
        Call<ActiveAppointmentBase> call = prepareRetroFit().getActiveAppointment(
                getDefaultParams(),
                Long.toString(startOfSelectedDay),
                Long.toString(endOfSelectedDay),
                "",
                ""
        );

        // The lists are emptied before the request returns, and the adapter with them, so a failed
        // request or a suc other than 1 leaves an empty day and not the previous day's cards.
        appList.clearObject();
        selectedHourForAdapter.clear();
        appointmentsIds.clear();
        appointmentCount=0;
        appCountTv.setText("");
        updateAppointmentAdapter();

        call.enqueue(new Callback<ActiveAppointmentBase>() {
            @Override
            public void onResponse(Call<ActiveAppointmentBase> call, Response<ActiveAppointmentBase> response) {
                ActiveAppointmentBase activeAppointmentBase = response.body();

                // A null body or a suc other than 1 leaves the emptied lists as they are.
                if (activeAppointmentBase != null && activeAppointmentBase.suc == 1 ){

                    for (ActiveAppointmentResult appointment:activeAppointmentBase.result){

                        appList.add(appointment,false);
                        Log.d("","HourValuesInAdapter "+appointment.start);

                        // Hours are appended in the same order as appList, which keeps the two
                        // lists aligned.
                        selectedHourForAdapter.add(convertTimestampToHour(appointment.start));
                    }


                    appCountTv.setText(getString(R.string.appsize) + activeAppointmentBase.result.size());
                    appointmentCount=activeAppointmentBase.result.size();

                    // The id list is cleared again before refilling, so this response's ids are
                    // the only ones in it.
                    appointmentsIds.clear();

                    for (int i = 0; i<activeAppointmentBase.result.size(); i++){
                        appointmentsIds.add(activeAppointmentBase.result.get(i).appId);
                    }
                    Log.d("","doctorsIds:" + appointmentsIds);

                    updateAppointmentAdapter();

                    if (activeAppointmentBase.result.isEmpty()){
                        Log.d("","NOTFOUND");
                    }
                }
            }

            @Override
            public void onFailure(Call<ActiveAppointmentBase> call, Throwable t) {
                Toast.makeText(getApplicationContext(),getString(R.string.error_activeapp),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The timestamp is in seconds, hence the *1000. Hours are in the device zone, as AppointmentList
     * keys its slots, so each card finds its appointment.
     */
    private String convertTimestampToHour(long timeStamp){
        // "HH" gives a 24-hour clock, so an appointment at 14:05 is keyed "14:05", not "02:05".
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
        Date result = new Date(timeStamp*1000);
        Log.d("","Appointment hour at: "+hourFormat.format(result));
        return  hourFormat.format(result);
    }

    @Override
    public void lcDayClick(String dateAsNumber) {
        try {
            // Only strings of one or two characters are handled; anything longer is ignored
            // without a change of selection or a request.
            if (dateAsNumber.length()<3){

                selectedDateForCalendar=dateAsNumber;
                prepareDaysRecV();
                listViewCalendarDaysAdapter.notifyDataSetChanged();
                // Takes the first of the shown month at midnight and adds day minus one, so "15"
                // gives the 15th at 00:00.
                DateTime dateTime = lcDateTime.dayOfMonth().withMinimumValue().withTimeAtStartOfDay().plusDays(Integer.parseInt(dateAsNumber)-1);
                // The end is the next local midnight, so the window follows Joda's day length,
                // including 23- or 25-hour days at clock changes.
                startOfSelectedDay = dateTime.getMillis()/1000;

                endOfSelectedDay = dateTime.plusDays(1).getMillis()/1000;

                DateTimeFormatter formatter = getDateTimeFormatter("yyyy-MM-dd HH:mm");
                // New appointments default to 09:00 on the selected day.
                dateForAddApp = dateTime.plusHours(9).toString(formatter);



                DateTimeFormatter dateFormatter = getDateTimeFormatter("dd MMMM yyyy");
                String date= dateTime.toString(dateFormatter);


                DateTimeFormatter dayNameFormatter = getDateTimeFormatter("EEEE");
                String day= dateTime.toString(dayNameFormatter);

                appDateTv.setText(date + "\n"+day);

                getActiveAppointments();
            }
        }catch (Exception e){
            // A day string that does not parse lands here after the selection and grid have
            // already been updated, so the appointments and the date label keep showing the
            // previous day.
            getFirebaseInstance(ListCalendarActivity.this)
                    .logEvent("error_occured_at_lcDayClick",null);
        }

    }


    private void deleteSelectedAppointment(String deleteId) {

        Call<AppointmentDelete> call=prepareRetroFit().deleteSpecificAppointment(getDefaultParams(),deleteId);

        call.enqueue(new Callback<AppointmentDelete>() {
            @Override
            public void onResponse(Call<AppointmentDelete> call, Response<AppointmentDelete> response) {
                AppointmentDelete appDelete=response.body();

                // A null body does nothing; any other body triggers a refetch, and only errorCode
                // 0 also logs the event and shows the server's message.
                if (appDelete != null){

                    if (appDelete.errorCode == 0){
                        getFirebaseInstance(getApplicationContext())
                                .logEvent("appointment_delete",null);
                        Toast.makeText(getApplicationContext(),""+appDelete.message,Toast.LENGTH_SHORT).show();
                    }
                    // The day is refetched even when errorCode is not 0, so the list matches the
                    // server afterwards.
                    getActiveAppointments();
                }
            }

            @Override
            public void onFailure(Call<AppointmentDelete> call, Throwable t) {
                Toast.makeText(getApplicationContext(),getString(R.string.selecteddeleteapp),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void lcAppClick(String deleteId) {

        try {
            // prepareUI creates the builder, so this only builds one if it has been lost; the same
            // builder is reused for every confirmation.
            if (alertDialog ==null){
                alertDialog=new AlertDialog.Builder(ListCalendarActivity.this);
            }

            alertDialog.setMessage(getString(R.string.alert_delete_app));
            alertDialog.setCancelable(true);
            // Each call replaces the message and both buttons, so the confirm button always
            // deletes the id of the last card tapped.
            alertDialog.setPositiveButton(
                    getString(R.string.yes),
                    (dialog, which) -> deleteSelectedAppointment(deleteId)
            );
            alertDialog.setNegativeButton(
                    getString(R.string.no),
                    (dialog, which) -> dialog.cancel()
            );
            alertDialog.create().show();

        }catch (Exception e){
            Log.d("Exception","catched at lcAppClick"+e);
        }

    }
}
