/*
 * Hosts the game screen. It sets up a full-screen window with a toolbar, installs a process-wide
 * crash handler, checks for app updates, and loads the animation speed and sound settings from the
 * activity's private preferences into a shared Player view model. Menu choices open dialogs whose
 * listeners receive this activity. The static setters update the model and save to the same
 * preferences. Choosing a sound goes through the system ringtone picker, whose result is handled
 * in onActivityResult. Sound changes and notification payloads reach other screens as local
 * broadcasts, and a VIEW link with a joinGame query switches the model into join mode.
 */
package com.maverick.saar;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelLazy;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import app.game.ExceptionLogger;
import app.game.Finishable;
import app.game.GameMode;
import app.game.Player;
import app.game.UpdateResultListener;
import app.game.ViewIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import unnamed.MainActivityOptionListener;
import unnamed.MainActivityToggleListener;

public final class MainActivity extends AppCompatActivity {
   /**
    * Created in onCreate and used by onResume without a null check, so onResume relies on onCreate
    * having run first.
    */
   public AppUpdateManager appUpdateManager;
   /**
    * Kept on the instance so a repeated onCreate reuses the same handler and replaces the default
    * handler only when another one is installed.
    */
   public ExceptionLogger crashHandler;
   /**
    * Built lazily by findViewCached and maps each view id to the view found for it.
    */
   public HashMap<Integer, View> viewCache;
   /**
    * Resolved on the first getValue through ViewStoreGetter and ViewModelFactoryGetter, so the
    * Player lives in this activity's ViewModelStore.
    */
   public final Lazy<Player> viewModel;
   /**
    * onActivityResult uses these request codes to tell the update flow's result (100) from the
    * ringtone picker's (101).
    */
   public final int updateRequestCode;
   public final int soundRequestCode;

