// Stand-in for the masked-edittext library's watcher: re-formats an EditText with a MaskedFormatter as the user types.
package com.vicmikhailau.maskededittext;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskedWatcher implements TextWatcher {

    private final MaskedFormatter formatter;
    private final EditText editText;

    public MaskedWatcher(MaskedFormatter formatter, EditText editText) {
        this.formatter = formatter;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The replace calls this method again, which then finds the text already formatted and stops.
     */
    @Override
    public void afterTextChanged(Editable text) {
        String masked = formatter.formatString(text.toString()).toString();
        if (!masked.contentEquals(text)) {
            text.replace(0, text.length(), masked);
            editText.setSelection(text.length());
        }
    }
}
