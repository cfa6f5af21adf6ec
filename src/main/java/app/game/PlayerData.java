/*
 * Keeps a player's fixed name and id next to a mutable current name, current id and state. The
 * current values start equal to the fixed ones and the state starts as NOT_IN_PLAY. equals,
 * hashCode and toString use only playerName and playerId, so changing the state or the current
 * values never changes how two instances compare.
 */
package app.game;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerData {
    public String currentId;
    public String currentName;
    public final String playerId;
    public final String playerName;
    public PlayerState state;

    public PlayerData(String playerName, String playerId) {
        Intrinsics.checkNotNullParameter(playerName, "playerName");
        Intrinsics.checkNotNullParameter(playerId, "playerId");
        this.playerName = playerName;
        this.playerId = playerId;
        // Every new player begins outside play until its state is set.
        this.state = PlayerState.NOT_IN_PLAY;
        this.currentName = playerName;
        this.currentId = playerId;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PlayerData) {
                PlayerData playerData = (PlayerData) obj;
                if (Intrinsics.areEqual(this.playerName, playerData.playerName) && Intrinsics.areEqual(this.playerId, playerData.playerId)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String name = this.playerName;
        int idHash = 0;
        int hashCode = (name != null ? name.hashCode() : 0) * 31;
        String id = this.playerId;
        if (id != null) {
            idHash = id.hashCode();
        }
        // Name hash times 31 plus id hash; name "a" (97) and id "b" (98) give 97 * 31 + 98 = 3105.
        return hashCode + idHash;
    }

    public final void setState(PlayerState playerState) {
        // This setter rejects null, so a state set through it is never null.
        Intrinsics.checkNotNullParameter(playerState, "<set-?>");
        this.state = playerState;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("PlayerData(playerName=");
        sb.append(this.playerName);
        sb.append(", playerId=");
        sb.append(this.playerId);
        sb.append(")");
        return sb.toString();
    }
}
