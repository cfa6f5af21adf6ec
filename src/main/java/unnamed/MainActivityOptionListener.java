package unnamed;

import android.content.DialogInterface;

import com.maverick.saar.HelperFunctionsKt;
import com.maverick.saar.MainActivity;

/**
 * Dialog button handler that sets the MainActivity animation speed from
 * HelperFunctionsKt.animSpeeds. The target must be a MainActivity.
 */
public final class MainActivityOptionListener implements DialogInterface.OnClickListener {
    // Index into the shared value table
    public final int selector;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only selectors 0 and 1 are handled, and any other value throws a NullPointerException
        // when clicked.
        if (this.selector != 0) {
            if (this.selector != 1) {
                throw null;
            }
            MainActivity.setAnimSpeed((MainActivity)this.target, HelperFunctionsKt.animSpeeds[1]);
        } else {
            MainActivity.setAnimSpeed((MainActivity)this.target, HelperFunctionsKt.animSpeeds[0]);
        }
    }

    public MainActivityOptionListener(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }
}
