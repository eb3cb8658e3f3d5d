/*
 * Turns stored numeric reader settings into the selected entry of a ListPreference and shows that
 * entry as the summary. Each mapper ignores a null preference. A value with no case keeps the
 * current selection but still refreshes the summary.
 */
package com.torbedor.iReader.setting.ui;

import android.preference.ListPreference;

public abstract class AbsReaderFragmentSetting extends AbsFragmentSetting {


    /**
     * 0 and 1 select the entries at the same index.
     */
    protected void selectIndexByFlag(ListPreference preference, int data) {

        if (preference == null) {
            return;
        }
        switch (data) {
            case 0:
                preference.setValueIndex(0);
                break;
            case 1:
                preference.setValueIndex(1);
                break;

            default:
                break;
        }
        preference.setSummary(preference.getEntry());
    }

    /**
     * The order is not numeric: 45, 90 and 120 take indices 0, 1 and 2, and 0 takes index 3; for
     * example 90 selects index 1.
     */
    protected void selectIndexByAngle(ListPreference preference, int data) {
        if (preference == null) {
            return;
        }
        switch (data) {
            case 0:
                preference.setValueIndex(3);
                break;
            case 45:
                preference.setValueIndex(0);
                break;
            case 90:
                preference.setValueIndex(1);
                break;
            case 120:
                preference.setValueIndex(2);
                break;

            default:
                break;
        }
        preference.setSummary(preference.getEntry());
    }

    /**
     * 0, 5 and 15 take indices 0 to 2, and 12 * 1000 = 12000 takes index 3. Any other value, such
     * as 30, keeps the current choice.
     */
    protected void selectIndexByDelay(ListPreference preference, int data) {
        if (preference == null) {
            return;
        }
        switch (data) {
            case 0:
                preference.setValueIndex(0);
                break;
            case 5:
                preference.setValueIndex(1);
                break;
            case 15:
                preference.setValueIndex(2);
                break;
            case 12 * 1000:
                preference.setValueIndex(3);
                break;

            default:
                break;
        }
        preference.setSummary(preference.getEntry());
    }

    /**
     * Subclasses build and fill their preferences here.
     */
    protected abstract void initPreferences();

}
