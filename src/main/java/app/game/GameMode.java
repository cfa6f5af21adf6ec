/*
 * Lists the three game setup modes: LOCAL, NEW and JOIN.
 */
package app.game;

public enum GameMode {
    LOCAL,
    NEW,
    JOIN
}
