package app.game;

/**
 * Requests sent to the game server; each is sent by its name as "rc".
 */
public enum RequestType {
    REGISTER_CODE,
    REGISTER_CLAIM,
    TAKE_OFF,
    QUIT
}
