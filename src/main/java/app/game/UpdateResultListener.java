package app.game;

import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.maverick.saar.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateResultListener<ResultT> implements OnSuccessListener<ResultT> {
    public final MainActivity activity;

    public UpdateResultListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    // Starts the update flow when the received update info reports an allowed update.
    @Override // OnSuccessListener
    public void onSuccess(ResultT obj) {
        AppUpdateManager updateManager;
        AppUpdateInfo updateInfoData = (AppUpdateInfo) obj;
        if (updateInfoData.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            AppUpdateInfo updateInfo = updateInfoData;
            if (updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                MainActivity mainActivity = this.activity;
                updateManager = mainActivity.appUpdateManager;
                // Reached if the activity has no appUpdateManager; throw null raises
                // NullPointerException if the call above returns.
                if (updateManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
                    throw null;
                }
                try {
                    updateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, mainActivity, mainActivity.updateRequestCode);
                } catch (IntentSender.SendIntentException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
