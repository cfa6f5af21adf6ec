package app.game;

import com.maverick.saar.MainActivity;

public final class UpdateResultListener<ResultT> implements i.b.a.e.a.h.b {
    public final MainActivity activity;

    public UpdateResultListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    // Starts the update flow when the received update info reports an allowed update.
    @Override // i.b.a.e.a.h.b
    public void a(Object obj) {
        i.b.a.e.a.a.b updateManager;
        i.b.a.e.a.a.r updateInfoData = (i.b.a.e.a.a.r) obj;
        if (updateInfoData.c == 2) {
            i.b.a.e.a.a.a updateInfo = (i.b.a.e.a.a.a) updateInfoData;
            if (updateInfo.a(i.b.a.e.a.a.c.a(1)) != null) {
                // This is the same value passed to c.a(1) above, so the flow started matches the
                // type just checked.
                int updateType = 1;
                MainActivity mainActivity = this.activity;
                updateManager = mainActivity.appUpdateManager;
                // Reached if the activity has no appUpdateManager; throw null raises
                // NullPointerException if the call above returns.
                if (updateManager == null) {
                    l.n.b.f_2.b("appUpdateManager");
                    throw null;
                }
                updateManager.a(updateInfo, updateType, mainActivity, mainActivity.updateRequestCode);
            }
        }
    }
}
