// Stand-in for the game's server, the cloud function behind LambdaInterface.processRequest: it
// keeps the games by code while the process lives and computes each answer from the request. Its
// pushes ("ACTION||gc||payload") reach this device as push services deliver to a phone: a
// notification whose tap opens the app with the extra "data" set to the pushed text.
package gameserver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GameServer {
    public static final String FUNCTION_NAME = "processRequest";
    private static final String CHANNEL = "game_messages";
    private static final Gson gson = new Gson();
    /** Device tokens of each game, by game code. */
    private static final Map<String, List<String>> games = new HashMap<>();
    private static int notificationId;

    private GameServer() {
    }

    /** The function as the Lambda client calls it: a JSON string in, a JSON string out. */
    public static byte[] invoke(Context context, byte[] payload) {
        String request = gson.fromJson(new String(payload, StandardCharsets.UTF_8), String.class);
        return gson.toJson(processRequest(context, request)).getBytes(StandardCharsets.UTF_8);
    }

    public static synchronized String processRequest(Context context, String request) {
        try {
            JSONObject json = new JSONObject(request);
            String action = json.getString("rc");
            String code = json.getString("gc");
            List<String> devices = games.get(code);
            switch (action) {
                case "REGISTER_CODE":
                    if (devices != null) return "1||The game code " + code + " is already taken";
                    devices = new ArrayList<>();
                    devices.add(json.getString("token"));
                    games.put(code, devices);
                    return "0||Game " + code + " registered";
                case "REGISTER_CLAIM":
                    if (devices == null) return "1||No game found with the code " + code;
                    String token = json.getString("token");
                    if (!devices.contains(token)) devices.add(token);
                    push(context, devices, "CLAIMED||" + code + "||" + json.getString("pl") + "||" + json.getString("id"));
                    return "0||Spot claimed in game " + code;
                case "TAKE_OFF":
                case "QUIT":
                    if (devices == null) return "1||No game found with the code " + code;
                    push(context, devices, action + "||" + code + "||" + json.getString("dt"));
                    return "0||" + action + " sent";
                default:
                    return "Error||Unknown request " + action;
            }
        } catch (JSONException e) {
            return "Error||" + e.getMessage();
        }
    }

    private static void push(Context context, List<String> devices, String text) {
        String thisDevice = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        for (String token : devices) {
            if (!token.equals(thisDevice)) {
                Log.i("GameServer", "Push for another device: " + text);
                continue;
            }
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Game messages", NotificationManager.IMPORTANCE_DEFAULT));
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).putExtra("data", text);
            int id = ++notificationId;
            Notification notification = new Notification.Builder(context, CHANNEL)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(text.substring(0, text.indexOf("||")))
                    .setContentText(text)
                    .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true)
                    .build();
            manager.notify(id, notification);
        }
    }
}
