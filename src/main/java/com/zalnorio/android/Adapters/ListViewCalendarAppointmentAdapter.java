/*
 * Renders appointment cards for a calendar list and reports taps on each card's delete button.
 * Rows are found through two parallel lists: appIds and selectedHour are read at the same position
 * and passed together to appList.getAppointment to get the ActiveAppointmentResult for that row.
 * appCount alone sets how many rows exist. On a delete tap the holder looks up the same
 * appointment again and hands its appId to the LCAppClick listener.
 */
package com.zalnorio.android.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorio.android.Helpers.HelperMethods;
import com.zalnorio.android.Models.Others.Appointment.AppointmentList;
import com.zalnorio.android.Models.Response.Appointment.ActiveAppointmentResult;
import com.zalnorio.android.R;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class ListViewCalendarAppointmentAdapter extends RecyclerView.Adapter<ListViewCalendarAppointmentAdapter.ViewHolder> {

    /**
     * Used as the row count instead of the size of appIds. A position past the end of appIds or
     * selectedHour makes the lookup throw, and the catch in onBindViewHolder logs it and leaves
     * that row unfilled.
     */
    private final int appCount;
    private final AppointmentList appList;
    private final ArrayList<String> selectedHour;
    private final LCAppClick lcAppClick;
    private final Context context;
    /**
     * Appended to each patient image address before the image is loaded.
     */
    private final String loggedUserPath;
    private final ArrayList<String> appIds;

    public ListViewCalendarAppointmentAdapter(Context context, int appCount, AppointmentList appList, ArrayList<String> selectedHour, LCAppClick lcAppClick, String loggedUserPath,ArrayList<String> appIds) {

        this.context = context;
        this.appCount = appCount;
        this.appList = appList;
        this.selectedHour = selectedHour;
        this.lcAppClick = lcAppClick;
        this.loggedUserPath = loggedUserPath;
        this.appIds = appIds;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.listview_calendar_appitem,parent,false);
        return new ViewHolder(view,lcAppClick);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Any exception while binding, such as a failed lookup or a null appointment, is logged
        // and swallowed. The row then keeps whatever its views showed before.
        try {
            Log.d("","Appointment exist at: "+appIds.get(position));
            ActiveAppointmentResult appointment = appList.getAppointment(appIds.get(position),selectedHour.get(position));
            // Each label is a localized string, then ": ", then the value; concatenation prints a
            // null value as "null".
            holder.lcpName.setText(context.getString(R.string.patient_name)+": "+appointment.getFullName());
            holder.lcpDrName.setText(context.getString(R.string.doctor)+": "+appointment.drName);
            holder.lcpGSM.setText(context.getString(R.string.gsm)+": "+appointment.gsm);
            holder.lcpAppType.setText(context.getString(R.string.app_type)+": "+appointment.appType);
            holder.lcpAppDate.setText(context.getString(R.string.app_date)+": "+appointment.getAppDate());
            holder.lcDeleteApp.setText(context.getString(R.string.delete_app));
            // Notes longer than 20 characters are cut to their first 20 and marked with " ...".
            // For example, a 35-character note shows 20 characters plus the marker. A null note
            // shows as empty.
            if(appointment.note != null && appointment.note.length() > 20){
                holder.lcpNote.setText(context.getString(R.string.app_note)+": "+
                        appointment.note.substring(0,20)+" ...");
            }else {
                holder.lcpNote.setText(context.getString(R.string.app_note)+": "+(appointment.note == null ? "" : appointment.note));
            }
            // The image source is the patient image string followed by loggedUserPath, and
            // HelperMethods.loadIImage loads it into the photo view.
            HelperMethods.loadIImage(holder.lcpPhoto,
                    appointment.getPatientImage()+loggedUserPath, context);
        }catch (Exception e){Log.d("Exception","catched at ListViewCalendarAppointmentAdapter"+e);}

    }

    @Override
    public int getItemCount() {
        return appCount;
    }

    /**
     * Declared non-static so that a click can reach the adapter's appList, appIds and
     * selectedHour.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView lcpName, lcpDrName, lcpGSM, lcpAppType, lcpAppDate, lcpNote;
        final ImageView lcpPhoto;
        final MaterialButton lcDeleteApp;
        final LCAppClick lcAppClick;
        final LinearLayout listViewCalendarLl;

        public ViewHolder(View itemView,LCAppClick lcAppClick) {
            super(itemView);
            lcpName = itemView.findViewById(R.id.lc_app_pName);
            lcpDrName = itemView.findViewById(R.id.lc_app_pDName);
            lcpGSM = itemView.findViewById(R.id.lc_app_pGSM);
            lcpAppType = itemView.findViewById(R.id.lc_app_type);
            lcpAppDate = itemView.findViewById(R.id.lc_app_time);
            lcpNote = itemView.findViewById(R.id.lcpNote);
            lcpPhoto = itemView.findViewById(R.id.lc_app_pPhoto);
            lcDeleteApp = itemView.findViewById(R.id.lc_deleteApp);
            listViewCalendarLl = itemView.findViewById(R.id.list_view_calendar_ll);
            this.lcAppClick = lcAppClick;
            // Only the delete button gets a listener; taps elsewhere on the card are not handled
            // here.
            lcDeleteApp.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // getAdapterPosition gives the row's position at the moment of the click, and the
                // appointment is looked up again rather than cached. Any failure, including a
                // position of NO_POSITION (-1) while the row is being removed, is logged and the
                // tap is ignored.
                lcAppClick.lcAppClick(
                        appList.getAppointment(
                                appIds.get(getAdapterPosition()),
                                selectedHour.get(getAdapterPosition())
                        ).appId
                );
            }catch (Exception e){Log.d("","error catched at lcAppClick "+e);}

        }
    }

    public interface LCAppClick{

        void lcAppClick(String appId);
    }
}
