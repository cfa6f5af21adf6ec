/*
 * Lets callers ask whether an object has reached its finished state.
 */
package app.game;

public interface Finishable {
    boolean isFinished();
}
