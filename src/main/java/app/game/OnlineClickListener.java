/*
 * Sends every click to OnlineFragment.onShareLinkClick for the fragment captured at construction,
 * whatever view was clicked.
 */
package app.game;

import android.view.View;

import com.maverick.saar.OnlineFragment;

public final class OnlineClickListener implements View.OnClickListener {
    public final OnlineFragment fragment;

    public OnlineClickListener(OnlineFragment onlineFragment) {
        this.fragment = onlineFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        OnlineFragment.onShareLinkClick(this.fragment);
    }
}
