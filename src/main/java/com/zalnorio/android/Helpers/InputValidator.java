/*
 * Checks EditText contents and, for the phone field, returns the localized message for the first
 * rule that fails, or an empty string when all rules pass.
 */
package com.zalnorio.android.Helpers;

import android.content.Context;
import android.widget.EditText;

import com.zalnorio.android.Core.Base.BaseActivity;
import com.zalnorio.android.R;

public class InputValidator {

    public boolean isValidEmail(EditText email) {
        String emailPattern = "^[\\w-_.+]*[\\w-_.]@([\\w]+\\.)+[\\w]+[\\w]$";
        // matches() requires the whole text to fit the pattern, so untrimmed leading or trailing
        // spaces make an address invalid.
        return (email.getText().toString().matches(emailPattern));
    }

    public boolean isValidGSM(EditText gsm) {
        return gsm.getText().toString().trim().length() >= 15;
    }

    public boolean checkInputEmptiness(EditText edt) {
        return edt.getText().toString().trim().isEmpty();
    }

    public String getErrorMessageForGSM(EditText gsmEdt, Context context) {
        if (checkInputEmptiness(gsmEdt)) {
            return context.getString(R.string.icheck_gsm);
        }
        else if (!isValidGSM(gsmEdt)) {
            return context.getString(R.string.ivalid_gsm);
        }
        else if (!BaseActivity.mask.formatString(gsmEdt.getText().toString()).getUnMaskedString().startsWith("5")) {
           return context.getString(R.string.iformat_gsm);
        }
        else {
            return "";
        }
    }
}
