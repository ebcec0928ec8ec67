/*
 * Shows a list of patient treatment records in a RecyclerView, one treathment_info_item row per
 * record, filling the date, note, first tooth and a comma-joined list of type names from each
 * PatientTreatmentData. The type string, fixed for the adapter's life, picks the header labels:
 * "Plan" swaps in the plan strings, and any other value keeps the layout's own headers.
 */
package com.zalnorio.android.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Models.Response.PatientTreatment.PatientTreatmentData;
import com.zalnorio.android.Models.Response.PatientTreatment.PatientTreatmentDataTypes;
import com.zalnorio.android.R;

import java.util.ArrayList;

public class TreathmentInfoAdapter extends RecyclerView.Adapter<TreathmentInfoAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, not copied, and getItemCount reads its size on each
     * call, so any change to the list must be followed by a notify call on this adapter.
     */
    private final ArrayList<PatientTreatmentData> patientTreatmentData;
    private final String type;
    private final Context context;

    public TreathmentInfoAdapter(ArrayList<PatientTreatmentData> patientTreatmentData, String type, Context context) {

        this.patientTreatmentData = patientTreatmentData;
        this.type = type;
        this.context = context;
    }

    @NonNull
    @Override
    public TreathmentInfoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.treathment_info_item, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The match is exact and case-sensitive, and type must not be null or this throws. Because
        // type never changes, every row gets the same headers, so no recycled view is left with
        // headers from a different mode.
        if(type.equals("Plan")){

            holder.tHeader1.setText(context.getString(R.string.planned_treathment));
            holder.tHeader2.setText(context.getString(R.string.plan_note));
            holder.tHeader3.setText(context.getString(R.string.plan_date));
            holder.tHeader4.setText(context.getString(R.string.plan_teeth_no));
        }

        // creation_time is shown as stored, with no date formatting applied.
        holder.pTreathmentDateTv.setText(patientTreatmentData.get(position).creation_time);
        holder.pTreathmentNoteTv.setText(patientTreatmentData.get(position).note);
        // Only the first tooth is shown. A null or empty teeth array throws, which is caught and
        // logged, and the tooth text is emptied so a recycled view shows no other record's tooth.
        try{
            holder.pTreathmentTeethsTv.setText(String.valueOf(patientTreatmentData.get(position).teeth[0]));
        }catch (Exception e){
            holder.pTreathmentTeethsTv.setText("");
            Log.d("TreathmentInfoAdapter",""+e);
        }
        // The types' names are listed with commas between them; an empty list leaves the text
        // empty.
        holder.pTreathmentTypeTv.setText("");
        // Unlike the teeth lookup, this loop is outside the try, so types must not be null.
        for(PatientTreatmentDataTypes treatmentType:patientTreatmentData.get(position).types){
            // The separator is added only once some text exists, so types A and B give "A, B" with
            // no leading comma.
            if (holder.pTreathmentTypeTv.length() > 0) holder.pTreathmentTypeTv.append(", ");
            holder.pTreathmentTypeTv.append(treatmentType.name);
        }
    }

    @Override
    public int getItemCount() {
        return patientTreatmentData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView pTreathmentTypeTv, pTreathmentNoteTv, pTreathmentDateTv, pTreathmentTeethsTv, tHeader1, tHeader2, tHeader3, tHeader4;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            pTreathmentTypeTv = itemView.findViewById(R.id.pTreathmentType);
            pTreathmentNoteTv = itemView.findViewById(R.id.pTreathmentNote);
            pTreathmentDateTv = itemView.findViewById(R.id.pTreathmentDate);
            pTreathmentTeethsTv = itemView.findViewById(R.id.pTreathmentTeeth);
            tHeader1 = itemView.findViewById(R.id.tHeader1);
            tHeader2 = itemView.findViewById(R.id.tHeader2);
            tHeader3 = itemView.findViewById(R.id.tHeader3);
            tHeader4 = itemView.findViewById(R.id.tHeader4);
        }
    }
}
