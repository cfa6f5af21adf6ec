/*
 * Runs the online lobby against GameServer in the same process: the app's calls get their answers
 * on another thread, and the server's pushes arrive as system notifications, which
 * tapNotifications hands to the activity as a tap would. Tests therefore click, wait with waitFor
 * for the asynchronous result, then tap notifications to take in what the server pushed. Other
 * devices are simulated by calling GameServer.processRequest directly with JSON built by request,
 * and broadcast injects relayed messages without the server.
 */
package com.maverick.saar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.DialogInterface;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.Spinner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.game.GameMode;
import app.game.PlayOrder;
import app.game.PlayerState;
import app.game.ViewIds;
import gameserver.GameServer;

public class OnlineLobbyTest extends AppTestBase {
    private void goOnline() {
        launch();
        click(ViewIds.btnGoOnline);
        assertTrue(screen() instanceof OnlineFragment);
    }

    /** Taps each notification the game server pushed, as a user does, and hands its intent to the app. */
    private void tapNotifications() throws Exception {
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            // Sending the content intent starts MainActivity, which Robolectric only records; the
            // loop below picks those records up.
            shown.getNotification().contentIntent.send();
            // Cancelling keeps a later call from sending the same notification again.
            manager.cancel(shown.getId());
        }
        Intent intent;
        // Drains every recorded start; only intents with a data extra reach the activity, so
        // chooser and link starts are dropped here.
        while ((intent = shadowOf((Application) app()).getNextStartedActivity()) != null) {
            if (intent.hasExtra("data")) controller.newIntent(intent);
        }
        idle();
    }

    /**
     * Builds the JSON by concatenation without escaping, so fields must already be valid JSON:
     * request("QUIT", "ABC", "\"dt\" : \"x\"") yields { "rc" : "QUIT", "gc" : "ABC", "dt" : "x" }.
     */
    private static String request(String action, String code, String fields) {
        return "{ \"rc\" : \"" + action + "\", \"gc\" : \"" + code + "\", " + fields + " }";
    }

    /**
     * Returns the server's reply; the token is "token-" plus the id, as the QUIT request in the
     * seat test repeats it.
     */
    private static String claim(String code, String name, String id) {
        return GameServer.processRequest(app(), request("REGISTER_CLAIM", code,
                "\"pl\" : \"" + name + "\", \"token\" : \"token-" + id + "\", \"id\" : \"" + id + "\""));
    }

    /** Another device, Hana's, registers a game under this code. */
    private static void hostElsewhere(String code) {
        // Registers with a REGULAR play order so a join from this device has a game to claim.
        GameServer.processRequest(app(), request("REGISTER_CODE", code,
                "\"pl\" : \"Hana\", \"pm\" : \"REGULAR\", \"token\" : \"token-hana\", \"id\" : \"hana\""));
    }

    /** From the online screen, joins the game with this code as Bob and takes in the claim pushed back. */
    private void joinAsBob(String code) throws Exception {
        // Chooses piece 3 and the name on the online screen, then opens the join form and submits
        // the code.
        click(R.id.imagePiece3);
        type(R.id.txtNamePlayerL, "Bob");
        click(R.id.btnJoinGame);
        type(R.id.joinGameCode, code);
        click(R.id.btnJoinGameWithCode);
        // The join answers on another thread, so the test waits for the waiting text before taking
        // in the pushed claim.
        waitFor("the waiting text", () -> view(R.id.txtWaiting).getVisibility() == View.VISIBLE);
        tapNotifications();
    }

    /** From a fresh start, opens the new-game form as Hana with piece 2. */
    private void openNewGameAsHana() {
        goOnline();
        click(R.id.imagePiece2);
        type(R.id.txtNamePlayerL, "Hana");
        click(R.id.btnStartNew);
    }

    /** Hosts a game here as Hana with piece 2 and the given count of remote players; returns its code. */
    private String hostGame(int remotePlayers) {
        // Spinner position 0 means one remote player, so the count minus one is selected; the code
        // is read from the form before it is registered.
        openNewGameAsHana();
        String code = text(R.id.newGameCode);
        ((Spinner) view(R.id.spnCountRemotePlayers)).setSelection(remotePlayers - 1);
        click(R.id.btnRegisterCode);
        waitFor("the waiting text", () -> view(R.id.txtWaiting).getVisibility() == View.VISIBLE);
        return code;
    }

    /**
     * Sends what the app's relay would broadcast, without a server round trip, then idles so
     * receivers run.
     */
    private void broadcast(String action, String data) {
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(action).putExtra("data", data));
        idle();
    }

    @Test
    public void goOnlineFetchesTokenAndOpensLobbyOnlyWithNetwork() {
        launch();
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // With no active default network, going online stays on the first screen with the
        // network-error snackbar; once the network is back, the lobby opens and a token and player
        // id are in the model.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        click(ViewIds.btnGoOnline);
        assertTrue(screen() instanceof FirstFragment);
        assertEquals(activity.getString(R.string.msg_network_error), snackbar());

        shadowOf(connectivity).setDefaultNetworkActive(true);
        click(ViewIds.btnGoOnline);
        assertTrue(screen() instanceof OnlineFragment);
        assertFalse(activity.getViewModel().getToken().isEmpty());
        assertFalse(activity.getViewModel().getPlayerId().isEmpty());
    }

    @Test
    public void hostRegistersANewCodeAndWaitsForTheOpenSpots() {
        // Codes are six capital letters; registering sets NEW mode, counts the two open spots and
        // turns the register button into a share button.
        String code = hostGame(2);
        assertTrue(code.matches("[A-Z]{6}"));
        assertEquals(GameMode.NEW, activity.getViewModel().getGameMode());
        assertTrue(text(R.id.txtWaiting).contains("Waiting for 2 more"));
        assertEquals(activity.getString(R.string.msg_share_code), text(R.id.btnRegisterCode));
    }

    @Test
    public void hostRegistrationErrorsAreShownAndTheControlsComeBack() {
        goOnline();
        // The checks run in order: the name first, then the piece, then the token, whose emptiness
        // is reported as a network error.
        click(R.id.btnStartNew);
        click(R.id.btnRegisterCode);
        assertEquals(activity.getString(R.string.msg_player_missing), ShadowToast.getTextOfLatestToast());
        type(R.id.txtNamePlayerL, "Hana");
        click(R.id.btnRegisterCode);
        assertEquals(activity.getString(R.string.msg_select_piece), ShadowToast.getTextOfLatestToast());
        click(R.id.imagePiece4);
        activity.getViewModel().setToken("");
        click(R.id.btnRegisterCode);
        assertEquals(activity.getString(R.string.msg_network_error), ShadowToast.getTextOfLatestToast());

        // Registering this screen's code from another device first makes the server refuse it, and
        // the failure re-enables the register button, the spinner and the play-order buttons.
        activity.getViewModel().setToken("token-here");
        String code = text(R.id.newGameCode);
        GameServer.processRequest(app(), request("REGISTER_CODE", code,
                "\"pl\" : \"Ike\", \"pm\" : \"REGULAR\", \"token\" : \"token-ike\", \"id\" : \"ike\""));
        click(R.id.btnRegisterCode);
        waitFor("the failure", () -> activity.getString(R.string.msg_join_failed).equals(snackbar()));
        assertTrue(view(R.id.btnRegisterCode).isEnabled());
        assertTrue(view(R.id.spnCountRemotePlayers).isEnabled());
        assertTrue(view(ViewIds.playModeReverse).isEnabled());
    }

    @Test
    public void anAnswerThatComesAfterTheLobbyIsRecreatedIsDropped() {
        openNewGameAsHana();
        // While this thread holds GameServer's class monitor, server code that locks on that class
        // cannot answer, so the reply can only arrive after the lobby has been recreated.
        synchronized (GameServer.class) {
            click(R.id.btnRegisterCode);
            controller.recreate();
        }
        // Passes once the reply is logged and nothing has reached the crash handler's log.
        waitFor("the server's answer", () -> ShadowLog.getLogsForTag("Saar:OnlineFragment").stream()
                .anyMatch(log -> log.msg.startsWith("serverResponse: ")));
        assertTrue("no crash", ShadowLog.getLogsForTag("Saar:ExceptionHandler").isEmpty());
    }

    @Test
    public void shareSendsTheJoinLinkWithPlayersAndPlayOrder() {
        openNewGameAsHana();
        // Reverse order and spinner position 2, three remote players, make four players with the
        // host.
        click(ViewIds.playModeReverse);
        ((Spinner) view(R.id.spnCountRemotePlayers)).setSelection(2);
        click(R.id.btnRegisterCode);
        waitFor("the share button", () -> text(R.id.btnRegisterCode).equals(activity.getString(R.string.msg_share_code)));
        // The second click, now on the share button, opens the chooser whose inner intent carries
        // the text checked below.
        click(R.id.btnRegisterCode);

        Intent chooser = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://game-link.example?joinGame=" + activity.getViewModel().getGameCode()));
        assertTrue(text, text.contains("Players: 4"));
        assertTrue(text, text.contains(activity.getString(R.string.txt_play_mode_rev)));
    }

    @Test
    public void joinWithCodeClaimsASpotOrShowsWhyNot() {
        goOnline();
        click(R.id.imagePiece3);
        type(R.id.txtNamePlayerL, "Bob");
        click(R.id.btnJoinGame);
        assertEquals(View.VISIBLE, view(R.id.joinGameParams).getVisibility());
        click(R.id.btnJoinGameWithCode);
        assertEquals(activity.getString(R.string.msg_join_code_missing), ShadowToast.getTextOfLatestToast());
        // A five-letter code counts as missing; resetting the toasts makes the next assertion see
        // a new toast and not the earlier one.
        type(R.id.joinGameCode, "abcde");
        ShadowToast.reset();
        click(R.id.btnJoinGameWithCode);
        assertEquals(activity.getString(R.string.msg_join_code_missing), ShadowToast.getTextOfLatestToast());

        // Lower-case codes are upper-cased, as the server's message and the stored code show;
        // after a failed join the join button is enabled again.
        type(R.id.joinGameCode, "nogame");
        click(R.id.btnJoinGameWithCode);
        waitFor("the server's message", () -> "No game found with the code NOGAME".equals(snackbar()));
        assertTrue(view(R.id.btnJoinGameWithCode).isEnabled());

        hostElsewhere("QWERTY");
        type(R.id.joinGameCode, "qwerty");
        click(R.id.btnJoinGameWithCode);
        waitFor("the waiting text", () -> view(R.id.txtWaiting).getVisibility() == View.VISIBLE);
        assertEquals("QWERTY", activity.getViewModel().getGameCode());
        // The waiting-text resource writes NL where a line break is shown.
        assertEquals(activity.getString(R.string.txt_waiting_player).replace("NL", System.lineSeparator()), text(R.id.txtWaiting));
    }

    @Test
    public void hostedGameFillsWithAClaimAndTakesOffToTheGameScreen() throws Exception {
        String code = hostGame(1);
        String hostId = activity.getViewModel().getPlayerId();
        // A claim relayed for another game's code leaves the player list hidden.
        broadcast("CLAIMED", "OTHERS||Zed||zed");
        assertEquals(View.GONE, view(R.id.txtPlayerList).getVisibility());

        // The host shares the code and comes back: the claim made meanwhile still arrives.
        controller.pause().stop();
        // The name carries JSON-escaped quotes, which show as plain quotes in the list and seat
        // below; the reply is "0||" plus a message naming this game's code.
        assertEquals("0||Spot claimed in game " + code, claim(code, "Bob \\\"B\\\"", "bob"));
        controller.restart().resume();
        tapNotifications();
        // With the only remote spot filled, the server's take-off push is awaited as any active
        // notification.
        waitFor("the take-off", () -> app().getSystemService(NotificationManager.class).getActiveNotifications().length > 0);
        assertEquals("Hana joined, Bob \"B\" joined", text(R.id.txtPlayerList));
        tapNotifications();

        assertTrue(screen() instanceof AnimateGameFragment);
        // The host's piece 2 becomes firstPiece; the host keeps seat 1 and its player id, the
        // claimer takes seat 3, and the host's name and piece are saved to preferences.
        assertEquals(2, screen().requireArguments().getInt("firstPiece"));
        assertEquals("Hana", text(R.id.player1));
        assertEquals("Bob \"B\"", text(R.id.player3));
        assertEquals(hostId, activity.getViewModel().getPlayers()[0].currentId);
        assertEquals("Hana", activity.getPreferences(Context.MODE_PRIVATE).getString("remote_player_name", ""));
        assertEquals(2, activity.getPreferences(Context.MODE_PRIVATE).getInt("remote_player_piece", 0));
    }

    @Test
    public void joinedGameTakesOffFromThisPlayersSeat() throws Exception {
        hostElsewhere("JOINME");
        goOnline();
        joinAsBob("JOINME");
        String me = activity.getViewModel().getPlayerId();
        activity.getViewModel().getPlayers()[1].setState(PlayerState.IN_PLAY); // as an earlier game leaves it

        // This relayed data lacks the start field that the server's take-off below ends with, and
        // the screen stays.
        broadcast("TAKE_OFF", "JOINME||REVERSE||Hana##hana,,Bob##" + me + ",");
        assertTrue("a take-off without its start is ignored", screen() instanceof OnlineFragment);
        // The list gives the host seat 1 and this player seat 3, with seats 2 and 4 empty; seats
        // are rotated so this player is seat 1, and start 5 becomes (4 - 2 + 5) % 4 = 3 with 2 as
        // this player's 0-based seat; index 3 is empty, so the turn passes to seat 1.
        GameServer.processRequest(app(), request("TAKE_OFF", "JOINME", "\"dt\" : \"REVERSE||Hana##hana,,Bob##" + me + ",||5\""));
        tapNotifications();

        assertTrue(screen() instanceof AnimateGameFragment);
        assertEquals("turn offset (4 - seat 2 + 5) % 4", 3, screen().requireArguments().getInt("startPlayer"));
        assertEquals(PlayOrder.REVERSE, activity.getViewModel().getPlayOrder());
        assertEquals("Bob", text(R.id.player1));
        // Seat 2, marked IN_PLAY beforehand, still shows no name after the take-off.
        assertEquals("", text(R.id.player2));
        assertEquals("Hana", text(R.id.player3));
        assertEquals("Bob plays first", text(R.id.txtHeader));
    }

    @Test
    public void aRepeatedClaimTakesNoSeatAndAQuitShiftsTheSeatsDown() throws Exception {
        String code = hostGame(3);
        // Repeating a claim under the same id takes no extra seat, leaving one of the three spots
        // open.
        claim(code, "Bob", "bob");
        claim(code, "Cid", "cid");
        claim(code, "Bob", "bob");
        tapNotifications();
        assertEquals("Hana joined, Bob joined, Cid joined", text(R.id.txtPlayerList));
        assertTrue(text(R.id.txtWaiting).contains("Waiting for 1 more"));

        // A QUIT's dt is player id, token and a flag; with false the game goes on, the quitter's
        // name is shown in a snackbar and the spot reopens.
        GameServer.processRequest(app(), request("QUIT", code, "\"dt\" : \"bob||token-bob||false\""));
        tapNotifications();
        assertEquals(activity.getString(R.string.msg_player_quit, "Bob"), snackbar());
        assertEquals("Hana joined, Cid joined", text(R.id.txtPlayerList));
        assertTrue(text(R.id.txtWaiting).contains("Waiting for 2 more"));
        // The next claim takes the seat after those still present, so the seat order closes up.
        claim(code, "Dee", "dee");
        tapNotifications();
        assertEquals("Cid keeps the next seat, Dee takes the one after", "Hana joined, Cid joined, Dee joined", text(R.id.txtPlayerList));
    }

    @Test
    public void leavingBeforeAServerCallGoesBackAndAfterOneAsksAndSendsQuit() throws Exception {
        goOnline();
        // Before any server call, back returns straight to the first screen and resets the code
        // and mode.
        click(R.id.btnStartNew);
        activity.onBackPressed();
        assertTrue(screen() instanceof FirstFragment);
        assertEquals("", activity.getViewModel().getGameCode());
        assertEquals(GameMode.LOCAL, activity.getViewModel().getGameMode());

        click(ViewIds.btnGoOnline);
        hostElsewhere("LEAVER");
        joinAsBob("LEAVER");

        // After a join, back stays on the lobby behind a confirm dialog; its positive button sends
        // QUIT, and the server's pushed reply, once tapped, returns to the first screen without
        // finishing.
        activity.onBackPressed();
        assertTrue(screen() instanceof OnlineFragment);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the quit message", () -> app().getSystemService(NotificationManager.class).getActiveNotifications().length > 0);
        tapNotifications();
        assertTrue("this player's own QUIT leaves the lobby", screen() instanceof FirstFragment);
        assertFalse(activity.isFinishing());

        String code = hostGame(1);
        // A QUIT naming this device's own player id with the flag true, in the game it hosts,
        // finishes the activity.
        GameServer.processRequest(app(), request("QUIT", code,
                "\"dt\" : \"" + activity.getViewModel().getPlayerId() + "||token||true\""));
        tapNotifications();
        assertTrue("the host quitting closes the app", activity.isFinishing());
    }
}
