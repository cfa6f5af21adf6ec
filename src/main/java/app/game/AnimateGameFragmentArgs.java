/*
 * Holds the two integer navigation arguments, firstPiece and startPlayer, for the animated game
 * screen. They are read from a Bundle under the same keys that FirstFragmentAction and
 * OnlineFragmentAction write. Both values default to 1 when absent, and equals, hashCode and
 * toString treat the pair as a single value.
 */
package app.game;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.Intrinsics;

public final class AnimateGameFragmentArgs implements NavArgs {
    public final int firstPiece;
    public final int startPlayer;

    public AnimateGameFragmentArgs(int firstPiece, int startPlayer) {
        this.firstPiece = firstPiece;
        this.startPlayer = startPlayer;
    }

    public static final AnimateGameFragmentArgs fromBundle(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        bundle.setClassLoader(AnimateGameFragmentArgs.class.getClassLoader());
        // Each key is checked on its own, so a missing one falls back to 1 without affecting the
        // other; a bundle holding only firstPiece=3 gives (3, 1).
        return new AnimateGameFragmentArgs(bundle.containsKey("firstPiece") ? bundle.getInt("firstPiece") : 1, bundle.containsKey("startPlayer") ? bundle.getInt("startPlayer") : 1);
    }

    public final int getFirstPiece() {
        return this.firstPiece;
    }

    public final int getStartPlayer() {
        return this.startPlayer;
    }

    public AnimateGameFragmentArgs() {
        this(1, 1);
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AnimateGameFragmentArgs) {
                AnimateGameFragmentArgs animateGameFragmentArgs = (AnimateGameFragmentArgs) obj;
                if (this.firstPiece == animateGameFragmentArgs.firstPiece && this.startPlayer == animateGameFragmentArgs.startPlayer) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Integer.hashCode returns the value itself, so this is startPlayer + 31 * firstPiece;
        // firstPiece=2, startPlayer=5 gives 5 + 62 = 67.
        return Integer.hashCode(this.startPlayer) + (Integer.hashCode(this.firstPiece) * 31);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("AnimateGameFragmentArgs(firstPiece=");
        sb.append(this.firstPiece);
        sb.append(", startPlayer=");
        sb.append(this.startPlayer);
        sb.append(")");
        return sb.toString();
    }
}
