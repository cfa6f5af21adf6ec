/*
 * Handles app update information from the Play Core update API. When an update is available and
 * the immediate type is allowed, it starts an immediate update flow through the activity's
 * appUpdateManager. The activity's updateRequestCode is passed along so the flow's result can be
 * matched to this request.
 */
package app.game;

import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.maverick.saar.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateResultListener implements OnSuccessListener<AppUpdateInfo> {
    public final MainActivity activity;

    public UpdateResultListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    // Starts the update flow when the received update info reports an allowed update.
    @Override // OnSuccessListener
    public void onSuccess(AppUpdateInfo updateInfo) {
        // Any other availability state, such as no update or one already in progress, leaves
        // things unchanged.
        if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                AppUpdateManager updateManager = this.activity.appUpdateManager;
                // Reached if the activity has no appUpdateManager yet.
                if (updateManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
                }
                // A failure to send the update intent is rethrown as an unchecked
                // RuntimeException, so it propagates out of this success callback.
                try {
                    updateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, this.activity, this.activity.updateRequestCode);
                } catch (IntentSender.SendIntentException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
