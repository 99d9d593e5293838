/* Stand-in for the store's game SDK: the exit dialog's callback. */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
