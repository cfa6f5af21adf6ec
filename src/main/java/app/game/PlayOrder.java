/*
 * Lists the four play-order options; their declaration order fixes each ordinal.
 */
package app.game;

public enum PlayOrder {
    REGULAR,
    REVERSE,
    REG_REV,
    REV_REG
}
