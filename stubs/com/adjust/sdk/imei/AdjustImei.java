/*
 * Stand-in for Adjust's IMEI add-on: it records that the IMEI is to be read when Adjust starts.
 * There is no telephony service here, so nothing more is read.
 */
package com.adjust.sdk.imei;

public class AdjustImei {
    public static boolean isImeiToBeRead;

    public static void readImei() {
        isImeiToBeRead = true;
    }
}
