/*
 * Account record with partner, contact and start and end date strings, nested in AccountData.
 */
package com.zalnorio.android.Models.Response.Account;

public class Account {

    public String partnerId;
    public String username;
    public String phone;
    public String authPerson;
    public String id;
    public String startDate;
    public String endDate;

}
