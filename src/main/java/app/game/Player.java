/*
 * Keeps each value in a field behind a plain getter and setter with no checks, so whatever a
 * setter stored last is what every screen reads next. String fields start empty rather than null,
 * the game mode starts LOCAL, the play order REGULAR, sound off and the animation speed 0 until a
 * setter runs. The seat array and the pending-message map are final and handed out as they are, so
 * callers change their contents in place and every holder of the model sees the change.
 */
package app.game;

import android.util.DisplayMetrics;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModel;

import com.maverick.saar.LambdaInterface;

import java.util.HashMap;

/**
 * State shared by MainActivity and its screens: settings, the players of the current game and the
 * online game being hosted or joined.
 */
public final class Player extends ViewModel {
    private long animSpeed;
    private boolean soundEnabled;
    private String soundMove = "";
    private String soundCapture = "";
    /**
     * This and the toolbar stay null until their setters run, and their getters return them as
     * stored.
     */
    private DisplayMetrics displayMetrics;
    private Toolbar toolbar;
    private GameMode gameMode = GameMode.LOCAL;
    private String gameCode = "";
    /**
     * Exactly four seats; the array reference never changes, but its entries can still be changed
     * or replaced through getPlayers.
     */
    private final PlayerData[] players = new PlayerData[4];
    private PlayOrder playOrder = PlayOrder.REGULAR;
    private String token = "";
    private String playerId = "";
    private boolean navigated;
    /**
     * getPendingMessages returns this map itself, so entries that callers add or remove stay in
     * the model between calls.
     */
    private final HashMap<Integer, String> pendingMessages = new HashMap<>();
    private LambdaInterface lambdaInterface;

    /**
     * Seeds index i with the name "Player " + (i + 1) and the id (i + 1) as a string, so index 0
     * gets "Player 1" and "1" and no seat starts null.
     */
    public Player() {
        for (int i = 0; i < players.length; i++) {
            players[i] = new PlayerData("Player " + (i + 1), String.valueOf(i + 1));
        }
    }

    public long getAnimSpeed() {
        return animSpeed;
    }

    public void setAnimSpeed(long animSpeed) {
        this.animSpeed = animSpeed;
    }

    public boolean getSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public String getSoundMove() {
        return soundMove;
    }

    public void setSoundMove(String soundMove) {
        this.soundMove = soundMove;
    }

    public String getSoundCapture() {
        return soundCapture;
    }

    public void setSoundCapture(String soundCapture) {
        this.soundCapture = soundCapture;
    }

    public DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    /**
     * Returns the live array, not a copy: assigning players[k] or changing an entry's fields
     * alters the model's state.
     */
    public PlayerData[] getPlayers() {
        return players;
    }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    public void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public boolean getNavigated() {
        return navigated;
    }

    public void setNavigated(boolean navigated) {
        this.navigated = navigated;
    }

    public HashMap<Integer, String> getPendingMessages() {
        return pendingMessages;
    }

    public LambdaInterface getLambdaInterface() {
        return lambdaInterface;
    }

    public void setLambdaInterface(LambdaInterface lambdaInterface) {
        this.lambdaInterface = lambdaInterface;
    }
}
