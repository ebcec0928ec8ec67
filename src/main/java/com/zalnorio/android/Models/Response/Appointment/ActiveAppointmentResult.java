/*
 * Appointment entry holding patient, doctor and status fields plus start and end times. Its
 * helpers turn those times into date strings, HH:mm strings and a slot count, which
 * AppointmentList uses as map keys.
 */
package com.zalnorio.android.Models.Response.Appointment;

import com.zalnorio.android.Helpers.AppConst;
import com.zalnorio.android.Helpers.UnixTimeStampFormatter;

public class ActiveAppointmentResult {

    public String className;
    public String appId;
    public String drId;
    public String id;
    public String appType;
    public String name;
    public String resourceId;
    public String surname;
    public String title;
    public String status;
    public String gsm;
    public String drColor;
    public String note;
    public String drName;
    /**
     * Unix timestamps in seconds; getStartHour turns minutes into seconds by multiplying by 60.
     */
    public long start, end;
    public String profilePhoto;
    public String pId;
    public String isShowUp;

    /**
     * Joins AppConst.baseURL with the relative path; a null profilePhoto yields the text null at
     * the end.
     */
    public String getPatientImage() {
        return AppConst.baseURL + profilePhoto;
    }

    public String getAppId() {
        return appId;
    }

    public String getGSM() {
        return gsm;
    }

    public String getFullName() {
        return name + " " + surname;
    }

    public String getPatientId() {
        return id;
    }

    public String getDoctorName() {
        return drName;
    }

    public String getAppointmentType() {
        return appType;
    }

    public String getAppointmentNote() {
        return note;
    }

    /**
     * Returns initials such as J D. If either part is null or empty, it returns an empty string
     * rather than a single initial.
     */
    public String getFullNameFirstCharacters() {
        if(name!=null && !name.isEmpty() && surname != null && !surname.isEmpty())
            return name.charAt(0) + " " + surname.charAt(0);
        else
            return "";
    }

    public String getAppDate() {
        return UnixTimeStampFormatter.getFormattedDateFromUnixTimestamp(start, "dd-MMMM-yy HH:mm");
    }

    public String getFullDate() {
        return UnixTimeStampFormatter.getFormattedDateFromUnixTimestamp(start, "yyyy-MM-dd HH:mm");
    }

    public String getStartDate() {
        return UnixTimeStampFormatter.getFormattedDateFromUnixTimestamp(start, "yyyy-MM-dd");
    }

    /**
     * appendMinutes 15 on a 09:00 start gives 09:15.
     */
    public String getStartHour(int appendMinutes) {
        return UnixTimeStampFormatter.getFormattedDateFromUnixTimestamp(start + (appendMinutes * 60), "HH:mm");
    }

    // Number of 15-minute (900 s) slots between start and end
    public int getDurationCount() {
        // The cast applies to the difference before the integer division. A 2700-second span gives
        // 3, and leftover seconds below 900 are dropped.
        return (int) (end - start) / 900;
    }

}
