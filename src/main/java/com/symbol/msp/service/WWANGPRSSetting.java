/*
 * Applies a WWAN/GPRS settings blob and returns 0 or a negative error code. The blob's tagged
 * fields set radio power, removal of all APNs, one APN to add (name, access point, user, password,
 * optionally made preferred) and a wait time. processBlob parses them, waits for the initial radio
 * state, then does the APN work through ApnUtil and sets radio power through broadcasts. The
 * constructor starts WwanStateThread, whose callbacks update currentWANPower, initialWANPower and
 * the SIM state and notify the three monitor objects. The WAN_WaitFor methods block on those
 * monitors for up to 15 s each, and processBlob stops the thread before it returns.
 */
package com.symbol.msp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.symbol.osx.apn.ApnUtil;
import com.symbol.osx.apn.ApnUtil.ApnSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class WWANGPRSSetting {
    /**
     * Tag bytes that start each field of the settings blob; processBlob reads the value bytes
     * after each tag, and the ID1, ID2 and ID3 variants of a field all fill the same local
     * variable.
     */
    final public byte blobidWWANPower = 1;
    final public byte blobidRemoveConnections = 2;
    final public byte blobidAddConnection = 3;
    final public byte blobidWaitConnection = 4;
    final public byte blobidAlwaysConnected = 10;
    final public byte blobidConnectionNameID1 = 11;
    final public byte blobidAccessPointID1 = 12;
    final public byte blobidUserNameID1 = 13;
    final public byte blobidPasswordID1 = 14;
    final public byte blobidConnectionNameID2 = 15;
    final public byte blobidAccessPointID2 = 16;
    final public byte blobidUserNameID2 = 17;
    final public byte blobidPasswordID2 = 18;
    final public byte blobidConnectionNameID3 = 19;
    final public byte blobidAccessPointID3 = 20;
    final public byte blobidUserNameID3 = 21;
    final public byte blobidPasswordID3 = 22;

    /**
     * Negative result codes returned by processBlob and its helpers, where 0 means success; each
     * byte value widens unchanged to the int result, so errorAddApn is returned as -106.
     */
    final public byte errorNoTelephonyRadio = -101;
    final public byte errorInvalidConnectionName = -102;
    final public byte errorInvalidAccessPoint = -103;
    final public byte errorInvalidUserName = -104;
    final public byte errorInvalidUserPswd = -105;
    final public byte errorAddApn = -106;
    final public byte errorAlwaysConnected = -107;
    final public byte errorNoGSMOREXT = -108;
    final public byte errorAddApnNoPwr = -109;
    final public byte errorAPIAccess = -110;
    final public byte errorAddApnExError = -111;
    final public byte errorSetWwanPwrExError = -112;
    final public byte errorRemoveExError = -118;
    final public byte errorRemoveConnections = -119;
    final public byte errorInvalidBlobId = -120;

    public ApnUtil apnUtil;
    /**
     * Stays -1 until a power state is requested; it is set to the target before waiting so the
     * service state listener knows when to notify objectDesiredWWANState.
     */
    public int desiredWANPower =-1;
    /**
     * Power value read from the blob: 0 off, 1 on, 2 back to the initial state; it stays -1 when
     * the blob has no power field, which SetWWANPower treats as no change.
     */
    public int settingWANPower =-1;
    /**
     * Last radio state reported by the listener, 0 for off and 1 for on; it is 0 until the first
     * callback.
     */
    public int currentWANPower =0;
    /**
     * Stays -1 until the first service state callback copies currentWANPower here and wakes
     * WAN_WaitForInitialPwrState.
     */
    public int initialWANPower =-1;
    /**
     * Monitors waited on by the WAN_WaitFor methods and notified from WwanStateThread callbacks.
     */
    public Object simObject = new Object();
    public Object objectInitialWWANState = new Object();
    public Object objectDesiredWWANState = new Object();
    private WwanStateThread wwanThread = null;
    public TelephonyManager teleMgr;

    
    /**
     * The thread starts at construction so that the first service state callback, which sets
     * initialWANPower, can arrive before processBlob waits for it.
     */
    public WWANGPRSSetting(){
        wwanThread = new WwanStateThread();
        if(wwanThread != null) wwanThread.start();
    }

    /**
     * Parses the whole blob into locals first and then applies the settings in a fixed order; each
     * step runs only while retval is 0, so the first failure is the value returned.
     */
    public int processBlob(byte[] blob, int settingOperation) throws IOException {
        int retval = 0;
        int indexBlob = 0;
        boolean settingsDone = false;
        int removeConnections = 0;
        int addConnection = 0;
        long waitConnection = 0;
        int alwaysConnected = 0;
        String connectionName = null;
        String accessPoint = null;
        String userName =  null;
        String password = null;
        try {
            // A null ApnUtil or a device without telephony sets errorNoTelephonyRadio, which stops
            // the parse loop before any field is read and skips every later step.
            apnUtil= ApnUtil.newInstance(MspService.appContext);
            PackageManager packageMgr = MspService.packageManager;
            if ((apnUtil == null)
                || (!packageMgr.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))) {
                retval = errorNoTelephonyRadio;
            }

            // Reads tag/value pairs up to a 0xff byte; a blob without that byte runs past the
            // array end, and the exception this throws is caught below as errorInvalidBlobId.
            while ((blob[indexBlob] != (byte) 0xff)&&(retval == 0) && !settingsDone) {
                // Masking to 0..255 lets tags above 127, such as 249, match their int case labels.
                int blobId = blob[indexBlob++] & 0xff;
                switch (blobId) {
                    case 249:
                        // one-byte field that is skipped
                        indexBlob++;
                        break;
                    // Zero bytes between fields are padding and are passed over.
                    case 0:
                        break;
                    case blobidWWANPower:
                        // The value byte is kept signed, so 0x02 gives 2, which asks SetWWANPower
                        // to restore the initial power.
                        settingWANPower = blob[indexBlob++];
                        break;
                    case blobidRemoveConnections:
                        removeConnections = blob[indexBlob++];
                        break;
                    case blobidAddConnection:
                        addConnection = blob[indexBlob++];
                        break;
                    case blobidWaitConnection:
                        // Four bytes, big-endian, form an unsigned millisecond count: 00 00 13 88
                        // gives 0x1388 = 5000, which is later passed to Thread.sleep.
                        waitConnection = (0xffL & blob[indexBlob++]) << 24;
                        waitConnection |= (0xffL & blob[indexBlob++]) << 16;
                        waitConnection |= (0xffL & blob[indexBlob++]) << 8;
                        waitConnection |= (0xffL & blob[indexBlob++]);
                        break;
                    case blobidAlwaysConnected:
                        alwaysConnected = blob[indexBlob++];
                        break;
                    case blobidConnectionNameID1:
                    case blobidConnectionNameID2:
                    case blobidConnectionNameID3:
                        // Strings end at a 0 byte, each earlier byte becomes one char, and the
                        // increment after the loop skips the terminator; a later ID2 or ID3 field
                        // overwrites an ID1 value.
                        StringBuffer connectionNameBfr = new StringBuffer();
                        while (blob[indexBlob] != (byte) 0) {
                            connectionNameBfr.append((char) blob[indexBlob++]);
                        }
                        ++indexBlob;
                        connectionName = connectionNameBfr.toString();
                        if (connectionName == null) {
                            retval = errorInvalidConnectionName;
                        }
                        break;
                    case blobidAccessPointID1:
                    case blobidAccessPointID2:
                    case blobidAccessPointID3:
                        StringBuffer accessPointBfr = new StringBuffer();
                        while (blob[indexBlob] != (byte) 0) {
                            accessPointBfr.append((char) blob[indexBlob++]);
                        }
                        ++indexBlob;
                        accessPoint = accessPointBfr.toString();
                        if (accessPoint == null) {
                            retval = errorInvalidAccessPoint;
                        }
                        break;
                    case blobidUserNameID1:
                    case blobidUserNameID2:
                    case blobidUserNameID3:
                        StringBuffer userNameBfr = new StringBuffer();
                        while (blob[indexBlob] != (byte) 0) {
                            userNameBfr.append((char) blob[indexBlob++]);
                        }
                        ++indexBlob;
                        userName = userNameBfr.toString();
                        if (userName == null) {
                            retval = errorInvalidUserName;
                        }
                        break;
                    case blobidPasswordID1:
                    case blobidPasswordID2:
                    case blobidPasswordID3:
                        StringBuffer userPasswordBfr = new StringBuffer();
                        while (blob[indexBlob] != (byte) 0) {
                            userPasswordBfr.append((char) blob[indexBlob++]);
                        }
                        ++indexBlob;
                        password = userPasswordBfr.toString();
                        if (password == null) {
                            retval = errorInvalidUserPswd;
                        }
                        break;
                    case (byte) 0xff:
                        settingsDone = true;
                        break;
                    default:
                        retval = errorInvalidBlobId;
                }
            }
            
            // The initial power must be known before the APN work, because AddApn may turn the
            // radio on and a power value of 2 restores initialWANPower.
            if(retval == 0) {
        		if (apnUtil != null){
            		retval = WAN_WaitForInitialPwrState();
            		if(retval == 0){
                        if (removeConnections != 0)
                            retval = RemoveApns();
                        if (addConnection != 0 && retval == 0)
                            retval = AddApn(connectionName, accessPoint, userName, password, alwaysConnected);
            		}
        		} else {
        			retval = errorAPIAccess;
        		}
                // Radio power is set last, after any power-up done by AddApn, so the final radio
                // state is the requested one.
                if (retval == 0)
                    retval = SetWWANPower(settingWANPower,waitConnection);
            }
        } catch (Exception err) {
            // Any exception while parsing or applying, including a read past the end of the array,
            // is reported as errorInvalidBlobId.
            retval = errorInvalidBlobId;
        }
        // The listener thread is stopped on every return path, which unregisters its receiver and
        // phone state listener.
        if(wwanThread != null) {
            wwanThread.quit();
        }
        return retval;
    }


    /**
     * Deletes every APN from getAllApnList; returns 0 once the list is obtained (even an empty
     * one), errorRemoveConnections when it is null and errorRemoveExError on an exception.
     */
    int RemoveApns() {
        int nRet = errorRemoveConnections;
        try {
            ArrayList<ApnSetting> allApn = apnUtil.getAllApnList();

            if(allApn!=null) {
                ApnSetting apnSetting= null;
                for (Iterator i=allApn.iterator(); i.hasNext();) {
                    apnSetting = (ApnSetting)i.next();
                    int apnID= apnSetting.getAPNId();
                    apnUtil.deleteApn(apnID);
                }
                nRet = 0;
            }
        }catch (Exception e){
            nRet = errorRemoveExError;
        }
        return nRet;
    }

    /**
     * AddApn calls this before adding, so any existing entry with the same NAME is deleted first.
     */
    void RemoveApn(String connectionName) {
        ArrayList<ApnSetting> allApn= apnUtil.getAllApnList();
        if(allApn!=null) {
            ApnSetting apnSetting= null;
            for (Iterator i=allApn.iterator(); i.hasNext();) {
                apnSetting= (ApnSetting)i.next();
                if(connectionName.equals(apnSetting.NAME)){
                    int apnID= apnSetting.getAPNId();
                    apnUtil.deleteApn(apnID);
                }
            }
        }
    }

    /**
     * Makes sure the radio is on, waits for a ready SIM, then replaces any APN of the same name
     * with the given values; a nonzero alwaysConnected also makes the new APN preferred.
     */
    int AddApn(String connectionName, String accessPoint, String username , String password, int alwaysConnected) {
        int nResult = 0;
        ApnSetting newApn = new ApnSetting();
    
        try {

            // An airplane mode setting of 1 means on; a missing setting counts as off.
            boolean isAirPlaneModeOn= Settings.System.getInt(MspService.appContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0)==1;

            // The radio must be on before an APN is added: airplane mode is turned off if it is
            // set, otherwise the radio power broadcast is sent.
            if(isAirPlaneModeOn|| currentWANPower==0) {

                if(isAirPlaneModeOn)
                    DisableAirplaneMode();
                else
                    WAN_SetRadioPower(1);
                // desiredWANPower is set so the listener notifies once the radio reports on; if
                // that does not happen within 15 s the result becomes errorAddApnNoPwr.
                desiredWANPower = 1;
                nResult = WAN_WaitForRadioPower(1);
                if(nResult != 0)
                    nResult = errorAddApnNoPwr;
            }
            
            if (nResult == 0) {
                // A SIM that is not ready within 15 s makes this return -1, and no APN is added.
                nResult = WAN_WaitForSimCard();

                if (nResult == 0) {
                    //RemoveApn
                    RemoveApn(connectionName);
                    //AddApn
                    newApn.NAME = connectionName;
                    newApn.APN = accessPoint;
                    newApn.USER = username;
                    newApn.PASSWORD = password;

                    int apnID = apnUtil.addnewApn(newApn);
                    // addnewApn reports failure as -1, which maps to errorAddApn; a false from
                    // setPreferredApn gives errorAlwaysConnected.
                    if(apnID!=-1) {
                        if(alwaysConnected!=0) {
                            if (apnUtil.setPreferredApn(apnID))
                                nResult = 0;
                            else
                                nResult = errorAlwaysConnected;
                        }
                        else
                            nResult = 0;
                    }else
                        nResult = errorAddApn;
                }
            }
        } catch (Exception e) {
            nResult = errorAddApnExError;
        }
        return nResult;
    }
    

