// Stand-in for Firebase instance id's result (it needs Google's servers): this device's token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
