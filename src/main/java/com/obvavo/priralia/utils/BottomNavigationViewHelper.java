/*
 * LABEL_VISIBILITY_LABELED shows every tab's label, not only the selected one's. Turning off
 * horizontal translation stops the selected item from shifting sideways.
 */
package com.obvavo.priralia.utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/**
 * Keeps every tab of a bottom bar the same size, with its label, when it is selected.
 */
public class BottomNavigationViewHelper {

    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