/**
 * Returns 0 if the SIM is ready now, or after a wait of up to 15 s on simObject that simReceiver
 * can end early; otherwise -1. The state is checked again after the wait, so a timeout and a
 * notify are judged the same way, and any exception gives -1.
 */
int WAN_WaitForSimCard() {
	int waitResult = -1;
	int elapsedWaitTimout = 15000; // msec
	try {
		if (teleMgr.getSimState() != TelephonyManager.SIM_STATE_READY) {
			synchronized (simObject) {
				simObject.wait(elapsedWaitTimout);
			}
			if (teleMgr.getSimState() == TelephonyManager.SIM_STATE_READY)
				waitResult = 0;
		} else
			waitResult = 0;
	} catch (Exception e) {
	}
	return (waitResult);
}

/**
 * Returns 0 once initialWANPower is known, waiting up to 15 s for the first service state callback
 * to notify; returns -1 if it is still unset.
 */
int WAN_WaitForInitialPwrState() {
	int waitResult = -1;
	int elapsedWaitTimout = 15000; // msec
	try {
		if (initialWANPower == -1) {
			synchronized (objectInitialWWANState) {
				objectInitialWWANState.wait(elapsedWaitTimout);
			}
			if (initialWANPower != -1)
				waitResult = 0;
		} else
			waitResult = 0;
	} catch (Exception e) {
	}
	return waitResult;
}

