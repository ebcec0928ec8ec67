/*
 * Indexes appointments by a key and a time string so callers can look up one, or test whether a
 * slot is taken. add fills a nested map that getAppointment and isSlotUsed read, and clearObject
 * empties it.
 */
package com.zalnorio.android.Models.Others.Appointment;

import com.zalnorio.android.Models.Response.Appointment.ActiveAppointmentResult;

import java.util.HashMap;

public class AppointmentList {

    public AppointmentList() {
        dates = new HashMap<>();
        appointmentDetails = new HashMap<>();
    }

    /**
     * The outer key is either a yyyy-MM-dd start date or an appointment id, chosen per add call.
     * The inner key is an HH:mm slot start.
     */
    private final HashMap<String, HashMap<String, ActiveAppointmentResult>> dates;
    private final HashMap<String, ActiveAppointmentResult> appointmentDetails;

    public ActiveAppointmentResult getAppointment(String date, String time) {
        if (dates.get(date) == null)
            return null;

        return dates.get(date).get(time);
    }

    public void clearObject(){
        dates.clear();
        appointmentDetails.clear();
    }

    /**
     * An appointment from 09:00 to 09:45 has durationCount 3, so 09:00, 09:15 and 09:30 map to it.
     * A later add that covers the same slot replaces the earlier entry. A span under 15 minutes
     * adds no slot but still creates an empty inner map.
     */
    public void add(ActiveAppointmentResult myApp, boolean isKeyAsADate) {
        String key;

        if (isKeyAsADate)
            key = myApp.getStartDate();
        else
            key = myApp.appId;

        int durationCount = myApp.getDurationCount();

        if (dates.get(key) == null)
            dates.put(key, new HashMap<>());

        // One entry per 15-minute slot covered by the appointment
        for (int i = 0; i < durationCount; i++) {
            String hour = myApp.getStartHour(i * 15);
            dates.get(key).put(hour, myApp);
        }
    }

    /**
     * Returns false for an unknown date key as well as for a free slot.
     */
    public boolean isSlotUsed(String date, String hour) {
        if (dates.get(date) == null)
            return false;

        return dates.get(date).get(hour) == null ? false : true;
    }
}
