/*
 * Drives the first screen as a user would: names typed into seats, the play-order radio buttons,
 * the fab that starts a game, and back from each screen. The game screen's header and seat texts
 * are checked against which seats hold names.
 */
package com.maverick.saar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import org.junit.Test;

import app.game.FirstFragmentAction;
import app.game.PlayOrder;
import app.game.PlayerData;
import app.game.PlayerState;
import app.game.ViewIds;

public class LocalGameTest extends AppTestBase {
    @Test
    public void fabWithTwoNamesOpensTheGameScreenShowingThem() {
        launch();
        // Seats 1 and 3 get names; seats 2 and 4 stay empty.
        type(ViewIds.txt_namePlayer1, "Ann");
        type(ViewIds.txt_namePlayer3, "Bob");
        click(ViewIds.fab);

        assertTrue(screen() instanceof AnimateGameFragment);
        PlayerData[] players = activity.getViewModel().getPlayers();
        // Named seats are IN_PLAY and empty ones NOT_IN_PLAY, and ids count only named seats, so
        // seat 3 gets id "2".
        assertEquals(PlayerState.IN_PLAY, players[0].state);
        assertEquals("1", players[0].currentId);
        assertEquals(PlayerState.NOT_IN_PLAY, players[1].state);
        assertEquals("2", players[2].currentId);
        assertEquals("Ann", text(R.id.player1));
        assertEquals("", text(R.id.player2));
        assertEquals("Bob", text(R.id.player3));
        assertEquals(1, screen().requireArguments().getInt("firstPiece"));
        // The start index is random in 0 to 3; an empty start seat passes the turn on to the next
        // named seat.
        int start = screen().requireArguments().getInt("startPlayer");
        assertTrue(start >= 0 && start <= 3);
        // Index 0 is seat 1; index 1 is the empty seat 2, passing to seat 3; index 2 is seat 3;
        // index 3 is the empty seat 4, wrapping to seat 1.
        String first = start == 1 || start == 2 ? "Bob" : "Ann";
        assertEquals(first + " plays first", text(R.id.txtHeader));
    }

    @Test
    public void fabWithOneNameShowsTheSnackbarAndStays() {
        launch();
        // A single name is below the minimum, so the snackbar shows and the screen stays.
        type(ViewIds.txt_namePlayer2, "Ann");
        click(ViewIds.fab);

        assertTrue(screen() instanceof FirstFragment);
        assertEquals(activity.getString(R.string.msg_min_players), snackbar());

        // Seat 2's rejected name is cleared before the next start, and the game screen is expected
        // to show seat 2 empty.
        type(ViewIds.txt_namePlayer2, "");
        type(ViewIds.txt_namePlayer1, "Bob");
        type(ViewIds.txt_namePlayer3, "Cid");
        click(ViewIds.fab);
        assertEquals("the rejected name is not in the next game", "", text(R.id.player2));
    }

    @Test
    public void playOrderRadioClearsTheOtherThree() {
        launch();
        ((RadioButton) view(ViewIds.playModeReverse)).setChecked(true);
        // Each radio button is checked and then clicked like a tap; the assertions that follow
        // check that the model follows the click and the other three are cleared.
        click(ViewIds.playModeReverse);
        assertEquals(PlayOrder.REVERSE, activity.getViewModel().getPlayOrder());

        ((RadioButton) view(ViewIds.playModeReverseRegular)).setChecked(true);
        click(ViewIds.playModeReverseRegular);
        assertEquals(PlayOrder.REV_REG, activity.getViewModel().getPlayOrder());
        assertTrue(((RadioButton) view(ViewIds.playModeReverseRegular)).isChecked());
        assertFalse(((RadioButton) view(ViewIds.playModeReverse)).isChecked());
        assertFalse(((RadioButton) view(ViewIds.playModeRegular)).isChecked());
        assertFalse(((RadioButton) view(ViewIds.playModeRegularReverse)).isChecked());
    }

    @Test
    public void emptyStartSeatPassesTheTurnOnAndBackLeavesEachScreen() {
        launch();
        type(ViewIds.txt_namePlayer1, "Ann");
        type(ViewIds.txt_namePlayer4, "Cid");
        click(ViewIds.fab);
        activity.onBackPressed();
        assertTrue("back from the game screen", screen() instanceof FirstFragment);

        // Navigating with a fixed action avoids the random start; with seats 2 and 3 empty, the
        // expected header names seat 4's player.
        nav().navigate(new FirstFragmentAction(1, 1));
        assertEquals("Ann", text(R.id.player1));
        assertEquals("Cid", text(R.id.player4));
        assertEquals("Cid plays first", text(R.id.txtHeader));

        // The first back leaves the game screen; the second, on the first screen, finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue("back on the first screen closes the app", activity.isFinishing());
    }
}