/**
 * Returns 0 if currentWANPower equals desiredPowerState now or after up to 15 s on
 * objectDesiredWWANState; the listener notifies only when the state matches desiredWANPower, so
 * callers first set that field to the same target.
 */
int WAN_WaitForRadioPower(int desiredPowerState) {
	int waitResult = -1;
	int elapsedWaitTimout = 15000; // msec
	try {
		if (currentWANPower != desiredPowerState) {
			synchronized (objectDesiredWWANState) {
				objectDesiredWWANState.wait(elapsedWaitTimout);
			}
			if (currentWANPower == desiredPowerState)
				waitResult = 0;
		} else
			waitResult = 0;
	} catch (Exception e) {
	}
	return waitResult;
}
    

/**
 * Clears the airplane mode setting, then broadcasts the airplane mode action with state 0 so its
 * receivers learn of the change.
 */
void DisableAirplaneMode() {
	Settings.System.putInt(MspService.appContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
	Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
	intent.putExtra("state", 0);
	MspService.appContext.sendBroadcast(intent);
}

/**
 * Any nonzero state is sent as 1 in the OnOff extra of the radio power broadcast.
 */
void WAN_SetRadioPower(int state) {
	int onOff = (state == 0 ? 0 : 1);
	Intent intent = new Intent("com.symbol.intent.action.RADIO_POWER_MODE");
	intent.putExtra("OnOff", onOff);
	MspService.appContext.sendBroadcast(intent);
}
 
    

/**
 * Returns 0 when the device has GSM telephony and a GSM phone type, or when the current network
 * type is one of the listed types; otherwise returns errorNoGSMOREXT, as it also does when either
 * manager is null.
 */
int WAN_IsGSMOrExtension() {
	int nResult = errorNoGSMOREXT;
	PackageManager packageMgr = MspService.packageManager;
	// This local TelephonyManager is fetched here and hides the field that the listener thread
	// sets.
	TelephonyManager teleMgr;

	teleMgr = (TelephonyManager) MspService.appContext.getSystemService(Context.TELEPHONY_SERVICE);
	if ((packageMgr != null) && (teleMgr != null)) {
		boolean isGSMHardware = packageMgr.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM);
		isGSMHardware = isGSMHardware && (teleMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM);
		boolean isExtensionWAN = false;
		switch (teleMgr.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			isExtensionWAN = true;
			break;
		}
		if ((isExtensionWAN) || (isGSMHardware)){
   			nResult = 0;
		}
	}

	return nResult;
}
 
    

