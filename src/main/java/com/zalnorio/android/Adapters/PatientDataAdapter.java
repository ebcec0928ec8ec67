/*
 * Binds a patient list to rows showing each patient's name, phone number and photo, and routes
 * taps on parts of a row to four caller-supplied callbacks. The adapter passes the callbacks to
 * every holder it creates; each holder registers itself as click listener on five views and maps
 * the tapped view's id to one callback, passing the row's adapter position. The list belongs to
 * the caller and is read by position on each bind and count.
 */
package com.zalnorio.android.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Helpers.HelperMethods;
import com.zalnorio.android.Models.Others.Patient.PatientForRecycle;
import com.zalnorio.android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class PatientDataAdapter extends RecyclerView.Adapter<PatientDataAdapter.ViewHolder> {
    final ArrayList<PatientForRecycle> patientData;
    final Context context;
    private final OnPatientItemClick onPatientItemClick;
    private final CopyPatientNumber copyPatientNumber;
    private final CallPatient callPatient;
    private final AddPatientImage addPatientImage;

    /**
     * Callbacks are stored as given and holders call them without a null check, so a null callback
     * throws only when its view is tapped.
     */
    public PatientDataAdapter(ArrayList<PatientForRecycle> patientData, OnPatientItemClick onPatientItemClick, CallPatient callPatient, CopyPatientNumber copyPatientNumber, AddPatientImage addPatientImage,  Context context) {
        this.patientData = patientData;
        this.onPatientItemClick = onPatientItemClick;
        this.callPatient = callPatient;
        this.copyPatientNumber = copyPatientNumber;
        this.context = context;
        this.addPatientImage = addPatientImage;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_info_item, parent, false);
        return new ViewHolder(view, onPatientItemClick, copyPatientNumber, callPatient, addPatientImage);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Any exception in these steps is logged and swallowed, and the steps after the failing
        // one are skipped, so such a row can keep the name, number or image from the holder's
        // earlier use.
        try{
            // patientPhoto was itself found by this id, and findViewById on a view returns that
            // view when its own id matches, so this is the holder's photo view.
            ImageView view = holder.patientPhoto.findViewById(R.id.patientImageView);
            holder.patientFullName.setText(patientData.get(position).getpFullName());
            holder.patientGSM.setText(patientData.get(position).getpGSM());
            // Loads the patient's imageUrl into the photo view through the shared helper, using
            // the adapter's context.
            HelperMethods.loadIImage(view, patientData.get(position).imageUrl, context);
        }
            catch (Exception e){
                Log.d("Exception", "catched at PatientDataAdapter " + e);
            }
    }

    @Override
    public int getItemCount() {
        return patientData.size();
    }

    public interface OnPatientItemClick{
        void onPatientItemClick(int position);
    }
    public interface AddPatientImage{
        void addPatientImage(int position);
    }


    public interface CallPatient{
        void callPatient(int position);
    }
    public interface CopyPatientNumber{
        void copyPatientNumber(int position);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView patientFullName;
        final TextView patientGSM;
        final OnPatientItemClick onPatientItemClick;
        final CopyPatientNumber copyPatientNumber;
        final CallPatient callPatient;
        final AddPatientImage addPatientImage;
        final ImageView patientPhoto;
        final FloatingActionButton floatingBtnAddPhoto;
        final LinearLayout cardLayoutForPatient;
        final RelativeLayout patientImageRL;
        final ImageView patientPhoneIcon;

        public ViewHolder(@NonNull View itemView, OnPatientItemClick onPatientItemClick, CopyPatientNumber copyPatientNumber, CallPatient callPatient, AddPatientImage addPatientImage) {
            super(itemView);
            this.onPatientItemClick = onPatientItemClick;
            this.callPatient = callPatient;
            this.copyPatientNumber = copyPatientNumber;
            this.addPatientImage = addPatientImage;
            patientFullName = itemView.findViewById(R.id.patientFullName);
            floatingBtnAddPhoto = itemView.findViewById(R.id.floatingBtnAddPhoto);
            patientGSM = itemView.findViewById(R.id.patientGSM);
            patientPhoto = itemView.findViewById(R.id.patientImageView);
            cardLayoutForPatient = itemView.findViewById(R.id.cardLayoutForPatient);
            patientImageRL = itemView.findViewById(R.id.patientImageRL);
            patientPhoneIcon = itemView.findViewById(R.id.patientPhoneIcon);

            // Five views share this holder as listener, and onClick tells them apart by id.
            floatingBtnAddPhoto.setOnClickListener(this);
            patientImageRL.setOnClickListener(this);
            cardLayoutForPatient.setOnClickListener(this);
            patientPhoneIcon.setOnClickListener(this);
            patientGSM.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The add-photo button and the image area both go to addPatientImage; the card goes to
            // onPatientItemClick, the phone icon to callPatient and the number text to
            // copyPatientNumber. getAdapterPosition gives RecyclerView.NO_POSITION (-1) when the
            // row's position is not known at tap time, and that value is passed on unchanged.
            switch (v.getId()){
                case R.id.floatingBtnAddPhoto:
                case R.id.patientImageRL:
                    addPatientImage.addPatientImage(getAdapterPosition());
                    break;
                case R.id.cardLayoutForPatient:
                    onPatientItemClick.onPatientItemClick(getAdapterPosition());
                    break;
                case R.id.patientPhoneIcon:
                    callPatient.callPatient(getAdapterPosition());
                    break;
                case R.id.patientGSM:
                    copyPatientNumber.copyPatientNumber(getAdapterPosition());
                    break;
            }
        }
    }
}
