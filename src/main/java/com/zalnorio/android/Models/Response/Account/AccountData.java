/*
 * Pairs one Clinic with one Account inside an AccountBase response.
 */
package com.zalnorio.android.Models.Response.Account;

public class AccountData {

    public Clinic clinic;
    public Account account;

}
