/*
 * Keeps a list of dynamically protected apps in MspService.mMultiUser and mirrors each entry as a
 * registry subkey under multiuserDPALBase. The add and remove entry points read the current list,
 * expand the request string through MultiUserGroups.CreateList, and skip apps that are already in
 * the desired state. Each change goes through a reflect* helper, which calls this class's own
 * public static add/remove method by reflection; that method in turn calls mMultiUser. The
 * registry key is created or deleted only when that call returns true. The helpers catch their
 * exceptions and return false or null, so failures reach the callers as error codes.
 */
package com.symbol.msp.service;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Provides register/deregister apps for "Dynamic Protected Apps"
 *
 */
public class MultiUserDynamicProtList
{
    /**
     * Removes each app named by appList that is currently in the protected list, and deletes its
     * registry key under multiuserDPALBase only after the removal succeeds. Returns 0, -126 if any
     * removal failed (the loop keeps going), or -129 if anything throws. If the current list
     * cannot be read, nothing is removed and 0 is returned.
     */
    public static int RemoveAppsFromDynProtList(String appList)
    {
        int retValue = 0;

        Log.v("MultiUserUser.RemoveUsers", "Entering RemoveUsers");

        try{
                // The current list is passed to CreateList along with the request and is also used
                // below to decide whether each app is already protected.
                List<String> listApps = getProtectedProcesses();
            String[] appArray = MultiUserGroups.CreateList(appList, listApps);
            if ((appArray != null) && (listApps != null))
            {
                for (String cAppName : appArray)
                {
                    Log.v("MultiUserUser.RemoveUsers", "Current app: " + cAppName);

                    // This is an exact string match, so a requested name must equal the list
                    // entry, including case.
                    if (listApps.contains(cAppName) == false)
                    {
                        Log.v("MultiUserUser.RemoveUsers", "Current app:  " + cAppName + " not in list already");
                    }
                    else
                    {
                        Log.v("MultiUserUser.RemoveUsers", "Current app:  " + cAppName + " is being removed");

                        // Remove the app and its registry entry
                        if (reflectRemoveProtectedProcess(cAppName))
                        {
                        	Log.v("MultiUserUser.RemoveUsers", "Current app:  " + cAppName + " is  removed");
                            // The name is encoded the same way as in AddAppsToDynProtList, so this
                            // deletes the subkey that the add created, e.g. "com.example" maps to
                            // "com_x2eexample".
                            String cSafeName = MultiUserCache.GetSafeName(cAppName);

                            if (cSafeName != null)
                            {
                            	Log.v("MultiUserUser.RemoveUsers", "Current app:  " + cAppName + " is  removed is removed from registry" + MultiUserCache.multiuserDPALBase + cSafeName);

                                MspService.jniKillRegistryKey(MultiUserCache.multiuserDPALBase, cSafeName, 1);
                            }
                        }
                        else
                        {
                            // The loop goes on after a failure, and a later success does not reset
                            // this code.
                            retValue = MultiUserSetting.errorRemoveDynProtList;
                        }
                    }
                }
            }
        }
        catch(Exception  e)
        {
            // If an exception is thrown partway through the loop, the apps removed before it stay
            // removed and their registry keys stay deleted.
            e.printStackTrace();
            Log.v("MultiUserUser.RemoveUsers", "exception");
            retValue = MultiUserSetting.errorExceptionRemoveAppInDynProtList;
        }

        return retValue;
    }

