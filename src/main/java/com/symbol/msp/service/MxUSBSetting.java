/*
 * Applies the ADB debugging and USB mass storage switches from a tagged byte blob to Android's
 * global settings, and reads them back as strings. As with the Wi-Fi parser, the blob is parsed
 * completely before anything is written, so a truncated blob or an unknown tag writes no setting.
 * It takes its content resolver from MspService.appContext, which has to be set before either
 * direction is used.
 */
package com.symbol.msp.service;

import android.content.ContentResolver;
import android.provider.Settings;

public class MxUSBSetting {
    public final static byte blobidAdbDebugMode = 1;
    public final static byte blobidUSBMassStorage = 2;

    public final static int errorSetAdbDebugMode = -101;
    public final static int errorSetUSBMassStorage = -102;

    /*------------------------------------------------------------
     * Tag and one-byte value pairs ending in 0xFF.
     * -1: Unrecognized request tag or truncated blob
     * 0: Completed.
     *------------------------------------------------------------*/
    public static int processBlob(byte[] blob, int settingOperation) {
        int retval = 0;
        int indexBlob = 0;
        // -1 marks a switch the blob didn't mention, so only mentioned switches are written; a
        // repeated tag keeps its last value.
        int adbDebugMode = -1; // none specified
        int usbMassStorage = -1; // none specified

        while (indexBlob < blob.length && blob[indexBlob] != -1 && retval == 0) {
            int blobId = blob[indexBlob] & 0xff;
            indexBlob++;

            switch (blobId) {
            case 0:
                break;

            case blobidAdbDebugMode:
            case blobidUSBMassStorage:
                if (indexBlob >= blob.length) {
                    retval = -1;
                    break;
                }
                if (blobId == blobidAdbDebugMode)
                    adbDebugMode = blob[indexBlob] != 0 ? 1 : 0;
                else
                    usbMassStorage = blob[indexBlob] != 0 ? 1 : 0;
                indexBlob++;
                break;

            default:
                // invalid request
                retval = -1;
                break;
            }
        }
        if (retval == 0 && indexBlob >= blob.length)
            retval = -1;

        if (retval == 0) {
            ContentResolver contentResolver = MspService.appContext.getContentResolver();
            if (adbDebugMode != -1 && !Settings.Global.putInt(contentResolver, Settings.Global.ADB_ENABLED, adbDebugMode))
                retval = errorSetAdbDebugMode;
            // Mass storage is written only when the ADB write, if any, succeeded, so a failure
            // stops at the first error code.
            if (retval == 0 && usbMassStorage != -1
                    && !Settings.Global.putInt(contentResolver, Settings.Global.USB_MASS_STORAGE_ENABLED, usbMassStorage))
                retval = errorSetUSBMassStorage;
        }
        return retval;
    }

    static String getGlobal(String name) {
        // A setting that is not present reads as "0" through the default argument.
        return Integer.toString(Settings.Global.getInt(MspService.appContext.getContentResolver(), name, 0));
    }

    public static String getstringAdbDebugMode() {
        return getGlobal(Settings.Global.ADB_ENABLED);
    }

    public static String getstringUSBMassStg() {
        return getGlobal(Settings.Global.USB_MASS_STORAGE_ENABLED);
    }
}
