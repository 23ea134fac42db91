// Stand-in for the UMeng push service (com.umeng.message): what a registration calls back with.
package com.umeng.message;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);
}
