package com.Selvolor.haraka;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a rating prompt at most once per interval, measured from a timestamp kept in its own
 * private preferences file. The very first call only records the time and never prompts.
 */
public class AppRater {
    private static final String PREF_NAME = "app_rater_prefs";
    private static final String KEY_LAST_PROMPT_TIME = "last_prompt_time";
    /**
     * 7 days: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms. The L suffix makes the product a long.
     */
    private static final long SEVEN_DAYS_MILLIS = 7 * 24 * 60 * 60 * 1000L;

    public static void showToRate(Activity activity) {
        if (activity == null || activity.isFinishing()) return;

        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // Check if key exists
        boolean firstCall = !prefs.contains(KEY_LAST_PROMPT_TIME);

        long lastPromptTime = prefs.getLong(KEY_LAST_PROMPT_TIME, 0);
        long currentTime = System.currentTimeMillis();

        if (firstCall) {
            // start the waiting period from the first check
            prefs.edit().putLong(KEY_LAST_PROMPT_TIME, currentTime).apply();
        }

        // firstCall is tested because lastPromptTime defaults to 0 when the key is missing, which
        // would otherwise pass the interval check at once. The timestamp is reset only after a
        // prompt is shown.
        if (currentTime - lastPromptTime >= SEVEN_DAYS_MILLIS && !firstCall) {
            showRatingDialog(activity);
            prefs.edit().putLong(KEY_LAST_PROMPT_TIME, currentTime).apply();
        }
    }

    private static void showRatingDialog(final Activity activity) {
        new AlertDialog.Builder(activity, com.google.android.material.R.style.Theme_MaterialComponents_Dialog_Alert)
                .setTitle("قيم التطبيق")
                .setMessage(" سنكون شاكرين لك لتقيمك لتطبيقنا")
                .setPositiveButton("حسنا", (dialog, which) -> {
                    openPlayStore(activity);
                })
                .setNegativeButton("لا", null)
                .create()
                .show();
    }

    private static void openPlayStore(Context context) {
        final String appPackageName = context.getPackageName();
        // The market: scheme needs a store app. Without one, ActivityNotFoundException falls
        // through to the web URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // fallback to browser
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

}
