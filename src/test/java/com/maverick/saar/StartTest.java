/*
 * Launches the app with preferences saved beforehand and checks the first screen, its two buttons,
 * the toolbar acting as action bar with the About item, and the full-screen window flag. It then
 * checks that the activity's Player view model holds that toolbar and the saved settings, that the
 * activity's crash handler is the process default, and that the app counts as in the foreground.
 */
package com.maverick.saar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;

import app.game.Player;
import app.game.ViewIds;

public class StartTest extends AppTestBase {
    @Test
    public void launcherShowsFirstScreenWithToolbarAndSavedSettings() {
        // These values are committed synchronously before launch() so that the activity can read
        // them on start; the same 100, true and tone URI are expected back from the view model
        // below.
        app().getSharedPreferences("MainActivity", 0).edit().putLong("anim_speed_pref", 100L)
                .putBoolean("sound_pref", true).putString("sound_move", "content://tones/7").commit();
        launch();

        assertTrue(screen() instanceof FirstFragment);
        assertNotNull(view(ViewIds.fab));
        assertNotNull(view(ViewIds.btnGoOnline));
        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertNotNull("the menu is on the toolbar", toolbar.getMenu().findItem(R.id.action_about));
        // FLAG_FULLSCREEN is one bit among the window's flags, so it is masked out rather than
        // compared whole.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        Player model = activity.getViewModel();
        assertSame(toolbar, model.getToolbar());
        assertNotNull(model.getDisplayMetrics());
        assertEquals(100L, model.getAnimSpeed());
        assertTrue(model.getSoundEnabled());
        assertEquals("content://tones/7", model.getSoundMove());
        assertSame(activity.crashHandler, Thread.getDefaultUncaughtExceptionHandler());
        assertTrue("the lifecycle observer saw the start", HelperFunctionsKt.isAppInForeground());
    }
}
