/*
 * Patient form payload whose annotated fields map to same-named JSON keys through Gson.
 */
package com.zalnorio.android.Models.Request.AddPatient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddPatientPojo {

    public String profilePhoto;
    public String id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("surname")
    @Expose
    public String surname;
    @SerializedName("gsm")
    @Expose
    public String gsm;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("nationality")
    @Expose
    public String nationality;
    @SerializedName("tcNo")
    @Expose
    public String tcNo;
    @SerializedName("sehir")
    @Expose
    public String sehir;
    @SerializedName("suc")
    @Expose
    public String suc;
}
