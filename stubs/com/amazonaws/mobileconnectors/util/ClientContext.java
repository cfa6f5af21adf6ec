// Stand-in for the AWS mobile client context (aws-android-sdk-lambda is not served): the app's
// context that goes along with every function call.
package com.amazonaws.mobileconnectors.util;

import android.content.Context;

public class ClientContext {
    private final Context context;

    public ClientContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
