/*
 * Clicks each options-menu item and checks its effect on the model, the activity's preferences,
 * local broadcasts, started activities and toasts. Items that open a dialog are driven through
 * choose, which taps one of its buttons; the sound item changes its preferences only after the
 * picker's result is delivered back.
 */
package com.maverick.saar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MenuTest extends AppTestBase {
    /**
     * Takes the newest alert dialog, which is the one this menu item just opened, and idles so
     * work the button handler posts has run.
     */
    private void choose(int item, int button) {
        shadowOf(activity).clickMenuItem(item);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * The activity's own preferences file, where the menu actions save their settings.
     */
    private SharedPreferences prefs() {
        return activity.getPreferences(Context.MODE_PRIVATE);
    }

    @Test
    public void aboutShowsVersionAndBuildDateAndLogsTheDisplay() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        // Formatted from a fixed instant in the JVM's default locale and time zone, so the
        // expected toast text varies with the machine's settings.
        String date = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss zzz", Locale.getDefault()).format(new Date(1605336960555L));
        assertEquals("Version 2.0.2.2" + System.lineSeparator() + "Built on " + date, ShadowToast.getTextOfLatestToast());
        // The same click also writes a log line starting with "Density: ".
        assertTrue(ShadowLog.getLogsForTag("Saar:MainActivity").stream().anyMatch(log -> log.msg.startsWith("Density: ")));
    }

    @Test
    public void animationSpeedButtonsSetAndSaveTheSpeed() {
        launch();
        // Negative chooses animSpeeds[1] and positive animSpeeds[0]; each goes into the model and
        // is saved under anim_speed_pref, with -1 as the default so a missing key fails the check.
        choose(R.id.action_anim_speed, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(HelperFunctionsKt.animSpeeds[1], activity.getViewModel().getAnimSpeed());
        assertEquals(HelperFunctionsKt.animSpeeds[1], prefs().getLong("anim_speed_pref", -1));
        choose(R.id.action_anim_speed, DialogInterface.BUTTON_POSITIVE);
        assertEquals(HelperFunctionsKt.animSpeeds[0], activity.getViewModel().getAnimSpeed());
        assertEquals(HelperFunctionsKt.animSpeeds[0], prefs().getLong("anim_speed_pref", -1));
    }

    @Test
    public void soundOnPicksAToneAndSoundOffClearsIt() {
        launch();
        // A one-element array lets the anonymous receiver count, since a captured local must be
        // effectively final.
        int[] changes = {0};
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes[0]++;
            }
        }, new IntentFilter("SOUND_CHANGED"));

        // Positive opens a ringtone picker for notification sounds and changes nothing until its
        // result comes back.
        choose(R.id.action_sound_on, DialogInterface.BUTTON_POSITIVE);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        // A RESULT_OK carrying a picked URI turns sound on, stores the URI string as the move
        // sound in preferences and in the model, and sends one SOUND_CHANGED broadcast.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        idle();
        assertTrue(prefs().getBoolean("sound_pref", false));
        assertEquals(tone.toString(), prefs().getString("sound_move", null));
        assertEquals(tone.toString(), activity.getViewModel().getSoundMove());
        assertEquals(1, changes[0]);

        // Negative turns sound off at once, empties the saved move sound and sends a second
        // broadcast.
        choose(R.id.action_sound_on, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("sound_pref", true));
        assertEquals("", prefs().getString("sound_move", null));
        assertEquals(2, changes[0]);
    }

    @Test
    public void linksOpenInABrowserOrToastWithoutOne() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.action_change_log);
        Intent view = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://app.example/change-log", view.getDataString());

        // With activity checking on, starting an intent no installed activity handles throws, and
        // the rules item is expected to show the toast asking for a browser instead.
        shadowOf((Application) app()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_rules);
        assertEquals("No application can handle this request." + System.lineSeparator() + "Please install a web browser",
                ShadowToast.getTextOfLatestToast());
    }
}
