/*
 * Player lifecycle states; PlayerData starts each player at NOT_IN_PLAY.
 */
package app.game;

public enum PlayerState {
    IN_PLAY,
    WON,
    QUIT,
    NOT_IN_PLAY
}