   public MainActivity() {
      this.viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(Player.class), new ViewStoreGetter(this), new ViewModelFactoryGetter(this));
      this.updateRequestCode = 100;
      this.soundRequestCode = 101;
   }

   /**
    * Stores the speed in the model, then saves the model's value rather than the argument under
    * the key that onCreate reads back; commit writes synchronously.
    */
   public static final void setAnimSpeed(MainActivity activity, long speed) {
      activity.getViewModel().setAnimSpeed(speed);
      SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
      if (pref != null) {
         SharedPreferences.Editor editor = pref.edit();
         editor.putLong(activity.getString(R.string.anim_speed_pref), activity.getViewModel().getAnimSpeed());
         editor.commit();
      }

   }

   /**
    * Enabling only opens the ringtone picker and saves nothing yet, because the choice is saved in
    * onActivityResult. Disabling saves the flag, clears the stored move sound to an empty string
    * and broadcasts SOUND_CHANGED at once.
    */
   public static final void setSoundEnabled(MainActivity activity, boolean enabled) {
      Uri uri;
      // The flag is read before setSoundEnabled below, so the picker preselects the saved move
      // sound only if sound was already on; otherwise the default notification tone is offered.
      if (activity.getViewModel().getSoundEnabled()) {
         uri = Uri.parse(activity.getViewModel().getSoundMove());
      } else {
         uri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION);
      }

      Player model = activity.getViewModel();
      model.setSoundEnabled(enabled);
      if (enabled) {
         Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
         intent.putExtra("android.intent.extra.ringtone.TYPE", RingtoneManager.TYPE_NOTIFICATION)
         .putExtra("android.intent.extra.ringtone.TITLE", activity.getString(R.string.txt_select_tone))
         .putExtra("android.intent.extra.ringtone.EXISTING_URI", uri)
         .putExtra("android.intent.extra.ringtone.SHOW_SILENT", false)
         .putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", false);
         // The chosen tone comes back to onActivityResult under soundRequestCode.
         activity.startActivityForResult(intent, activity.soundRequestCode);
      } else {
         SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
         if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(activity.getString(R.string.sound_pref), activity.getViewModel().getSoundEnabled());
            editor.putString(activity.getString(R.string.sound_move), "");
            editor.commit();
            Intent intent = new Intent("SOUND_CHANGED");
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity.getBaseContext());
            lbm.sendBroadcast(intent);
         }

      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Any update result other than RESULT_OK is logged and reported in a dialog that has only an
      // OK button; nothing retries here.
      if (requestCode == this.updateRequestCode) {
         if (resultCode != RESULT_OK) {
            Log.e("Saar:MainActivity", "Update flow failed! Result code: " + resultCode);
            (new AlertDialog.Builder(this)).setTitle(this.getString(R.string.title_update_reqd))
            .setMessage(this.getString(R.string.msg_update_failed))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setNegativeButton(android.R.string.ok, null).show();
         }
      }

      // A cancelled picker leaves the preferences and the model untouched.
      if (requestCode == this.soundRequestCode && resultCode == RESULT_OK) {
         Uri uri = data != null ? data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI") : null;
         StringBuilder message = (new StringBuilder()).append("URI path: ");
         String uriText;
         if (uri != null) {
            uriText = uri.toString();
         } else {
            uriText = null;
         }

         Log.i("Saar:MainActivity", message.append(uriText).toString());
         SharedPreferences pref = this.getPreferences(Context.MODE_PRIVATE);
         if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            // Saves the enabled flag that setSoundEnabled put into the model before the picker
            // opened.
            editor.putBoolean(this.getString(R.string.sound_pref), this.getViewModel().getSoundEnabled());
            String soundUri;
            if (uri != null) {
               soundUri = uri.toString();
            } else {
               soundUri = null;
            }

            // When no URI comes back, putString with null removes the key, so onCreate falls back
            // to its empty-string default while the model receives "" below.
            editor.putString(this.getString(R.string.sound_move), soundUri);
            editor.commit();
            Player model = this.getViewModel();
            String soundMove;
            if (uri != null) {
               soundMove = uri.toString();
            } else {
               soundMove = "";
            }

            model.setSoundMove(soundMove);
            // Lets registered receivers pick up the newly chosen sound.
            Intent intent = new Intent("SOUND_CHANGED");
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this.getBaseContext());
            lbm.sendBroadcast(intent);
         }

      }

   }

   @Override
   public void onBackPressed() {
      List<Fragment> fragments;

      // Only a NavHostFragment counts; any other fragment, or none, leaves current null, and then
      // this method does nothing.
      Fragment hostFragment = this.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);

      if (!(hostFragment instanceof NavHostFragment)) {
         hostFragment = null;
      }

      NavHostFragment navHost = (NavHostFragment) hostFragment;
      Fragment current = null;
      if (navHost != null) {
         FragmentManager childManager = navHost.getChildFragmentManager();
         if (childManager != null) {
            fragments = childManager.getFragments();
            if (fragments != null) {
               // The first child of the host's fragment manager is treated as the screen on show.
               current = fragments.get(0);
            }
         }
      }

      // The visible screen gets the first chance to handle back; default handling runs only when it declines
      if (current instanceof Finishable) {
         // A true result means the screen dealt with the press itself; only false passes it on to
         // the dispatcher.
         boolean handled = ((Finishable) current).isFinished();
         if (!handled) {
            this.getOnBackPressedDispatcher().onBackPressed();
         }
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      Intent intent;
      String queryId = null;

      super.onCreate(savedInstanceState);
      // Hides the status bar for the whole activity.
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.setContentView(R.layout.activity_main);

      // The toolbar is looked up through the cache and is also handed to the model below.
      Toolbar toolbar = (Toolbar) this.findViewCached(ViewIds.toolbar);
      this.setSupportActionBar(toolbar);

      // Checks for an update once at creation; UpdateResultListener receives the resulting info.
      this.appUpdateManager = AppUpdateManagerFactory.create(this.getBaseContext());
      Task<AppUpdateInfo> task = this.appUpdateManager.getAppUpdateInfo();
      task.addOnSuccessListener(new UpdateResultListener(this));
      // Keeps whatever orientation the screen has at launch.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
         this.setTurnScreenOn(true);
      }

      if (this.crashHandler == null) {
         this.crashHandler = new ExceptionLogger(this);
      }

      // The handler becomes the default for every thread, and the set is skipped when it is
      // already installed.
      if (!Objects.equals(Thread.getDefaultUncaughtExceptionHandler(), this.crashHandler)) {
         Thread.setDefaultUncaughtExceptionHandler(this.crashHandler);
      }

      this.getLifecycle().addObserver(new AppLifecycleObserver(this.getBaseContext()));
      this.getViewModel().setDisplayMetrics(this.getBaseContext().getResources().getDisplayMetrics());
      this.getViewModel().setToolbar(toolbar);

      // Restores what the setters and onActivityResult saved. The defaults are the first
      // animSpeeds entry, sound off, and the empty_string resource for both sound URIs.
      SharedPreferences pref = this.getPreferences(Context.MODE_PRIVATE);
      if (pref != null) {
         this.getViewModel().setAnimSpeed(pref.getLong(this.getString(R.string.anim_speed_pref), HelperFunctionsKt.animSpeeds[0]));
         this.getViewModel().setSoundEnabled(pref.getBoolean(this.getString(R.string.sound_pref), false));
         String storedValue = pref.getString(this.getString(R.string.sound_move), this.getString(R.string.empty_string));
         this.getViewModel().setSoundMove(String.valueOf(storedValue));
         storedValue = pref.getString(this.getString(R.string.sound_capture), this.getString(R.string.empty_string));
         this.getViewModel().setSoundCapture(String.valueOf(storedValue));
         intent = this.getIntent();
         String action = intent != null ? intent.getAction() : null;

         if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
               queryId = data.getEncodedQuery();
            }
         }

         // A join link carries the game to join as "joinGame=<id>"
         if ("android.intent.action.VIEW".equals(action) && queryId != null && queryId.length() > 0 && "joinGame".equals(StringsKt.substringBefore(queryId, "=", queryId))) {
            // For the query "joinGame=AB12" the key matches and the game code becomes "AB12". With
            // no "=", both substring calls return the whole query, so a bare "joinGame" sets the
            // code to "joinGame".
            this.getViewModel().setGameMode(GameMode.JOIN);
            this.getViewModel().setGameCode(StringsKt.substringAfter(queryId, "=", queryId));
         }
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getMenuInflater();

      inflater.inflate(R.menu.menu_main, menu);
      return true;
   }

   /**
    * Calls findViewById once per id and serves later calls from viewCache. A null result is stored
    * too, but it reads back as a miss, so the next call looks it up again.
    */
   public View findViewCached(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      View view = this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void onNewIntent(Intent intent) {

      super.onNewIntent(intent);
      Log.i("Saar:MainActivity", "onNewIntent - starting");
      Bundle extras = intent.getExtras();
      if (extras != null) {

         // String.valueOf turns a missing data extra into the text "null", which then becomes the
         // broadcast action.
         String data = String.valueOf(extras.get("data"));

         Log.i("Saar:MainActivity", "Data received at onNewIntent: " + data);
         // Payload is "<broadcast action>||<data>"; pass it on as a local broadcast
         String ch = StringsKt.substringBefore(data, "||", data);
         // For "CHAT||hello" the action is CHAT and the data is "hello". Without "||", both the
         // action and the data are the whole string.
         data = StringsKt.substringAfter(data, "||", data);
         Intent broadcast = new Intent(ch);
         broadcast.putExtra("data", data);
         LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this.getBaseContext());

         lbm.sendBroadcast(broadcast);
      }

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      boolean isSuccess = true;
      // Handled items return true, and unknown ids fall through to the superclass result.
      switch (item.getItemId()) {
      case R.id.action_about:
         // The display metrics only go to the log, one value per line.
         StringBuilder builder = new StringBuilder();
         StringBuilder detailsBuilder = builder.append("Density: ");
         detailsBuilder.append(getViewModel().getDisplayMetrics().density).append(" - ").append(getViewModel().getDisplayMetrics().densityDpi);
         detailsBuilder.append(System.lineSeparator());
         detailsBuilder.append("Width: ").append(getViewModel().getDisplayMetrics().widthPixels);
         detailsBuilder.append(System.lineSeparator());
         detailsBuilder.append("Height: ").append(getViewModel().getDisplayMetrics().heightPixels);
         detailsBuilder.append(System.lineSeparator());
         detailsBuilder.append("x, y: ").append(getViewModel().getDisplayMetrics().xdpi).append(", ").append(getViewModel().getDisplayMetrics().ydpi);
         String details = builder.toString();
         final SimpleDateFormat buildDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss zzz", Locale.getDefault());
         String versionInfo = getString(R.string.txt_about);
         // The about text carries VERSION, BUILD_DATE and NL placeholders, which are replaced in
         // turn; the last one becomes the platform line separator.
         versionInfo = StringsKt.replace(versionInfo, "VERSION", "2.0.2.2", false);
         // A fixed epoch-millisecond value, formatted in the device's default locale and time
         // zone.
         String buildDateVal = buildDateFormat.format(new Date(1605336960555L));
         versionInfo = StringsKt.replace(versionInfo, "BUILD_DATE", buildDateVal, false);
         versionInfo = StringsKt.replace(versionInfo, "NL", System.lineSeparator(), false);
         Toast.makeText(getBaseContext(), versionInfo, Toast.LENGTH_LONG).show();
         Log.i("Saar:MainActivity", details);
         break;
      // Each button gets a listener holding this activity and its own index: 0 for slow and 1 for
      // fast.
      case R.id.action_anim_speed:
         (new AlertDialog.Builder(this)).setTitle(this.getString(R.string.action_anim_speed))
         .setMessage(this.getString(R.string.txt_anim_speed))
         .setIcon(android.R.drawable.ic_menu_set_as)
         .setPositiveButton(this.getString(R.string.anim_speed_slow), new MainActivityOptionListener(0, this))
         .setNegativeButton(this.getString(R.string.anim_speed_fast), new MainActivityOptionListener(1, this))
         .show();
         break;

      // Both link items go through openLink, which picks the page from the same item id.
      case R.id.action_change_log:
         openLink(item);
         break;
      case R.id.action_rules:
         openLink(item);
         break;

      // As with animation speed, index 0 goes with the On button and index 1 with the Off button.
      case R.id.action_sound_on:
         (new AlertDialog.Builder(this)).setTitle(this.getString(R.string.action_sound_on))
         .setMessage(this.getString(R.string.txt_sound_on))
         .setIcon(android.R.drawable.ic_menu_set_as)
         .setPositiveButton(this.getString(R.string.str_on), new MainActivityToggleListener(0, this))
         .setNegativeButton(this.getString(R.string.str_off), new MainActivityToggleListener(1, this))
         .show();
         break;
      default:
         isSuccess = super.onOptionsItemSelected(item);
      }

      return isSuccess;
   }

   @Override
   public void onResume() {
      super.onResume();
      // Runs on every resume, so an update interrupted mid-flow is relaunched each time the screen
      // returns; the relaunched flow reports to onActivityResult under updateRequestCode.
      Task<AppUpdateInfo> task = this.appUpdateManager.getAppUpdateInfo();
      task.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
         @Override
         public void onSuccess(AppUpdateInfo appUpdateInfo) {
            // An update started earlier is still in progress, so resume it as an immediate update
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
               try {
                  appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, updateRequestCode);
               } catch (IntentSender.SendIntentException e) {
                  // A failure to launch the flow is rethrown unchecked instead of being handled
                  // here.
                  throw new RuntimeException(e);
               }
            }
         }
      });
   }

   /**
    * Maps the change-log and rules items to their pages and opens them with whatever app handles
    * VIEW. Any other item gives an empty URL, so nothing opens, yet the method still returns true.
    */
   public final boolean openLink(MenuItem item) {
      String url;
      switch (item.getItemId()) {
      case R.id.action_change_log:
         url = "https://app.example/change-log";
         break;
      case R.id.action_rules:
         url = "https://app.example/rules";
         break;
      default:
         url = "";
      }

      if (url.length() > 0) {
         try {
            this.startActivity(
            new Intent("android.intent.action.VIEW", Uri.parse(url)));
         } catch (ActivityNotFoundException e) {
            // With no app able to view the page, startActivity throws; a long toast asks the user
            // to install a browser instead.
            Toast.makeText(this.getBaseContext(), (new StringBuilder()).append("No application can handle this request.").append(System.lineSeparator()).append("Please install a web browser").toString(), Toast.LENGTH_LONG).show();

         }
      }

      return true;
   }

   /**
    * The first call creates or fetches the Player from the activity's store, and later calls
    * return that same instance.
    */
   public final Player getViewModel() {
      return viewModel.getValue();
   }
}
