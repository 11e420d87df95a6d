package com.zalvidor.emdk.multiuser;

import android.os.IBinder;
import android.os.ServiceManager;

import com.symbol.osx.multiuser.IMultiUserManager;

/**
 * The MultiUserApi allows a developer to get a 
 * binded reference to the MultiUserService
 *
 * @name MultiUserApi
 * @category MultiUserApi
 */
public final class MultiUserApi {

    /**
     * Returns a binded interface to the MultiUserService, similar in
     * functionality to bindService
     *
     * @name getMultiUserManager
     * @class MultiUserApi
     * @category MultiUserApi
     * @return IMultiUserManager an interface to a binded service
     */
    public static IMultiUserManager getMultiUserManager() {
        // getService returns null when nothing is registered as "multiuser", and asInterface then
        // returns null too, so callers must check the result.
        IBinder b = ServiceManager.getService("multiuser");
        return IMultiUserManager.Stub.asInterface(b);
    }
}
