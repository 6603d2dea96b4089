/*
 * Maps short screen names to activity class names for jump links. The map stays empty until init
 * runs, so getTarget returns null for every name before then.
 */
package com.obvavo.priralia.manager;

import com.obvavo.priralia.index.ui.MainActivity;
import com.obvavo.priralia.user.ui.WithdrawalRecordActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The app screens a jump link may name, by their short names.
 */
public class JumpConstant {
    private static final Map<String, String> TARGETS = new HashMap<>();

    public static void init() {
        // For example, getTarget("main") gives MainActivity's fully qualified class name.
        TARGETS.put("main", MainActivity.class.getName());
        TARGETS.put("withdrawal_record", WithdrawalRecordActivity.class.getName());
    }

    /** The screen's class name for a short name, or null. */
    public static String getTarget(String name) {
        return TARGETS.get(name);
    }
}
