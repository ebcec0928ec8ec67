/*
 * Draws a month grid in a RecyclerView. Position 0 is a header row of weekday names, and each
 * later position shows one week from the arrays firstWeek to sixthWeek. In each week array, 0
 * marks an empty cell, which correctDayNumber turns into blank text. After a row is filled,
 * onBindViewHolder highlights today and the selected day, but only when currentRangeCount is 0.
 * Tapping a cell sends that cell's displayed text to the LCDayClick listener.
 */
package com.zalnorio.android.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.R;

public class ListViewCalendarDaysAdapter extends RecyclerView.Adapter<ListViewCalendarDaysAdapter.ViewHolder> {

    final Context context;
    /**
     * setRows reads each array at indexes 0 to 6, so each one needs at least seven entries, one
     * per column.
     */
    private final int[] firstWeek, secondWeek, thirdWeek, fourthWeek, fifthWeek, sixthWeek;
    private final String todayAsNumber, selectedDay;
    /**
     * When this is non-zero, neither today nor the selected day is highlighted.
     */
    private final int currentRangeCount;
    private final LCDayClick lcDayClick;

    public ListViewCalendarDaysAdapter(Context context, String todayAsNumber, int currentRangeCount,
                                       String selectedDay, int[] firstWeek, int[] secondWeek,
                                       int[] thirdWeek, int[] fourthWeek, int[] fifthWeek,
                                       int[] sixthWeek, LCDayClick lcDayClick) {
        this.context = context;
        this.todayAsNumber = todayAsNumber;
        this.currentRangeCount = currentRangeCount;
        this.selectedDay = selectedDay;
        this.firstWeek = firstWeek;
        this.secondWeek = secondWeek;
        this.thirdWeek = thirdWeek;
        this.fourthWeek = fourthWeek;
        this.fifthWeek = fifthWeek;
        this.sixthWeek = sixthWeek;
        this.lcDayClick = lcDayClick;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Has room for exactly seven cells. The loop below fills one slot per child of daysLL, so
         * that layout must have at most seven children.
         */
        final TextView[] days = new TextView[7];
        final LinearLayout linearLayout;
        final LCDayClick lcDayClick;

        public ViewHolder(View itemView, LCDayClick lcDayClick) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.daysLL);
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                days[i] = ((TextView) linearLayout.getChildAt(i));
                days[i].setOnClickListener(this);
            }
            this.lcDayClick = lcDayClick;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.p_d0:
                    // The text is sent exactly as shown, so a blank cell reports "" and a header
                    // cell reports a weekday name.
                    lcDayClick.lcDayClick(days[0].getText().toString());
                    break;
                case R.id.p_d1:
                    lcDayClick.lcDayClick(days[1].getText().toString());
                    break;
                case R.id.p_d2:
                    lcDayClick.lcDayClick(days[2].getText().toString());
                    break;
                case R.id.p_d3:
                    lcDayClick.lcDayClick(days[3].getText().toString());
                    break;
                case R.id.p_d4:
                    lcDayClick.lcDayClick(days[4].getText().toString());
                    break;
                case R.id.p_d5:
                    lcDayClick.lcDayClick(days[5].getText().toString());
                    break;
                case R.id.p_d6:
                    lcDayClick.lcDayClick(days[6].getText().toString());
                    break;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.listview_calendar_days, parent, false);
        return new ViewHolder(view, lcDayClick);
    }

    private void setRows(int[] row, TextView[] daysTv) {
        for (int i = 0; i < daysTv.length; i++) {
            // Each value passes through correctDayNumber: a row of {0,0,1,2,3,4,5} shows two blank
            // cells and then 1 to 5.
            daysTv[i].setText(correctDayNumber(row[i]));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (position == 0) {
            for (int i = 0; i < holder.days.length; i++) {
                // Entries 0 to 6 of the days string array fill the header row; the array is
                // fetched again for each cell.
                holder.days[i].setText(context.getResources().getStringArray(R.array.days)[i]);
            }
        } else if (position == 1) {
            setRows(firstWeek, holder.days);
        } else if (position == 2) {
            setRows(secondWeek, holder.days);
        } else if (position == 3) {
            setRows(thirdWeek, holder.days);
        } else if (position == 4) {
            setRows(fourthWeek, holder.days);
        } else if (position == 5) {
            setRows(fifthWeek, holder.days);
        } else if (position == 6) {
            setRows(sixthWeek, holder.days);
        }
        for (int i = 0; i < holder.days.length; i++) {
            // Compared as text: if todayAsNumber is "14", the cell showing 14 gets the gray
            // background and white text.
            if (holder.days[i].getText().toString().equals(todayAsNumber) && currentRangeCount == 0) {
                holder.days[i].setBackgroundResource(R.drawable.ic_rectangle_gray);
                holder.days[i].setTextColor(Color.WHITE);
            }
            // This check runs after the today check, so a day that is both today and selected ends
            // up with the blue background and bold black text. Blank cells are excluded, so an
            // empty selectedDay matches nothing.
            if (holder.days[i].getText().equals(selectedDay) && currentRangeCount == 0 &&
                    !holder.days[i].getText().equals("")) {
                holder.days[i].setBackgroundResource(R.drawable.ic_rectangle_cdayblue);
                holder.days[i].setTypeface(null, Typeface.BOLD);
                holder.days[i].setTextColor(Color.BLACK);
            }
        }
    }

    private String correctDayNumber(int dayNumber) {
        // 0 becomes "", and any other number is shown as is; for example 7 becomes "7".
        return String.valueOf(dayNumber).equals("0") ? "" : String.valueOf(dayNumber);
    }

    @Override
    public int getItemCount() {
        // The sixth week appears only if its first entry is 30 or 31. A count of 7 means the
        // header plus six weeks; otherwise the count is 6, covering the header and firstWeek to
        // fifthWeek, and sixthWeek is never bound.
        return sixthWeek[0] == 31 || sixthWeek[0] == 30 ? 7 : 6;
    }

    public interface LCDayClick {

        void lcDayClick(String day);
    }
}