    /**
     * Adds each app named by appList that is not already protected; apps already in the list are
     * skipped silently. Returns 0, -125 if any add failed, or -130 on an exception.
     */
    public static int AddAppsToDynProtList(String appList)
    {
        int retValue = 0;
        try
        {


                List<String> listApps = getProtectedProcesses();
                String[] appArray = MultiUserGroups.CreateList(appList, listApps);
                if ((appArray != null) && (listApps != null ))
                {
                        for (String cAppName : appArray)
                        {
                            // An app that is already protected gets no registry write here, so a
                            // registry key missing for such an app is not recreated.
                            if (listApps.contains(cAppName) == false)
                            {
                                if (reflectAddProtectedProcess(cAppName))
                                {
                                	String cSafeName = MultiUserCache.GetSafeName(cAppName);

                                	if (cSafeName != null)
                                	{
                                		// The key is created before its value is set. The value
                                		// keeps the raw app name, because the key name alone holds
                                		// only the encoded form.
                                		MspService.jniCreateRegistryKey(MultiUserCache.multiuserDPALBase, cSafeName, 1);

                                		MspService.jniSetRegistryValue(MultiUserCache.multiuserDPALBase + "\\" + cSafeName, MultiUserCache.multiuserDynProtAppName, cAppName, 1);
                                	}
                                }
                                else
                                {
                                	retValue = MultiUserSetting.errorAddAppToDynProtList;
                                }
                            }
                        }
                }
        }
        catch(Exception  e)
        {
            e.printStackTrace();
            retValue = MultiUserSetting.errorExceptionAddAppInDynProtList;
        }

        return retValue;
    }

    /**
     * Returns null when the mMultiUser call throws. Both callers treat null as "do nothing" and
     * return 0.
     */
    public static List<String> getProtectedProcesses()
    {
        List<String> listApps = null;

        try
        {
            listApps = MspService.mMultiUser.getProtectedProcesses(2);
        }

        catch(Exception  e)
        {
            e.printStackTrace();
        }
        return listApps;
    }

    /**
     * Looks up this class by name and invokes its static addProtectedProcess(String) with a null
     * receiver. A failure to find or invoke the method is caught, and the result is false.
     */
    public static boolean reflectAddProtectedProcess(String cAppName)
    {

    	Boolean bReturnValue = false;

         try
         {

             Class<?> c = Class.forName("com.symbol.msp.service.MultiUserDynamicProtList");
             Class<?>[] paramTypes = new Class<?> [1];
             paramTypes[0] = Class.forName("java.lang.String");

             Method m = c.getMethod("addProtectedProcess", paramTypes);
             Object[] allParams = new Object[1];
             allParams[0] = cAppName;
             // The invoked method returns a primitive boolean, so the boxed result is never null
             // and the cast cannot fail with a null.
             bReturnValue = (Boolean)m.invoke (null, allParams);


         }

         catch(Exception  e)
         {
             e.printStackTrace();
         }

        return bReturnValue;
    }

    /**
     * Mirrors reflectAddProtectedProcess but invokes removeProtectedProcess. The result is false
     * on any reflection failure.
     */
    public static boolean reflectRemoveProtectedProcess(String cAppName)
    {

    	Boolean bReturnValue = false;

         try
         {

             Class<?> c = Class.forName("com.symbol.msp.service.MultiUserDynamicProtList");
             Class<?>[] paramTypes = new Class<?> [1];
             paramTypes[0] = Class.forName("java.lang.String");

             Method m = c.getMethod("removeProtectedProcess", paramTypes);
             Object[] allParams = new Object[1];
             allParams[0] = cAppName;
             bReturnValue = (Boolean)m.invoke (null, allParams);


         }

         catch(Exception  e)
         {
             e.printStackTrace();
         }

        return bReturnValue;
    }

    /**
     * The reflection target of reflectAddProtectedProcess, so its name and its signature (String)
     * must stay unchanged. Returns false if mMultiUser throws.
     */
    public static boolean addProtectedProcess(String cAppName)
    {
    	boolean returnValue = false;
    	try
    	{
    		returnValue = MspService.mMultiUser.addProtectedProcess(cAppName);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}

    	return returnValue;
    }
    /**
     * The reflection target of reflectRemoveProtectedProcess, under the same name and signature
     * rule.
     */
    public static boolean removeProtectedProcess(String cAppName)
    {
    	boolean returnValue = false;
    	try
    	{
    		returnValue = MspService.mMultiUser.removeProtectedProcess(cAppName);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}

    	return returnValue;
    }
}
