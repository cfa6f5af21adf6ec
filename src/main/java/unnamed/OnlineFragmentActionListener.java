/*
 * One click handler class serves eight OnlineFragment actions. The constructor stores a selector
 * and the fragment, and each click forwards to the fragment method that the selector picks.
 * Selectors 0 to 3 call onPieceSelected with a number, and 4 to 7 call the join, register and
 * start handlers.
 */
package unnamed;

import android.view.View;

import com.maverick.saar.OnlineFragment;

public final class OnlineFragmentActionListener implements View.OnClickListener {
    // Chooses which fragment action the click triggers
    public final int selector;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            default: {
                // Selectors outside 0 to 7 throw a NullPointerException on click rather than being
                // ignored.
                throw null;
            }
            case 7: {
                OnlineFragment.onJoinWithCodeClick((OnlineFragment)this.target);
                break;
            }
            case 6: {
                OnlineFragment.onJoinGameClick((OnlineFragment)this.target);
                break;
            }
            case 5: {
                OnlineFragment.onRegisterCodeClick((OnlineFragment)this.target);
                break;
            }
            case 4: {
                OnlineFragment.onStartNewClick((OnlineFragment)this.target);
                break;
            }
            case 3: {
                // The number passed is the selector plus one, so selector 3 passes 4 and selector
                // 0 passes 1.
                OnlineFragment.onPieceSelected((OnlineFragment)this.target, 4);
                break;
            }
            case 2: {
                OnlineFragment.onPieceSelected((OnlineFragment)this.target, 3);
                break;
            }
            case 1: {
                OnlineFragment.onPieceSelected((OnlineFragment)this.target, 2);
                break;
            }
            case 0: {
                // This is the last case, so leaving the switch ends the call without a break.
                OnlineFragment.onPieceSelected((OnlineFragment)this.target, 1);
            }
        }
    }

    /**
     * target must be an OnlineFragment because every case casts it; any other type fails with a
     * ClassCastException only when clicked.
     */
    public OnlineFragmentActionListener(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }
}
