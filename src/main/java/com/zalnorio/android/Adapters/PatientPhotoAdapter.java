/*
 * Shows a patient's photos as a list of images with notes, loading each image from an address
 * built from the photo entry's url and session values held in AppConst. A tap on a photo hands the
 * caller the image view, the note text as shown in the row and the row position.
 */
package com.zalnorio.android.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Helpers.HelperMethods;
import com.zalnorio.android.Models.Response.Patient.PatientPhotosBase;
import com.zalnorio.android.R;

public class PatientPhotoAdapter extends RecyclerView.Adapter<PatientPhotoAdapter.ViewHolder> {
    private final PatientPhotosBase patientPhotoData;
    private final Context context;
    private final PatientImageClick patientImageClick;
    /**
     * Scratch value for the note of the row being bound; it is overwritten on every bind, so it
     * only carries meaning inside one call.
     */
    private String message = "";

    public PatientPhotoAdapter(PatientPhotosBase patientPhotoData, Context context, PatientImageClick patientImageClick) {
        this.patientPhotoData = patientPhotoData;
        this.context = context;
        this.patientImageClick = patientImageClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_photos_item, parent, false);
        return new ViewHolder(view, patientImageClick);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The file's url follows the base address, and the token, partner number and user id from
        // AppConst are joined on with "&" at bind time.
        String imageUrl = AppConst.baseURL + patientPhotoData.files.get(position).url + "&_authToken=" + AppConst.authToken + "&_partnerId=" + AppConst.workplaceNo + "&_userId=" + AppConst.userID;
        HelperMethods.loadIImage(holder.patientPhoto, imageUrl, context);
        // Notes over 11 characters get " ..." after their full text; notes of 11 or fewer are
        // shown as they are.
        if(patientPhotoData.files.get(position).note.length() > 11 ){
            message = patientPhotoData.files.get(position).note + " ...";
        }
        else {
            message = patientPhotoData.files.get(position).note;
        }
        holder.patientImageNote.setText(message);
    }

    @Override
    public int getItemCount() {
        return patientPhotoData.files.size();
    }

    public interface PatientImageClick{
        void patientImageClick(ImageView photo, String note, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView patientPhoto;
        final TextView patientImageNote;
        final PatientImageClick patientImageClick;

        public ViewHolder(@NonNull View itemView, PatientImageClick patientImageClick) {
            super(itemView);

            patientPhoto = itemView.findViewById(R.id.addedPatientPhoto);
            patientImageNote = itemView.findViewById(R.id.patientImageNote);
            this.patientImageClick = patientImageClick;


            patientPhoto.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the label's current text, including any " ..." added during bind, not the
            // note from the data.
            patientImageClick.patientImageClick(patientPhoto, patientImageNote.getText().toString(), getAdapterPosition());
        }
    }
}
