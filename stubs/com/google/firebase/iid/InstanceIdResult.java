// Stand-in for Firebase instance id's InstanceIdResult: the device token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
