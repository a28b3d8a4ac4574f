/*
 * Throttles ads with a counter kept in the default shared preferences under one key.
 * increaseCounter raises it by one per call up to 3, and showAds returns true and writes 0 back
 * whenever the stored value is 2 or more. Starting from no key, the first increase stores 1 and
 * the second stores 2, so ads appear on every second increase.
 */
package oblevan.greetingscards;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdSkipper {

    private String COUNTER = "adskipper_counter";

    // counter is capped at 3; ads are shown once it reaches 2, which resets it to 0

    public void increaseCounter(Context context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        Integer counter;
        if (!settings.contains(COUNTER))
        {
            // The first call stores 1 rather than 0, so one more increase is enough for ads.
            counter = 1;

            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(COUNTER, counter);
            editor.apply();
        }
        else
        {
            counter = settings.getInt(COUNTER, 1);

            if (counter < 3)
            {
                counter++;

                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(COUNTER, counter);
                editor.apply();
            }
        }
    }

    public boolean showAds(Context context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        Integer counter;
        // A missing key counts as 1 and nothing is written, so showAds stays false until
        // increaseCounter has run twice.
        if (!settings.contains(COUNTER))
            counter = 1;
        else
        {
            counter = settings.getInt(COUNTER, 1);
        }

        if (counter >= 2)
        {
            counter = 0;

            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(COUNTER, counter);
            editor.apply();

            return true;
        }

        return false;
    }
}
