/*
 * Stand-in for Adjust's OAID add-on: it records that the OAID is to be read when Adjust starts.
 * There is no device OAID service here, so nothing more is read.
 */
package com.adjust.sdk.oaid;

import android.content.Context;

public class AdjustOaid {
    public static boolean isOaidToBeRead;

    public static void readOaid(Context context) {
        isOaidToBeRead = true;
    }
}
