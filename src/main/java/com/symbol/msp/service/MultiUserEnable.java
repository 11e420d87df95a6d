/*
 * Applies a requested multi-user state and app-lock state, changing only what differs from the
 * current state. After the changes it reads both states back, writes them to the registry under
 * multiuserBase as "1" or "0", and compares them with the request to choose 0 or -1.
 */
package com.symbol.msp.service;

import android.os.SystemClock;

/**
 * Applies the requested multi-user and application lock states.
 */

public class MultiUserEnable
{

    /**
     * Returns 0 when both states read back as requested. Returns -1 on a mismatch or an exception.
     */
    static int processMultiUserEnable(boolean bMultiUserEnabled, boolean bAppLockEnabled)
    {

    	int         nRetVal             = 0;
        boolean		bSafeBootEnableML   = false;
        boolean     bRemoteAuthEnabled  = false;
        int         numberOfLocalUsers  = 0;
        boolean 	bEnableMultiUserSuccess = false;

        try {


            bSafeBootEnableML = MspService.mMultiUser.isMultiUserEnabled();

            boolean isAppLockEnabledPrior = MspService.mAppLockout.isAppLockEnabled();

        	// Called whenever the lock state is to change, before any change is tried and whether
        	// or not the change later succeeds.
        	if (isAppLockEnabledPrior != bAppLockEnabled) {
        		MspService.setProcessUserChange();
        	}

            if(bSafeBootEnableML != bMultiUserEnabled)
            {
                if(bMultiUserEnabled)
                {
                    //determine if there are any users
                    bRemoteAuthEnabled = MultiUserRemoteAuth.reflectIsMURemoteAuthEnabled();
                	numberOfLocalUsers = MultiUserUsers.GetNumberOfUsers();

                    // With no local users and remote auth off, multi-user is not enabled at all.
                    // The read-back then gives false and the method returns -1.
                    if( numberOfLocalUsers > 0 || bRemoteAuthEnabled )
                    {
                        bEnableMultiUserSuccess = MspService.mMultiUser.enableMultiUser();

                    }


                    // The lock changes only after multi-user was enabled successfully. If enabling
                    // fails, the lock keeps its old state and the mismatch check returns -1.
                    if (bEnableMultiUserSuccess && isAppLockEnabledPrior != bAppLockEnabled )
                    {
                    	if(bAppLockEnabled ) {
                            // Blocks the calling thread for 10 seconds before the lock is enabled.
                            SystemClock.sleep(10000);
                            MspService.mAppLockout.enableApplicationLock();
                        } else {
                    	    MspService.mAppLockout.disableApplicationLock();
                        }

                    }
                }
                else
                {
                	// Only disabling the lock is handled on this path. For a request of (false,
                	// true) with multi-user on and the lock off, multi-user is disabled, the lock
                	// stays off, ALValue is "0", and the method returns -1.
                	if (!bAppLockEnabled) {
                		MspService.mAppLockout.disableApplicationLock();
                	}
                	
                	MspService.mMultiUser.disableMultiUser();

                }

            }
            else if (isAppLockEnabledPrior != bAppLockEnabled ) {
            	
                // Multi-user already matches the request, so only the lock is toggled.
                if(bAppLockEnabled ) {
            	    MspService.mAppLockout.enableApplicationLock();
                } else {
                	MspService.mAppLockout.disableApplicationLock();
                }
            }

            // The states are read back instead of trusting the enable/disable calls, so the
            // registry records the actual state.
            boolean bCurrentMUState = MspService.mMultiUser.isMultiUserEnabled();
            boolean bCurrentALState = MspService.mAppLockout.isAppLockEnabled();

            // Store the resulting states in the registry
            String MUValue = "0";
            String ALValue = "0";
            if(bCurrentMUState == true)
            {
                MUValue = "1";
            }
            if(bCurrentALState == true)
            {
                ALValue = "1";
            }

            // The registry is written even when the result is about to be -1.
            MspService.jniSetRegistryValue( MultiUserCache.multiuserBase, MultiUserCache.multiuserEnable, MUValue, 1);
            MspService.jniSetRegistryValue( MultiUserCache.multiuserBase, MultiUserCache.multiuserAppLockEnable, ALValue, 1);

            if((bCurrentMUState != bMultiUserEnabled) || (bCurrentALState != bAppLockEnabled))
            {
                nRetVal = -1;
            }

        }
        catch(Exception  e)
        {
            e.printStackTrace();
            // An exception thrown before the registry writes leaves the stored values unchanged.
            nRetVal = -1;
        }

        return nRetVal;
    }

}
