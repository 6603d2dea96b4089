/*
 * Groups static helpers used across the app: lazily read settings from assets, lenient number
 * parsing with fallbacks, single-key JSON lookups, context and dialog plumbing, package checks and
 * launches, and format checks for phone and ID numbers. The only shared state is the cached
 * settings object and one Random.
 */
package com.obvavo.priralia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvavo.priralia.App;
import com.obvavo.priralia.user.bean.StringJson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Pattern;

public class AppUtils {
    /** The settings shipped in assets: the server's host and the risky-device text. */
    private static final String STRINGS_FILE = "strings.json";
    /**
     * One shared generator serves every getRandomNum call instead of a new one per call.
     */
    private static final Random RANDOM = new Random();
    private static StringJson sStrings;

    /**
     * synchronized, so concurrent first calls read the file only once. A missing or unparsable
     * file throws IllegalStateException with the cause attached. An empty file makes Gson return
     * null, which is returned and leaves the next call to read again.
     */
    public static synchronized StringJson getStrings() {
        if (sStrings == null) {
            try (Reader reader = new InputStreamReader(App.getInstance().getAssets().open(STRINGS_FILE), StandardCharsets.UTF_8)) {
                sStrings = new Gson().fromJson(reader, StringJson.class);
            } catch (Exception e) {
                throw new IllegalStateException("cannot read assets/" + STRINGS_FILE, e);
            }
        }
        return sStrings;
    }

    public static String getPackageName() {
        return App.getInstance().getPackageName();
    }

    /** The installed version code, or -1 when it cannot be read. */
    public static int getVersionCode() {
        try {
            // Any failure, such as the package not being found, ends in -1.
            return App.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int dip2px(float dp) {
        // Rounds to the nearest pixel: 60 dp at density 3.0 gives 180.5, which is cast to 180. It
        // uses the system's display metrics, not the app's own resources.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** A random number from min (inclusive) to max (exclusive); min when the range is empty. */
    public static int getRandomNum(int min, int max) {
        // For example, (3, 7) gives 3 to 6, while (5, 5) or (7, 3) give min, because nextInt needs
        // a positive bound.
        return max > min ? min + RANDOM.nextInt(max - min) : min;
    }

    public static int parseInt(String text) {
        return parseInt(text, 0);
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. Null text throws on trim, and
            // "4.2" or "" throw NumberFormatException; every such case returns defaultValue.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String text, double defaultValue) {
        try {
            // Same fallback as parseInt, but this also accepts forms such as "1e3", which gives
            // 1000.0.
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static CharSequence formatHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** The string value of a top-level key of a JSON object, or null. */
    public static String getValueFromJson(String json, String key) {
        try {
            // Null input, malformed JSON and a top-level array all throw here and end in null. A
            // number value comes back as text, so {"n":5} gives "5". A nested object makes
            // getAsString throw, which also ends in null.
            JsonElement value = new Gson().fromJson(json, JsonObject.class).get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The activity behind a context, or null. */
    public static Activity getActivity(Context context) {
        // Walks down wrapped contexts, such as a theme wrapper around an activity, until it finds
        // an Activity. A base that is not a wrapper, as under the application, ends the loop with
        // null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static AppCompatActivity getAppCompActivity(Context context) {
        Activity activity = getActivity(context);
        return activity instanceof AppCompatActivity ? (AppCompatActivity) activity : null;
    }

    public static void setDialogWidth(Dialog dialog) {
        // The default width leaves 30 dp on each side: on a 1080-px screen at density 3, 1080 -
        // 180 = 900 px.
        setDialogWidth(dialog, getScreenWidth() - dip2px(60));
    }

    public static void setDialogWidth(Dialog dialog, int width) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        // The transparent window background lets the dialog layout's own shape and corners show
        // instead of the default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static void copyString(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so a view detached from any window has no token and
        // nothing is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Whether a package is installed; with onlyEnabled, a disabled one counts as missing. */
    public static boolean isPackageInstalled(Context context, String packageName, boolean onlyEnabled) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // Without onlyEnabled, any installed package counts, whether it is enabled or not.
            return !onlyEnabled || info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens another app's launcher screen; false when it has none. */
    public static boolean jumpToOtherApps(Context context, String packageName, boolean newTask) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        if (newTask) {
            // Needed when context is not an activity, such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String phone) {
        // Pattern.matches needs the whole string to match, so a "+86" prefix, spaces or dashes
        // make the check fail.
        return phone != null && Pattern.matches("1\\d{10}", phone);
    }

    /** An 18-character resident ID number whose last character is its ISO 7064 check digit. */
    public static boolean isIDNumber(String id) {
        if (id == null || !Pattern.matches("\\d{17}[\\dXx]", id)) {
            return false;
        }
        // These weights apply to the first 17 characters in order. The regex has already made
        // those characters digits, so charAt minus '0' is always 0 to 9.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The table is indexed by sum % 11: a sum of 13 gives index 2, which is 'X', so that ID
        // must end in X or x. toUpperCase lets a lowercase x pass.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** The file name at the end of an image URL, without its query. */
    public static String getImageName(String url) {
        // For example, "a/b/c.png?w=2" gives "c.png". With no slash, lastIndexOf returns -1 and
        // the whole string is kept; a null url throws.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query >= 0 ? name.substring(0, query) : name;
    }

    /** The text cut to maxLength characters, with "..." where it was cut. */
    public static String subString(String text, int maxLength) {
        // Null or empty text comes back unchanged. ("abcdef", 4) gives "abcd...", which is seven
        // characters, so the result can exceed maxLength by three.
        if (TextUtils.isEmpty(text) || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }

    /** Lets the screen below show through, for a swipe-back that closes this one. */
    public static void convertActivityToTranslucent(Activity activity) {
        // The boolean from setTranslucent, which tells whether the change took effect, is dropped
        // here.
        activity.setTranslucent(true);
    }
}
