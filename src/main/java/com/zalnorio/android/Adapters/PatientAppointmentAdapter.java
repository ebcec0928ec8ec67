/*
 * Shows one row per appointment, with its note and the start and end times of each of its time
 * slots. The caller owns the list and the adapter reads it by position on every bind and count, so
 * changes to it appear once the caller notifies the adapter.
 */
package com.zalnorio.android.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.Models.Response.PatientAppointments.AppointmentAppTime;
import com.zalnorio.android.Models.Response.PatientAppointments.AppointmentsData;
import com.zalnorio.android.R;

import java.util.ArrayList;

public class PatientAppointmentAdapter extends RecyclerView.Adapter<PatientAppointmentAdapter.ViewHolder> {

    /**
     * Its size bounds every position passed to bind, as getItemCount returns it directly.
     */
    final ArrayList<AppointmentsData> appointmentsData;
    final Context context;

    public PatientAppointmentAdapter(ArrayList<AppointmentsData> appointmentsData, Context context) {
        this.appointmentsData = appointmentsData;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_info_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Each time slot takes one line in both date views, so several slots are all shown; with
     * none, the date views are left empty.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.pAppointmentNote.setText(appointmentsData.get(position).note);
        // Cleared first because the loop below only appends, and a recycled holder would otherwise
        // keep the previous appointment's lines.
        holder.pAppointmentStartDate.setText("");
        holder.pAppointmentEndDate.setText("");
        for (AppointmentAppTime aTime : appointmentsData.get(position).appTime){
            // A newline goes in only once the start view already holds text, so the first slot has
            // none before it; with two slots each view ends up as two lines joined by one newline.
            // Both views get their newline together, so each line in the start view lines up with
            // the same slot's line in the end view.
            if (holder.pAppointmentStartDate.length() > 0) {
                holder.pAppointmentStartDate.append("\n");
                holder.pAppointmentEndDate.append("\n");
            }
            // The pattern gives a two-digit day, the full month name, a four-digit year and
            // 24-hour time.
            holder.pAppointmentStartDate.append(BaseActivity.convertTimeStampToRealTime(aTime.startTime, "dd MMMM yyyy HH:mm"));
            holder.pAppointmentEndDate.append(BaseActivity.convertTimeStampToRealTime(aTime.endTime, "dd MMMM yyyy HH:mm"));
        }

    }

    @Override
    public int getItemCount() {
        return appointmentsData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView pAppointmentStartDate;
        final TextView pAppointmentEndDate;
        final TextView pAppointmentNote;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            pAppointmentStartDate = itemView.findViewById(R.id.pAppointmentStartDate);
            pAppointmentEndDate = itemView.findViewById(R.id.pAppointmentEndDate);
            pAppointmentNote = itemView.findViewById(R.id.pAppointmentNote);

        }

    }
}
