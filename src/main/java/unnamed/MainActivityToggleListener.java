/*
 * Dialog button handler that turns MainActivity sound on or off, with the selector fixed at
 * construction choosing which; onClick ignores the dialog and button index it receives.
 */
package unnamed;

import android.content.DialogInterface;

import com.maverick.saar.MainActivity;

public final class MainActivityToggleListener implements DialogInterface.OnClickListener {
    // 0 enables the setting, 1 disables it
    public final int selector;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.selector != 0) {
            if (this.selector != 1) {
                // Any selector other than 0 or 1 throws a NullPointerException here, because throw
                // null does that.
                throw null;
            }
            MainActivity.setSoundEnabled((MainActivity)this.target, false);
        } else {
            MainActivity.setSoundEnabled((MainActivity)this.target, true);
        }
    }

    /**
     * target must be a MainActivity, checked only by the cast when clicked.
     */
    public MainActivityToggleListener(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }
}