/**
 * Maps newWANPower to a target: 0 and 1 as given, 2 to initialWANPower, and any other value, such
 * as -1 when the blob had no power field, to the current state. For example, with current 1 and
 * newWANPower 0 the target is 0, so the radio is switched off and the method waits for the
 * listener to report 0.
 */
int SetWWANPower(int newWANPower, long waitConnection) throws InterruptedException {
    int nResult = 0;
    int setWANPowerToNewValue = currentWANPower;
    try {
    	switch (newWANPower) {
    		case 0:
    			setWANPowerToNewValue = newWANPower;
    			break;
    		case 1:
    			setWANPowerToNewValue = newWANPower;
    			break;
    		case 2:
    			setWANPowerToNewValue = initialWANPower;
    			break;
    		default:
    	}
    	// The radio is switched only when the target differs from the current state, and only on
    	// GSM hardware or on one of the listed network types.
    	if (setWANPowerToNewValue != currentWANPower) {
    		nResult = WAN_IsGSMOrExtension();
    		if (nResult == 0) {
    			desiredWANPower = setWANPowerToNewValue;
    			WAN_SetRadioPower(setWANPowerToNewValue);
    			nResult = WAN_WaitForRadioPower(setWANPowerToNewValue);
    		}
    	}
        // The wait time is slept only after a successful power step and only when the target
        // equals desiredWANPower, meaning this call or AddApn requested that state.
        if((waitConnection!=0)&&(nResult == 0))
        {
        	if (setWANPowerToNewValue == desiredWANPower) {
        		Thread.sleep(waitConnection);
        	}
        }
    } catch (Exception e) {
        nResult = errorSetWwanPwrExError;
    }
    return nResult;
}



	/**
	 * Owns a Looper so that the PhoneStateListener created on it has a thread to deliver callbacks
	 * on; run blocks in Looper.loop until quit stops the looper.
	 */
	public class WwanStateThread extends Thread {
		public Looper myLooper;
		public PhoneStateListener phStateListener;

		@Override
		public void run() {
			try {
				synchronized (this) {
					Looper.prepare();
					myLooper = Looper.myLooper();
					phStateListener = new phoneStateListener();
					InitSimWwanNotifiers();
					Looper.loop();
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Unregisters the SIM receiver, stops service state callbacks and ends Looper.loop so that
		 * run returns; exceptions, such as one from unregistering a receiver that was never
		 * registered, are ignored.
		 */
		public void quit() {
			try {
				MspService.appContext.unregisterReceiver(simReceiver);
				teleMgr.listen(phStateListener, PhoneStateListener.LISTEN_NONE);
				if (myLooper != null) {
					myLooper.quit();
				}
				this.myLooper = null;
			} catch (Exception e) {
			}
		}

		public class phoneStateListener extends PhoneStateListener {
			@Override
			public void onServiceStateChanged(ServiceState serviceState) {
				try {
					super.onServiceStateChanged(serviceState);

					// Power off maps to 0; in service, emergency only and out of service all mean
					// the radio is on and map to 1; any other state leaves currentWANPower
					// unchanged.
					switch (serviceState.getState()) {
					case ServiceState.STATE_POWER_OFF:
						currentWANPower = 0;
						break;
					case ServiceState.STATE_IN_SERVICE:
						currentWANPower = 1;
						break;
					case ServiceState.STATE_EMERGENCY_ONLY:
						currentWANPower = 1;
						break;
					case ServiceState.STATE_OUT_OF_SERVICE:
						currentWANPower = 1;
						break;
					}

					// The first callback fixes initialWANPower and wakes
					// WAN_WaitForInitialPwrState; later callbacks wake WAN_WaitForRadioPower only
					// when the reported state matches desiredWANPower.
					if (initialWANPower == -1) {
						initialWANPower = currentWANPower;
						synchronized (objectInitialWWANState) {
							objectInitialWWANState.notify();
						}
					} else {
						if (currentWANPower == desiredWANPower) {
							synchronized (objectDesiredWWANState) {
								objectDesiredWWANState.notify();
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}


		/**
		 * Sets the teleMgr field used by the wait and quit code, subscribes to service state
		 * changes and registers simReceiver for SIM state broadcasts.
		 */
		void InitSimWwanNotifiers() {
			try {
				teleMgr = (TelephonyManager) MspService.appContext.getSystemService(Context.TELEPHONY_SERVICE);
				teleMgr.listen(phStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);

				IntentFilter intentFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
				MspService.appContext.registerReceiver(simReceiver, intentFilter);
			} catch (Exception e) {
			}
		}

		/**
		 * Wakes WAN_WaitForSimCard when a SIM state change leaves the SIM ready; changes to any
		 * other state are ignored.
		 */
		public BroadcastReceiver simReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					if (intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED")) {
						String extraResults = intent.getExtras().get("ss").toString();

						if (teleMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
							synchronized (simObject) {
								simObject.notify();
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};
	}
}
