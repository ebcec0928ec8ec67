/*
 * Draws a week of appointments as a grid: each row is one 15-minute slot counted from
 * firstWorkingHour, and its seven buttons are seven consecutive days starting at visibleDateStart.
 * Row 0 also shows the day-header strip from weeklyCalendarDays. Each bind asks appList whether a
 * date and slot are used, tints the button and writes the appointment's getFullNameFirstCharacters
 * text on the first slot of a run. A tap turns the row's position back into a slot time, takes the
 * column's date from the days list filled during binding, reports both with the used flag to
 * DayItemOnClick, and rebinds every row.
 */
package com.zalnorio.android.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Models.Others.Appointment.AppointmentList;
import com.zalnorio.android.Models.Others.Calendar.WeeklyCalendarDays;
import com.zalnorio.android.R;
import com.google.android.material.button.MaterialButton;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class WeeklyCalendarAdapter extends RecyclerView.Adapter<WeeklyCalendarAdapter.ViewHolder> {
    private final Context context;
    private final AppointmentList appList;
    /**
     * Date of the first column; column i shows this date plus i days.
     */
    private final Date visibleDateStart;
    private final DayItemOnClick dayItemOnClick;
    /**
     * Both grow on every bind and are never cleared. Each bind that completes the column loop
     * appends the same seven date keys in column order, and dayClicks reads only days' first seven
     * entries.
     */
    private final ArrayList<String> hours, days;
    private final String firstWorkingHour, lastWorkingHour;
    /**
     * Header labels for row 0; it must hold at most seven entries, since the bind loop indexes the
     * holder's seven-cell arrays by its size.
     */
    final ArrayList<WeeklyCalendarDays> weeklyCalendarDays;
    private final ChangeColorOfDay changeColorOfDay;

    public WeeklyCalendarAdapter(Context context, AppointmentList appList, Date visibleDateStart,
                                 DayItemOnClick dayItemOnClick, String firstWorkingHour, String lastWorkingHour, ArrayList<WeeklyCalendarDays> weeklyCalendarDays, ChangeColorOfDay changeColorOfDay) {
        this.context = context;
        this.appList = appList;
        this.visibleDateStart = visibleDateStart;

        this.dayItemOnClick = dayItemOnClick;
        hours = new ArrayList<>();
        days = new ArrayList<>();

        this.firstWorkingHour = firstWorkingHour;
        this.lastWorkingHour = lastWorkingHour;

        this.weeklyCalendarDays = weeklyCalendarDays;

        this.changeColorOfDay = changeColorOfDay;
    }

    @NonNull
    @Override
    public WeeklyCalendarAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dayview_calendar_items, parent, false);
        return new ViewHolder(view, dayItemOnClick, changeColorOfDay);
    }

    private ColorStateList getColumnColor(boolean colorChange) {
        if (colorChange)
            return ContextCompat.getColorStateList(context, R.color.cblue);
        else
            return ContextCompat.getColorStateList(context, R.color.cwhite);
    }

    /**
     * Only the hour fields are used and minutes are dropped, so 08:30 to 12:00 gives (12 - 8) * 4
     * = 16 slots.
     */
    private int calculateSlotCount(String firstWorkingHour, String lastWorkingHour) {

        int firstHour = BaseActivity.getDateTimeFormatter("HH:mm").parseDateTime(firstWorkingHour).getHourOfDay();
        int lastHour = BaseActivity.getDateTimeFormatter("HH:mm").parseDateTime(lastWorkingHour).getHourOfDay();

        // Four 15-minute slots per hour
        return (lastHour - firstHour) * 4;
    }

    /**
     * Gives the slot time for a row: row 5 from 09:00 is 09:00 plus 75 minutes, printed as 10:15.
     */
    private String getWorkingHours(int position, String firstWorkingHour) {
        DateTime dateTime = BaseActivity.getDateTimeFormatter("HH:mm").parseDateTime(firstWorkingHour);
        dateTime = dateTime.plusMinutes(position * 15);
        return BaseActivity.getDateTimeFormatter("HH:mm").print(dateTime);
    }

    /**
     * Builds the yyyy-MM-dd key used both for appList lookups and for the days list that taps read
     * back.
     */
    public String getDateKey(Date date) {

        DateFormat dateFormat = BaseActivity.getSimpleDateFormatter("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    /**
     * Calendar.add rolls over month and year ends, and a negative value moves the date back.
     */
    public Date addDayToDate(Date dt, int value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        cal.add(Calendar.DATE, value);
        return cal.getTime();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The whole bind is wrapped, so any exception is logged and leaves the row partly bound,
        // possibly still showing a recycled row's text or tint.
        try {

            if (position == 0) {

                holder.daysLinearLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < weeklyCalendarDays.size(); i++) {

                    holder.daysDates[i].setText(weeklyCalendarDays.get(i).weekDay);
                    holder.daysNums[i].setText(weeklyCalendarDays.get(i).dateDay);

                    // The callback gets the number cell first and the weekday cell second, and
                    // decides their colours.
                    changeColorOfDay.changeColorOfDay(holder.daysNums[i], holder.daysDates[i]);
                }
            } else
                holder.daysLinearLayout.setVisibility(View.GONE);

            String hour = getWorkingHours(position, firstWorkingHour);
            hours.add(hour);
            holder.hourTv.setText(hour);

            String visibleDateStr = getDateKey(visibleDateStart);
            // Each column recomputes its date from visibleDateStart, so all rows share the same
            // seven dates.
            for (int i = 0; i < holder.allDays.length; i++) {

                String stringdate = getDateKey(addDayToDate(visibleDateStart, i));
                String appText = "";
                boolean slotUsed = appList.isSlotUsed(stringdate, hour);

                // The tint is set on every bind, used or not, so a recycled button never keeps
                // another slot's colour.
                holder.allDays[i].setBackgroundTintList(getColumnColor(slotUsed));
                days.add(stringdate);

                if (slotUsed) {
                    String fullnameFirstChar = appList.getAppointment(stringdate, hour).getFullNameFirstCharacters();
                    appText = fullnameFirstChar;

                    // Row 0 has no earlier slot, so a used first slot always shows its text.
                    if (position > 0) {

                        String oldHour = getWorkingHours(position - 1, firstWorkingHour);

                        // Show the initials only on the first slot of a continuing appointment
                        if (appList.isSlotUsed(stringdate, oldHour)) {

                            fullnameFirstChar = appList.getAppointment(stringdate, oldHour).getFullNameFirstCharacters();
                            // Runs are judged only by equal text from getFullNameFirstCharacters:
                            // two back-to-back appointments whose names give the same text show it
                            // only on the first slot.
                            if (fullnameFirstChar.equals(appText))
                                appText = "";
                        }
                    }
                    holder.allDays[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                    holder.allDays[i].setText(appText);
                } else {
                    // Free slots are emptied so a recycled button drops old text.
                    holder.allDays[i].setText("");
                }
            }
        } catch (Exception e) {
            Log.d("Exception", "error catched at AppointmentListAdapter" + e);
        }
    }

    @Override
    public int getItemCount() {

        // Four extra rows show one more hour past lastWorkingHour: 09:00 to 17:00 gives 32 + 4 =
        // 36 rows, the last at 17:45.
        return calculateSlotCount(firstWorkingHour, lastWorkingHour) + 4;

    }

    /**
     * Receives the clicked column's date key, the row's slot time in HH:mm and whether appList
     * reports that slot as used.
     */
    public interface DayItemOnClick {
        void dayItemOnClick(String horizontalDate, String hour, boolean slotUsed);
    }

    /**
     * Lets the caller colour each header cell; the bind passes the day-number view as dateDay and
     * the weekday view as weekDay.
     */
    public interface ChangeColorOfDay {
        void changeColorOfDay(TextView dateDay, TextView weekDay);
    }

    /**
     * Not static, because taps need the adapter's days, appList, firstWorkingHour and
     * notifyDataSetChanged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView hourTv;
        final TextView[] daysDates = new TextView[7];
        final TextView[] daysNums = new TextView[7];
        final MaterialButton[] allDays = new MaterialButton[7];
        final DayItemOnClick dayItemOnClick;
        final LinearLayout daysLinearLayout;
        final ChangeColorOfDay changeColorOfDay;

        public ViewHolder(@NonNull View itemView, DayItemOnClick dayItemOnClick, ChangeColorOfDay changeColorOfDay) {
            super(itemView);

            hourTv = itemView.findViewById(R.id.dailyHour);
            daysLinearLayout = itemView.findViewById(R.id.daysLinearLayout);

            this.dayItemOnClick = dayItemOnClick;
            this.changeColorOfDay = changeColorOfDay;

            // Index i in these three arrays is the column for visibleDateStart plus i days,
            // matching the bind loops.
            daysDates[0] = itemView.findViewById(R.id.monDate);
            daysDates[1] = itemView.findViewById(R.id.thuDate);
            daysDates[2] = itemView.findViewById(R.id.wedDate);
            daysDates[3] = itemView.findViewById(R.id.thursDate);
            daysDates[4] = itemView.findViewById(R.id.friDate);
            daysDates[5] = itemView.findViewById(R.id.satDate);
            daysDates[6] = itemView.findViewById(R.id.sunDate);

            daysNums[0] = itemView.findViewById(R.id.monNum);
            daysNums[1] = itemView.findViewById(R.id.thuNum);
            daysNums[2] = itemView.findViewById(R.id.wedNum);
            daysNums[3] = itemView.findViewById(R.id.thursNum);
            daysNums[4] = itemView.findViewById(R.id.friNum);
            daysNums[5] = itemView.findViewById(R.id.satNum);
            daysNums[6] = itemView.findViewById(R.id.sunNum);

            allDays[0] = itemView.findViewById(R.id.mon);
            allDays[1] = itemView.findViewById(R.id.tues);
            allDays[2] = itemView.findViewById(R.id.wed);
            allDays[3] = itemView.findViewById(R.id.thurs);
            allDays[4] = itemView.findViewById(R.id.fri);
            allDays[5] = itemView.findViewById(R.id.sat);
            allDays[6] = itemView.findViewById(R.id.sun);

            // One listener serves all seven buttons; onClick maps the button id to its column
            // index.
            for (MaterialButton materialButton : allDays)
                materialButton.setOnClickListener(this);
        }

        private void dayClicks(int number) {
            // The slot time is recomputed from the holder's current adapter position rather than
            // stored at bind time. A tap before the rows are laid out again has no position and is
            // dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            String time = getWorkingHours(getAdapterPosition(), firstWorkingHour);
            dayItemOnClick.dayItemOnClick(days.get(number), time, appList.isSlotUsed(days.get(number), time));
            // Rebinds every row so the grid shows appList's state after the callback returns.
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View view) {
            // Any id other than the seven day buttons is ignored.
            switch (view.getId()) {
                case R.id.mon:
                    dayClicks(0);
                    break;
                case R.id.tues:
                    dayClicks(1);
                    break;
                case R.id.wed:
                    dayClicks(2);
                    break;
                case R.id.thurs:
                    dayClicks(3);
                    break;
                case R.id.fri:
                    dayClicks(4);
                    break;
                case R.id.sat:
                    dayClicks(5);
                    break;
                case R.id.sun:
                    dayClicks(6);
                    break;
            }
        }
    }
}
