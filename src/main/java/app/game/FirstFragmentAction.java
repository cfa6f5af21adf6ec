/*
 * Navigation request from the first screen to the animated game screen, carrying firstPiece and
 * startPlayer, which both default to 1. Its Bundle keys must match the ones
 * AnimateGameFragmentArgs.fromBundle reads, or the receiver silently falls back to 1.
 */
package app.game;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.maverick.saar.R;

public final class FirstFragmentAction implements NavDirections {
    public final int firstPiece;
    public final int startPlayer;

    public FirstFragmentAction() {
        this(1, 1);
    }

    @Override // NavDirections
    public int getActionId() {
        // Generated resource id that selects the navigation-graph action to follow.
        return R.id.action_FirstFragment_to_AnimateGameFragment;
    }

    @Override // NavDirections
    public Bundle getArguments() {
        // A new Bundle is built on each call, so changing a returned one does not affect later
        // calls.
        Bundle bundle = new Bundle();
        bundle.putInt("firstPiece", this.firstPiece);
        bundle.putInt("startPlayer", this.startPlayer);
        return bundle;
    }

    public FirstFragmentAction(int firstPiece, int startPlayer) {
        this.firstPiece = firstPiece;
        this.startPlayer = startPlayer;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof FirstFragmentAction) {
                FirstFragmentAction firstFragmentAction = (FirstFragmentAction) obj;
                if (this.firstPiece == firstFragmentAction.firstPiece && this.startPlayer == firstFragmentAction.startPlayer) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Same formula as the argument class, startPlayer + 31 * firstPiece; the defaults (1, 1)
        // give 32.
        return Integer.hashCode(this.startPlayer) + (Integer.hashCode(this.firstPiece) * 31);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("ActionFirstFragmentToAnimateGameFragment(firstPiece=");
        sb.append(this.firstPiece);
        sb.append(", startPlayer=");
        sb.append(this.startPlayer);
        sb.append(")");
        return sb.toString();
    }
}
