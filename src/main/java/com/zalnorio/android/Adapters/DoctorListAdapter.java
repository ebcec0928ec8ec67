/*
 * Lists doctors from an ArrayList owned by the caller, one row each with the full name and GSM
 * number. Rows are read from the list at bind time, so the caller must notify the adapter before
 * changes to the list appear.
 */
package com.zalnorio.android.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Models.Others.Doctor.DoctorList;
import com.zalnorio.android.R;

import java.util.ArrayList;

public class DoctorListAdapter extends RecyclerView.Adapter<DoctorListAdapter.ViewHolder> {

    private final ArrayList<DoctorList> doctorList;

    public DoctorListAdapter(ArrayList<DoctorList> doctorList) {
        this.doctorList = doctorList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView doctorFullNameTv, doctorGSMTv;

        public ViewHolder(View itemView) {
            super(itemView);
            doctorFullNameTv = itemView.findViewById(R.id.doctorFullName);
            doctorGSMTv = itemView.findViewById(R.id.doctorGSM);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.doctor_info_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Name and surname are joined by one space, and string concatenation prints a null part as
        // "null": a name of "Ada" with a null surname shows "Ada null".
        String fullName = doctorList.get(position).name + " " + doctorList.get(position).surname;
        holder.doctorFullNameTv.setText(fullName);
        holder.doctorGSMTv.setText(doctorList.get(position).gsm);
    }

    @Override
    public int getItemCount() {
        // Returns the current size of the shared list, so adding or removing doctors changes the
        // count directly.
        return doctorList.size();
    }
}
