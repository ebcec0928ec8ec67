/*
 * Clinic profile with contact, address, tax and logo fields.
 */
package com.zalnorio.android.Models.Response.Account;

import java.util.List;

public class Clinic {

    public String email;
    public String town;
    public String city;
    public String id;
    public String gsm;
    public String phone;
    public String name;
    public String adress;
    public String fax;
    public String tax;
    public String taxNumber;
    public String logo;

    /**
     * The element type is Object, so callers must inspect or cast each item themselves.
     */
    public List<Object> _errors;

}
