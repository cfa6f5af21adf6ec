/*
 * Covers how MainActivity handles the intents it receives: a view link at launch, a push passed in
 * through newIntent, and notifications left while the activity was in the background. A push's
 * data extra holds fields joined by "||", and its handling is checked through local broadcasts and
 * started activities.
 */
package com.maverick.saar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.game.GameMode;

public class JoinLinkAndRelayTest extends AppTestBase {
    @Test
    public void joinLinkOpensTheJoinFormWithItsCode() {
        // A link with a joinGame query opens the online screen in JOIN mode, with the join form
        // shown and the code filled in.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game-link.example?joinGame=ABCDEF")));
        assertTrue(screen() instanceof OnlineFragment);
        assertEquals(GameMode.JOIN, activity.getViewModel().getGameMode());
        assertEquals(View.VISIBLE, view(R.id.joinGameParams).getVisibility());
        assertEquals("ABCDEF", text(R.id.joinGameCode));

        // Back from there leads to the first screen instead of closing the app.
        activity.onBackPressed();
        assertTrue("back stays on the first screen", screen() instanceof FirstFragment);
    }

    @Test
    public void linkWithoutJoinGameStartsAsUsual() {
        // Only the joinGame parameter counts; a link with another parameter leaves the mode LOCAL
        // and the code empty.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game-link.example?game=ABCDEF")));
        assertTrue(screen() instanceof FirstFragment);
        assertEquals(GameMode.LOCAL, activity.getViewModel().getGameMode());
        assertEquals("", activity.getViewModel().getGameCode());
    }

    @Test
    public void pushIntentBecomesALocalBroadcast() {
        launch();
        List<Intent> received = new ArrayList<>();
        // Registered before the push, since a local broadcast reaches only the receivers
        // registered when it is sent.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("CLAIMED"));
        // The first field of the data extra becomes the broadcast action and the rest its data:
        // this one gives action CLAIMED and the remaining three fields, still joined by "||".
        controller.newIntent(new Intent(app(), MainActivity.class).putExtra("data", "CLAIMED||ABCDEF||Bob||bob"));
        idle();
        assertEquals(1, received.size());
        assertEquals("ABCDEF||Bob||bob", received.get(0).getStringExtra("data"));
    }

    @Test
    public void comingToTheForegroundSendsAndRemovesEachNotification() {
        launch();
        // Pause and stop first so the notification is posted while the activity is in the
        // background.
        controller.pause().stop();
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // From API 26 a notification must name an existing channel, so one is created before
        // notify.
        manager.createNotificationChannel(new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent(app(), MainActivity.class).putExtra("data", "QUIT||ABCDEF||bob||t||false");
        manager.notify(7, new Notification.Builder(app(), "c").setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentIntent(PendingIntent.getActivity(app(), 7, open, PendingIntent.FLAG_IMMUTABLE)).build());

        // Returning to the foreground is expected to clear every active notification and send each
        // one's content intent, which restarts MainActivity with the QUIT data unchanged.
        controller.restart().resume();
        assertEquals(0, manager.getActiveNotifications().length);
        Intent sent = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals("QUIT||ABCDEF||bob||t||false", sent.getStringExtra("data"));
    }
}
