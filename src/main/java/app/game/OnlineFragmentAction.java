/*
 * Navigation request from the online screen to the animated game screen, carrying firstPiece and
 * startPlayer, which both default to 1. It writes the same Bundle keys that
 * AnimateGameFragmentArgs.fromBundle reads, so both screens reach the game screen with arguments
 * of one shape.
 */
package app.game;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.maverick.saar.R;

public final class OnlineFragmentAction implements NavDirections {
    public final int firstPiece;
    public final int startPlayer;

    public OnlineFragmentAction() {
        this(1, 1);
    }

    @Override // NavDirections
    public int getActionId() {
        // Generated resource id naming the online-to-game action in the navigation graph.
        return R.id.action_OnlineFragment_to_AnimateGameFragment;
    }

    @Override // NavDirections
    public Bundle getArguments() {
        // A new Bundle is built on each call; the key strings must stay identical to those in
        // AnimateGameFragmentArgs.
        Bundle bundle = new Bundle();
        bundle.putInt("firstPiece", this.firstPiece);
        bundle.putInt("startPlayer", this.startPlayer);
        return bundle;
    }

    public OnlineFragmentAction(int firstPiece, int startPlayer) {
        this.firstPiece = firstPiece;
        this.startPlayer = startPlayer;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof OnlineFragmentAction) {
                OnlineFragmentAction onlineFragmentAction = (OnlineFragmentAction) obj;
                if (this.firstPiece == onlineFragmentAction.firstPiece && this.startPlayer == onlineFragmentAction.startPlayer) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // startPlayer + 31 * firstPiece; (2, 5) gives 5 + 62 = 67, equal to the argument class's
        // hash for the same pair.
        return Integer.hashCode(this.startPlayer) + (Integer.hashCode(this.firstPiece) * 31);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("ActionOnlineFragmentToAnimateGameFragment(firstPiece=");
        sb.append(this.firstPiece);
        sb.append(", startPlayer=");
        sb.append(this.startPlayer);
        sb.append(")");
        return sb.toString();
    }
}
