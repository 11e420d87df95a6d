/*
 * Applies a batch of Wi-Fi radio options, received as a tagged byte blob, through FusionManager,
 * and reads each option back by the same name. processBlob first parses the whole blob into name
 * and value pairs and sets options only once parsing has succeeded, so a malformed blob changes
 * nothing. The options table links each tag number to the option name that both processBlob and
 * the getters pass to FusionManager; its slot 0 is null because tag 0 is skipped as padding and
 * never looked up.
 */
package com.symbol.msp.service;

import com.symbol.fusionwrapper.FusionManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class FusionWiFiSetting {
    public final static byte blobid80211d = 1;
    public final static byte blobidCountry = 2;
    public final static byte blobidRFBand24Enable = 3;
    public final static byte blobidRFBand24Channels = 4;
    public final static byte blobidRFBand5Enable = 5;
    public final static byte blobidRFBand5Channels = 6;
    public final static byte blobid80211dCC = 7;

    public final static int errorInvalidValue = -101;
    public final static int errorFusionOption = -102;

    // Fusion option names, by blob id
    private final static String[] options = { null, "80211d", "country", "rfband24enable", "rfband24channels", "rfband5enable",
            "rfband5channels", "80211dcc" };

    /*------------------------------------------------------------
     * Tag and value pairs ending in 0xFF: one byte for an enable
     * flag, a zero-terminated string otherwise.
     * -1: Unrecognized request tag or truncated blob
     * 0: Completed.
     *------------------------------------------------------------*/
    public static int processBlob(byte[] blob, int settingOperation) {
        int retval = 0;
        int indexBlob = 0;
        // LinkedHashMap keeps the blob's order for setOption; a repeated tag keeps its first
        // position but takes its last value.
        Map<String, String> values = new LinkedHashMap<String, String>();

        while (indexBlob < blob.length && blob[indexBlob] != -1 && retval == 0) {
            // The loop test compares the signed byte with -1, which is 0xFF; the mask then turns
            // the tag into 0 to 254 for the switch.
            int blobId = blob[indexBlob] & 0xff;
            indexBlob++;

            switch (blobId) {
            case 0:
                break;

            case blobid80211d:
            case blobidRFBand24Enable:
            case blobidRFBand5Enable:
                if (indexBlob >= blob.length) {
                    retval = -1;
                    break;
                }
                // Any nonzero byte counts as enabled, so {1, 5, 0xFF} sets 80211d to "1".
                values.put(options[blobId], blob[indexBlob] != 0 ? "1" : "0");
                indexBlob++;
                break;

            case blobidCountry:
            case blobidRFBand24Channels:
            case blobidRFBand5Channels:
            case blobid80211dCC:
                StringBuffer valueBfr = new StringBuffer();
                while (indexBlob < blob.length && blob[indexBlob] != 0) {
                    valueBfr.append((char)blob[indexBlob]);
                    indexBlob++;
                }
                // Reaching the end before a zero byte means the string was never terminated.
                if (indexBlob >= blob.length) {
                    retval = -1;
                    break;
                }
                indexBlob++;
                // A bare terminator such as {2, 0, 0xFF} gives an empty value, which is refused
                // with errorInvalidValue.
                if (valueBfr.length() == 0)
                    retval = errorInvalidValue;
                else
                    values.put(options[blobId], valueBfr.toString());
                break;

            default:
                // invalid request
                retval = -1;
                break;
            }
        }
        // The loop also ends when it runs out of bytes; if no 0xFF terminator was seen, the blob
        // counts as truncated, and this includes an empty array.
        if (retval == 0 && indexBlob >= blob.length)
            retval = -1;

        if (retval == 0) {
            // Every pair is attempted even after one fails, and any failure turns the result into
            // errorFusionOption.
            for (Map.Entry<String, String> value : values.entrySet()) {
                if (!FusionManager.setOption(value.getKey(), value.getValue()))
                    retval = errorFusionOption;
            }
        }
        return retval;
    }

    public static String get80211d() {
        return FusionManager.getOption(options[blobid80211d]);
    }

    public static String getCountryOfOperation() {
        return FusionManager.getOption(options[blobidCountry]);
    }

    public static String getRFBand24Enable() {
        return FusionManager.getOption(options[blobidRFBand24Enable]);
    }

    public static String getEnabledRFBand24Channels() {
        return FusionManager.getOption(options[blobidRFBand24Channels]);
    }

    public static String getRFBand5Enable() {
        return FusionManager.getOption(options[blobidRFBand5Enable]);
    }

    public static String getEnabledRFBand5Channels() {
        return FusionManager.getOption(options[blobidRFBand5Channels]);
    }

    public static String get80211dCC() {
        return FusionManager.getOption(options[blobid80211dCC]);
    }

    public static String getFusionBuildVersion() {
        return FusionManager.getBuildVersion();
    }
}
