/*
 * Builds the online screen's listeners directly with their numeric selectors, installs each on one
 * view, clicks it and checks the single visible effect that selector has.
 */
package com.maverick.saar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.game.OnlineClickListener;
import app.game.PlayOrder;
import app.game.ViewIds;
import unnamed.OnlineFragmentActionListener;
import unnamed.OnlineFragmentModeListener;

public class ClickListenersTest extends AppTestBase {
    /**
     * setOnClickListener replaces whatever the screen attached, so the click runs only the
     * listener under test.
     */
    private void attachAndClick(int id, View.OnClickListener listener) {
        view(id).setOnClickListener(listener);
        click(id);
    }

    @Test
    public void onlineListenersDoWhatTheirSelectorNames() {
        launch();
        click(ViewIds.btnGoOnline);
        OnlineFragment fragment = (OnlineFragment) screen();

        // Selector 2 is expected to give the clicked piece a white background, 4 to show the
        // new-game fields, 5 to reject registering with no name, 6 to show the join fields and 7
        // to reject joining with no code.
        attachAndClick(R.id.imagePiece3, new OnlineFragmentActionListener(2, fragment));
        assertEquals(Color.WHITE, ((ColorDrawable) view(R.id.imagePiece3).getBackground()).getColor());
        attachAndClick(R.id.btnStartNew, new OnlineFragmentActionListener(4, fragment));
        assertEquals(View.VISIBLE, view(R.id.newGameParams).getVisibility());
        // The mode listener with selector 2 sets REVERSE in the model and unchecks the regular
        // radio button.
        attachAndClick(ViewIds.playModeReverse, new OnlineFragmentModeListener(2, fragment));
        assertEquals(PlayOrder.REVERSE, activity.getViewModel().getPlayOrder());
        assertFalse(((RadioButton) view(ViewIds.playModeRegular)).isChecked());
        attachAndClick(R.id.btnRegisterCode, new OnlineFragmentActionListener(5, fragment));
        assertEquals(activity.getString(R.string.msg_player_missing), ShadowToast.getTextOfLatestToast());
        // The same button with this listener is expected to open a share chooser instead.
        attachAndClick(R.id.btnRegisterCode, new OnlineClickListener(fragment));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf((Application) app()).getNextStartedActivity().getAction());

        attachAndClick(R.id.btnJoinGame, new OnlineFragmentActionListener(6, fragment));
        assertEquals(View.VISIBLE, view(R.id.joinGameParams).getVisibility());
        type(R.id.txtNamePlayerL, "Bob");
        attachAndClick(R.id.btnJoinGameWithCode, new OnlineFragmentActionListener(7, fragment));
        assertEquals(activity.getString(R.string.msg_join_code_missing), ShadowToast.getTextOfLatestToast());
    }
}
