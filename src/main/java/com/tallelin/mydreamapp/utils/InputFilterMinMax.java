package com.tallelin.mydreamapp.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit whose resulting text is not a whole number from min to max.
 */
public class InputFilterMinMax implements InputFilter {

    private final int min, max;

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        try {
            int input = Integer.parseInt(result);
            if (input >= min && input <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // Not a number. A deletion has an empty source, so it still goes through.
        }
        return "";
    }
}
