package com.Garlevio.ischool;

import android.content.Context;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

/**
 * Dialog preference that edits a day count from 0 to 60. It opens on the stored "hw_day" value,
 * but persistInt writes to this preference's own key, so the two agree only when the preference is
 * declared with that key.
 */
public class NumberPickerPreference extends DialogPreference {

    private NumberPicker picker;
    private int def = 1;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set the title and text buttons
        setTitle(MainActivity.getC().getString(R.string.Days_Before));
        setPositiveButtonText(MainActivity.getC().getString(R.string.set));
        setNegativeButtonText(MainActivity.getC().getString(R.string.cancel));
    }

    @Override
    protected View onCreateDialogView() {
        // Create the number picker
        picker = new NumberPicker(MainActivity.getC());

        // Return the number picker to be set as this Dialog's view
        return (picker);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Set some picker minimum/maximum values and set the picker
        // to its current value
        picker.setMinValue(0);
        picker.setMaxValue(60);
        // When nothing is stored yet, the picker starts at 1. The "hw" branch of Recieve reads the
        // same default.
        picker.setValue(PreferenceManager.getDefaultSharedPreferences(MainActivity.getC()).getInt("hw_day", 1));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // If the positive button was clicked, record the state of the picker
        if (positiveResult) {
            // Cancelling leaves the stored value unchanged.
            persistInt(picker.getValue());
        }
    }
}
