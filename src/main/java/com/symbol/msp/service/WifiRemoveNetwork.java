/*
 * Removes saved Wi-Fi networks as a tagged blob directs: one field gives a zero-terminated SSID,
 * and one gives an action byte. Action 0 removes the network with that SSID, and any other action
 * removes every other network. Returns 0, or -1 on a bad blob or when no network list is
 * available.
 */
package com.symbol.msp.service;

import android.net.wifi.WifiConfiguration;

import java.util.List;

public class WifiRemoveNetwork {
    /**
     * Tag bytes of the blob; as signed bytes they compare equal to the byte read in the switch
     * below.
     */
    public static final byte WLAN_REMOVE_NETWORK = (byte)0xE7;
    public static final byte WLAN_REMOVE_ACTION  = (byte)0xE6  ;



    public static int processBlob(byte[] blob) {
        int retval = 0;
        int indexBlob = 0;
        String networkid = "";
        byte action=0;

        // Stops on an error, at the array end or at a 0xff terminator; an unknown tag gives -1.
        while(retval==0 && indexBlob < blob.length && blob[indexBlob] != (byte)0xff)
        {
            switch(blob[indexBlob++])
            {
                default:
                    retval = -1;
                    break;
                case 0:
                    break;
                case WLAN_REMOVE_NETWORK:
                    StringBuffer sb = new StringBuffer();
                    // The SSID runs to a 0 byte, one char per byte, and the increment after the
                    // loop skips that terminator.
                    while(indexBlob < blob.length && blob[indexBlob] != 0) {
                        sb.append((char)blob[indexBlob++]);
                    }
                    indexBlob++;
                    networkid = sb.toString();
                    break;
                case WLAN_REMOVE_ACTION:
                    if(indexBlob < blob.length) {
                        action = blob[indexBlob++];
                    } else {
                        retval = -1;
                    }
                    break;
            }
        }
        // Reaching the end of the array without a 0xff terminator makes the whole blob invalid, so
        // nothing is removed.
        if(indexBlob >= blob.length) {
            retval = -1;
        }
        if(retval == 0) {
            // WifiConfiguration.SSID holds text SSIDs in double quotes, so MyNet is compared as
            // "MyNet" with the quotes.
            networkid = "\"" + networkid + "\"";
            List<WifiConfiguration> networkConfigurations = MspService.wifiManager.getConfiguredNetworks();
            if(networkConfigurations == null) {
                return -1;
            }
            for(WifiConfiguration networkConfiguration: networkConfigurations){
                // Action 0 removes only the first network with that SSID; any other action removes
                // every network whose SSID differs.
                if(action != 0){
                    //delete all but specified
                    if(!networkConfiguration.SSID.equals(networkid)){
                        MspService.wifiManager.removeNetwork(networkConfiguration.networkId);
                    }
                } else {
                    //delete specified
                    if(networkConfiguration.SSID.equals(networkid)){
                        MspService.wifiManager.removeNetwork(networkConfiguration.networkId);
                        break;
                    }
                }
            }
            // Saves the configuration so the removals persist.
            MspService.wifiManager.saveConfiguration();
        }

        return retval;
    }

}
