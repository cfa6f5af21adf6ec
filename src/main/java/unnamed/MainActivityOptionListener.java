package unnamed;

import android.content.DialogInterface;

import com.maverick.saar.HelperFunctionsKt;
import com.maverick.saar.MainActivity;

/**
 * Dialog button handler that sets the MainActivity animation speed from
 * HelperFunctionsKt.retryDelaysMs. The target must be a MainActivity.
 */
public final class MainActivityOptionListener implements DialogInterface.OnClickListener {
    // Index into the shared value table
    public final int selector;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        int n2 = this.selector;
        // Only selectors 0 and 1 are handled, and any other value throws a NullPointerException
        // when clicked.
        if (n2 != 0) {
            if (n2 != 1) {
                throw null;
            }
            MainActivity.setAnimSpeed((MainActivity)this.target, HelperFunctionsKt.retryDelaysMs[1]);
        } else {
            MainActivity.setAnimSpeed((MainActivity)this.target, HelperFunctionsKt.retryDelaysMs[0]);
        }
    }

    public MainActivityOptionListener(int n, Object object) {
        this.selector = n;
        this.target = object;
    }
}
