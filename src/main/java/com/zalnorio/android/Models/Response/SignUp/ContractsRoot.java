/*
 * Wraps the contracts reply: a list of contracts with an error code, a message and untyped extras.
 */
package com.zalnorio.android.Models.Response.SignUp;

import java.util.List;

public class ContractsRoot {
    public List<ContractsData> data;
    public Object err;
    public String message;
    public Object recordId;
    public int errorCode;
}
