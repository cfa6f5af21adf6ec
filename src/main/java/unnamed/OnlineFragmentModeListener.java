/*
 * Click handler that maps a selector from 0 to 3 onto a PlayOrder and passes that order with the
 * stored fragment to OnlineFragment.updatePlayModeRadios. The selector is fixed at construction.
 */
package unnamed;

import android.view.View;

import com.maverick.saar.OnlineFragment;

import app.game.PlayOrder;

public final class OnlineFragmentModeListener implements View.OnClickListener {
    // Chooses which play order the click applies
    public final int selector;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            default: {
                // Selectors outside 0 to 3 throw a NullPointerException at click time.
                throw null;
            }
            case 3: {
                // The mapping runs 0 REGULAR, 1 REG_REV, 2 REVERSE, 3 REV_REG, so renumbering a
                // selector changes which order its button applies.
                OnlineFragment.updatePlayModeRadios((OnlineFragment)this.target, PlayOrder.REV_REG);
                break;
            }
            case 2: {
                OnlineFragment.updatePlayModeRadios((OnlineFragment)this.target, PlayOrder.REVERSE);
                break;
            }
            case 1: {
                OnlineFragment.updatePlayModeRadios((OnlineFragment)this.target, PlayOrder.REG_REV);
                break;
            }
            case 0: {
                OnlineFragment.updatePlayModeRadios((OnlineFragment)this.target, PlayOrder.REGULAR);
            }
        }
    }

    /**
     * The cast happens on click, so a target that is not an OnlineFragment only fails then, with a
     * ClassCastException.
     */
    public OnlineFragmentModeListener(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }
}
