/*
 * Only afterTextChanged acts: the view's new text is parsed as a double into activity.total and
 * shown as TOTAL with two decimals. The text must be a number, as String.valueOf of a double
 * gives, or Double.valueOf throws NumberFormatException.
 */
package v4;

import android.text.Editable;
import android.text.TextWatcher;

import cu.laufer.pagoxmovil.pv.MainActivity;

import java.util.Locale;

/**
 * Shows the total posted into the hidden text view.
 */
public final class HiddenTextWatcher implements TextWatcher {
    public final MainActivity activity;

    public HiddenTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        activity.total = Double.valueOf(s.toString());
        activity.totalText.setText(String.format(Locale.US, "TOTAL: $%.2f", activity.total));
    }
}
