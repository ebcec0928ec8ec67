/*
 * Books an appointment: the user picks a patient through live search, a doctor, an appointment
 * type, a day and start and end times on a quarter-hour grid, then sends it to the server.
 * onCreate reads an intent extra to choose where the initial date and working-hour bounds come
 * from, wires the step buttons and pickers, and starts a request chain: doctor list, then
 * appointment types, then dropdown prefilling. On submit, checkUserInput gates the flow,
 * convertSelectedDateToTimeStamp turns the chosen day and times into epoch seconds, and
 * createNewAppointment posts them. Listeners and callbacks share state through fields such as the
 * chosen patient, the doctor id and the date string.
 */
package com.zalnorio.android.Core.Patient;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Core.Calendars.ListCalendarActivity;
import com.zalnorio.android.Helpers.UIDetails;
import com.zalnorio.android.Models.Request.Appointment.Appointment;
import com.zalnorio.android.Models.Response.Appointment.AppointmentBase;
import com.zalnorio.android.Models.Response.Appointment.AppointmentData;
import com.zalnorio.android.Models.Response.Doctors.DoctorBase;
import com.zalnorio.android.Models.Response.Doctors.DoctorData;
import com.zalnorio.android.Models.Response.Patient.PatientDetail;
import com.zalnorio.android.Models.Response.Patient.PatientList;
import com.zalnorio.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAppointmentActivity extends BaseActivity implements UIDetails
{
    // UI Elements
    AutoCompleteTextView patientNameACtv;
    AutoCompleteTextView appointmentTypeAutoCtv;
    AutoCompleteTextView doctorsACtv;
    private TextView startDateTv, endDateTv;
    private EditText noteEdt, selectAppointmentDateEdt;

    private BottomNavigationView bottomNavigationView;

    // Date Types
    private DateTime appStartDate = new DateTime(), appEndDate = new DateTime(), firstWorkingHoursDate = new DateTime(), lastWorkingHoursDate = new DateTime();
    /**
     * Epoch seconds for start and end, set only by convertSelectedDateToTimeStamp and read by
     * createNewAppointment.
     */
    private Long appointmentTimeStamptStartLong, appointmentTimeStamptEndLong;

    // DropDown Menu Adapters
    private ArrayAdapter<DoctorData> doctorArrAdapter;
    private ArrayAdapter<PatientDetail> patientsArrAdapter;

    // Helper Strings
    private DoctorData selectedDoctorData;
    /**
     * An empty string means no doctor is chosen, and checkUserInput rejects it.
     */
    private String selectedDoctorId = "";
    /**
     * Day in day-month-year form, set from the calendar extras or the date picker and combined
     * with the start time on submit.
     */
    private String selectedDateStr = "";
    /**
     * Doctor id from the weekly calendar. It stays null on the other entry paths, so no doctor is
     * preselected there.
     */
    private String selectedDoctorFromWeeklyCalendar;

    // Helper Class
    private PatientDetail selectedPatient = null;

    // Helper List
    private final ArrayList<String> appointmentTypesArrList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.activity_add_appointment);

        startDateTv = findViewById(R.id.startDate);
        endDateTv = findViewById(R.id.endDate);
        MaterialButton increaseStartBtn = findViewById(R.id.btnIncreaseStart);
        MaterialButton decreaseStartBtn = findViewById(R.id.btnDecreaseStart);
        MaterialButton increaseEndBtn = findViewById(R.id.btnIncreaseEnd);
        MaterialButton decreaseEndBtn = findViewById(R.id.btnDecreaseEnd);
        bottomNavigationView = findViewById(R.id.bottomNavigationBarPatient);
        selectAppointmentDateEdt = findViewById(R.id.appointmentDateEditText);
        MaterialButton createAppointmentBtn = findViewById(R.id.createAppointment);
        noteEdt = findViewById(R.id.extraEditText);
        patientNameACtv = findViewById(R.id.patientNameEditText);
        appointmentTypeAutoCtv = findViewById(R.id.appointmentAutoComplete);
        doctorsACtv = findViewById(R.id.doctorAutoCompleteTextView);

        // "true" means the caller is the detailed patient info screen, "fromListCalendar" means
        // the list calendar, and anything else, including a missing extra, means the weekly
        // calendar. Replacing null with "no" lets equals be called safely.
        String state = getIntent().getStringExtra("isItComingFromDetailedPatientInfo");

        if(state == null)
        {
            state = "no";
        }

        // This runs before the listeners below are attached, so text set here does not trigger the
        // patient TextWatcher.
        if (state.equals("true"))
        {
            gettingInfoFromDetailedPatientInfo();
        } else if (state.equals("fromListCalendar"))
        {
            getSelectedAppTimeFromListViewCalendar();
        }else
        {
            getSelectedAppTimeFromWeeklyCalendar();
        }

        // Suggestions can appear after a single typed character.
        patientNameACtv.setThreshold(1);

        // The start moves up only while it is before the last working hour. If it passes the end,
        // the end jumps 30 minutes. Example: start 09:45, end 10:00 → start 10:00 (end unchanged)
        // → start 10:15, which is past 10:00, so end becomes 10:30.
        increaseStartBtn.setOnClickListener(view -> {
            if (appStartDate.getMillis() < lastWorkingHoursDate.getMillis())
            {
                appStartDate = appStartDate.plusMinutes(15);
                startDateTv.setText(getDateTimeFormatter("HH:mm").print(appStartDate));
            }
            if (appStartDate.getMillis() > appEndDate.getMillis())
            {
                appEndDate = appEndDate.plusMinutes(30);
                endDateTv.setText(getDateTimeFormatter("HH:mm").print(appEndDate));
            }
        });

        // The start is lowered only while it is at or after the first working hour, and the end
        // time is not touched here.
        decreaseStartBtn.setOnClickListener(view ->
        {
            if (appStartDate.getMillis() >= firstWorkingHoursDate.getMillis())
            {
                appStartDate = appStartDate.minusMinutes(15);
                startDateTv.setText(getDateTimeFormatter("HH:mm").print(appStartDate));
            }
        });

        // The end can only be raised while it is before the last working hour.
        increaseEndBtn.setOnClickListener(view ->
        {
            if (appEndDate.getMillis() < lastWorkingHoursDate.getMillis())
            {
                appEndDate = appEndDate.plusMinutes(15);
                endDateTv.setText(getDateTimeFormatter("HH:mm").print(appEndDate));
            }
        });

        // The end is lowered only while it is after the start. If that makes it equal to the
        // start, it is pushed back up. Example: start 09:00, end 09:15 → 09:00 equals the start →
        // back to 09:15, so the end stays after the start.
        decreaseEndBtn.setOnClickListener(view ->
        {
            if (appEndDate.getMillis() > appStartDate.getMillis())
            {
                appEndDate = appEndDate.minusMinutes(15);
                endDateTv.setText(getDateTimeFormatter("HH:mm").print(appEndDate));
            }

            if (appEndDate.getMillis() == appStartDate.getMillis())
            {
                appEndDate = appEndDate.plusMinutes(15);
                endDateTv.setText(getDateTimeFormatter("HH:mm").print(appEndDate));
            }
        });

        patientNameACtv.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            // Any edit drops the chosen patient, so typed text alone never counts; a suggestion
            // must be tapped again.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                selectedPatient = null;
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Every edit sends a new search request.
                searchPatient();
            }
        });

        // The date picker opens whenever the field gains focus, not on a click while it is already
        // focused.
        selectAppointmentDateEdt.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (hasFocus)
            {
                showDateTimePicker();
            }
        });

        createAppointmentBtn.setOnClickListener(view -> {
            // The order matters: createNewAppointment reads the timestamps that
            // convertSelectedDateToTimeStamp sets just before it.
            if(checkUserInput())
            {
                convertSelectedDateToTimeStamp();
                createNewAppointment();
            }
        });

        doctorsACtv.setOnItemClickListener((parent, view, position, id) ->
        {
            Object item = parent.getItemAtPosition(position);
            // Both values are cleared first, so picking an item that is not a DoctorData leaves no
            // earlier choice behind.
            selectedDoctorData = null;
            selectedDoctorId = "";
            if (item instanceof DoctorData)
            {
                selectedDoctorData = (DoctorData) item;
                selectedDoctorId = selectedDoctorData.id;
            }
        });

        patientNameACtv.setOnItemClickListener((parent, view, position, id) ->
        {
            Object item = parent.getItemAtPosition(position);
            // Cleared first so that only a real PatientDetail from the suggestions counts as
            // chosen.
            selectedPatient = null;

            if (item instanceof PatientDetail)
            {
                selectedPatient = (PatientDetail) item;
            }
        });

        prepareCustomActionBar();
        prepareBottomNavigation();
        // Starts the chain in which the doctor list leads to the appointment types and then to
        // dropdown prefilling.
        getLoggedDoctorList();
    }

    /**
     * All three inputs use the "yyyy-MM-dd HH:mm" pattern. The end defaults to the start plus 15
     * minutes, so a start of 14:00 shows 14:00 and 14:15, and the date field shows only the day.
     */
    private void setupDates(String firstHour, String lastHour, String startDate)
    {
        firstWorkingHoursDate = getDateTimeFormatter("yyyy-MM-dd HH:mm").parseDateTime(firstHour);
        lastWorkingHoursDate = getDateTimeFormatter("yyyy-MM-dd HH:mm").parseDateTime(lastHour);
        appStartDate = getDateTimeFormatter("yyyy-MM-dd HH:mm").parseDateTime(startDate);
        appEndDate = appStartDate.plusMinutes(15);
        selectAppointmentDateEdt.setText(getDateTimeFormatter("dd-MM-yyyy").print(appStartDate));
        startDateTv.setText(getDateTimeFormatter("HH:mm").print(appStartDate));
        endDateTv.setText(getDateTimeFormatter("HH:mm").print(appStartDate.plusMinutes(15)));
    }

    /**
     * The day comes from the start extra, and the bounds span that whole day from 00:00 to 23:45.
     */
    private void getSelectedAppTimeFromListViewCalendar()
    {
        String start = getIntent().getStringExtra("appStartDate");

        appStartDate = getDateTimeFormatter("yyyy-MM-dd HH:mm").parseDateTime(start);
        selectedDateStr = appStartDate.toString("dd-MM-yyyy");

        String first = appStartDate.toString("yyyy-MM-dd") + " 00:00";
        String last = appStartDate.toString("yyyy-MM-dd") + " 23:45";

        selectAppointmentDateEdt.setText(getDateTimeFormatter("dd-MM-yyyy").print(appStartDate));
        setupDates(first, last, start);
    }
    /**
     * Every value comes from extras, including the working-hour bounds and the already formatted
     * selected date.
     */
    private void getSelectedAppTimeFromWeeklyCalendar()
    {
        Intent intent = getIntent();
        String start = intent.getStringExtra("appStartDate");
        String first = intent.getStringExtra("firstWorkHour");
        String last = intent.getStringExtra("lastWorkHour");
        selectedDoctorFromWeeklyCalendar = intent.getStringExtra("selectedDoctor");
        selectedDateStr = intent.getStringExtra("selectedDate");

        setupDates(first, last, start);
    }

    /**
     * Checks run in order (patient, date field, doctor). The first failure shows a short toast and
     * returns false. The note and appointment type are not checked.
     */
    private boolean checkUserInput()
    {
        if(selectedPatient == null)
        {
            Toast.makeText(getApplicationContext(), "Randevu oluşturabilmek için lütfen hasta seçiniz.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(inputValidator.checkInputEmptiness(selectAppointmentDateEdt))
        {
            Toast.makeText(getApplicationContext(), "Randevu oluşturabilmek için lütfen gün belirleyiniz.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(selectedDoctorId.equals(""))
        {
            Toast.makeText(getApplicationContext(), "Randevu oluşturabilmek için lütfen bir doktor seçiniz.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
    /**
     * Fills the patient name from an extra and takes the date from the same start extra as the
     * list calendar path. Any exception, such as a start value that does not match the pattern, is
     * only logged.
     */
    private void gettingInfoFromDetailedPatientInfo()
    {
        try
        {
            patientNameACtv.setText(getIntent().getStringExtra("patientInfoAddAppointment"));

            // Use the start date passed in the intent as the default date.
            getSelectedAppTimeFromListViewCalendar();

            // The name was set before the TextWatcher existed, so this explicit call loads the
            // suggestions. selectedPatient stays null until one is tapped.
            if(!patientNameACtv.getText().toString().trim().isEmpty())
            {
                searchPatient();
            }

        }catch (Exception e)
        {
            Log.d("GettingInfo", ""+e);
        }
    }

    @Override
    public void prepareCustomActionBar()
    {
    }

    /**
     * Highlights the calendar tab and hands the view to the base class click helper.
     */
    @Override
    public void prepareBottomNavigation()
    {
        bottomNavigationView.setSelectedItemId(R.id.calendar);
        bottomNavigationBarOnClick(bottomNavigationView, this, R.id.cache_measures);
    }

    // region API REQUESTS

    private void searchPatient()
    {
        // Sends the trimmed search text along with fixed paging and sort arguments. A body
        // replaces the dropdown with a new adapter, and a failure is ignored.
        prepareRetroFit().getPatientList(getDefaultParams(),
                "0",
                "25",
                patientNameACtv.getText().toString().trim(),
                3,
                "asc")
                .enqueue(new Callback<PatientList>()
                {
                    @Override
                    public void onResponse(@NonNull Call<PatientList> call, @NonNull Response<PatientList> response)
                    {
                        PatientList root = response.body();

                        if(root != null)
                        {
                            patientsArrAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, root.getPatientDetailedData());
                            patientNameACtv.setAdapter(patientsArrAdapter);
                            patientsArrAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<PatientList> call, @NonNull Throwable t)
                    {

                    }
                });
    }
    /**
     * Only a successful response leads on to getAppointmentType. Without the doctor list, the
     * appointment types and preselection are never loaded.
     */
    private void getLoggedDoctorList()
    {
        prepareRetroFit().getDoctorList(getDefaultParams()).enqueue(new Callback<DoctorBase>()
        {
            @Override
            public void onResponse(@NonNull Call<DoctorBase> call, @NonNull Response<DoctorBase> response)
            {
                DoctorBase root = response.body();

                if(root == null || !root.success)
                {
                    return;
                }

                try
                {
                    // The exception handler covers building the adapter and starting the next
                    // request, and it shows the exception text in a toast.
                    doctorArrAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, root.data);
                    doctorsACtv.setAdapter(doctorArrAdapter);
                    doctorArrAdapter.notifyDataSetChanged();
                    getAppointmentType();
                }catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<DoctorBase> call, @NonNull Throwable t)
            {
                Log.d("OnFailure", "createNewAppointment", t);
                Toast.makeText(getApplicationContext(), "Kayıtlı doktor listesi hazırlanırken bir hata oluştu, lütfen daha sonra tekrar deneyiniz.", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * The chosen day is parsed at midnight, and the start's hour and minute are then added.
     * Example: start 09:30, end 10:00 on a newly picked day → start becomes that day at 09:30 and
     * end is 30 minutes later.
     */
    private void convertSelectedDateToTimeStamp()
    {
        try
        {
            DateTime selectedDate = getDateTimeFormatter("dd-MM-yyyy").parseDateTime(selectedDateStr);

            // The two values are equal only when the start already is midnight of the chosen day.
            // In that case the start and end are kept as they are.
            if (appStartDate.getMillis() != selectedDate.getMillis())
            {
                selectedDate = selectedDate.plusHours(appStartDate.getHourOfDay()).plusMinutes(appStartDate.getMinuteOfHour());
                // The end moves to the new start plus the end-minus-start gap, which may run past
                // midnight.
                appEndDate = selectedDate.plus(appEndDate.getMillis() - appStartDate.getMillis());
            }

            // Milliseconds are divided by 1000 because the request takes seconds.
            appointmentTimeStamptStartLong = selectedDate.getMillis() / 1000;
            appointmentTimeStamptEndLong = appEndDate.getMillis() / 1000;
        }catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "Randevu tarihi belirlenirken hata oluştu lütfen randevu tarihini ve saatini tekrar seçiniz.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The picker opens on today's date. monthOfYear is zero-based, so index 2 is stored as month
     * 3, and the day and month are not zero-padded.
     */
    private void showDateTimePicker()
    {
        // Get Current Date
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            selectedDateStr = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            selectAppointmentDateEdt.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }
    /**
     * Each returned value is appended to the shared type list before the dropdowns are filled. A
     * network failure closes the screen.
     */
    private void getAppointmentType()
    {
        prepareRetroFit().getAppointmentType(getDefaultParams()).enqueue(new Callback<AppointmentBase>()
        {
            @Override
            public void onResponse(@NonNull Call<AppointmentBase> call, @NonNull Response<AppointmentBase> response)
            {
                AppointmentBase root = response.body();

                if(root == null || !root.success)
                {
                    return;
                }

                for(AppointmentData item : root.data)
                {
                    appointmentTypesArrList.add(item.value);
                }

                prepareDropDownMenus();
            }

            @Override
            public void onFailure(@NonNull Call<AppointmentBase> call, @NonNull Throwable t)
            {
                finish();
                Toast.makeText(getApplicationContext(), "Randevu türü alınırken bir hata oluştu, lütfen daha sonra tekrar deneyiniz.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void prepareDropDownMenus()
    {
        // Sets the doctor whose id matches the weekly calendar's choice. Passing false to setText
        // fills the field without filtering the dropdown. When the id is null, nothing matches.
        for (int i = 0; i < doctorArrAdapter.getCount(); i++)
        {
            if (doctorArrAdapter.getItem(i).id.equals(selectedDoctorFromWeeklyCalendar))
            {
                doctorsACtv.setText(doctorArrAdapter.getItem(i).toString(), false);
                selectedDoctorId = doctorArrAdapter.getItem(i).id;
            }
        }

        // The first type becomes the default, and with no types the field stays empty.
        ArrayAdapter<String> appointmentTypesAdapter = new ArrayAdapter<>(this, R.layout.db_dropdownmenu_items, appointmentTypesArrList);
        // The first type becomes the default; with no types the field stays empty.
        if (!appointmentTypesAdapter.isEmpty())
            appointmentTypeAutoCtv.setText(appointmentTypesAdapter.getItem(0), false);
        appointmentTypeAutoCtv.setAdapter(appointmentTypesAdapter);
    }

    private void createNewAppointment()
    {
        // Sends the doctor id, the patient id, the trimmed note, both timestamps as strings and
        // the typed appointment type.
        prepareRetroFit().createAppointment(getDefaultParams(),
                selectedDoctorId,
                selectedPatient.getId(),
                noteEdt.getText().toString().trim(),
                Long.toString(appointmentTimeStamptStartLong),
                Long.toString(appointmentTimeStamptEndLong),
                appointmentTypeAutoCtv.getText().toString().trim()).enqueue(new Callback<Appointment>()
        {
            @Override
            public void onResponse(@NonNull Call<Appointment> call, @NonNull Response<Appointment> response)
            {
                Appointment root = response.body();

                // Only suc equal to 1 counts as success. Any other value, or a missing body, does
                // nothing.
                if(root == null || root.suc != 1)
                {
                    return;
                }

                getFirebaseInstance(getApplicationContext()).logEvent("appointment_create", null);
                Toast.makeText(getApplicationContext(), "Randevu başarı ile oluşturuldu.", Toast.LENGTH_SHORT).show();
                // After success, the analytics event is logged, a toast is shown and the list
                // calendar opens.
                startActivity(new Intent(getApplicationContext(), ListCalendarActivity.class));
            }

            @Override
            public void onFailure(@NonNull Call<Appointment> call, @NonNull Throwable t)
            {
                // Recreating rebuilds the screen from the same intent, so the typed input and
                // chosen patient are lost.
                recreate();
                Log.d("OnFailure", "createNewAppointment", t);
                Toast.makeText(getApplicationContext(), "Randevu oluşturulurken bir hata oluştu, lütfen daha sonra tekrar deneyiniz.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // endregion
}
