/*
 * Describes one contract by id, short name and full name.
 */
package com.zalnorio.android.Models.Response.SignUp;

public class ContractsData {
    public String id;

    public String shortName;

    public String name;
}
