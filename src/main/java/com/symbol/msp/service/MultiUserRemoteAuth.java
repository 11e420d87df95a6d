/*
 * Turns remote authentication on or off and sets its server address, port and encryption type
 * through MspService.mMultiUser. Each successful change is recorded as a value under
 * software\msp\multiuser. EnableRemoteAuth and setRemoteAuthCredentials reach the service through
 * reflective calls to this class's own public static methods. Any lookup or call failure in those
 * wrappers becomes false. Error codes come from MultiUserSetting, and 0 means success.
 */
package com.symbol.msp.service;

import java.lang.reflect.Method;

public class MultiUserRemoteAuth {

	/**
	 * With multi-user off, state 0 disables and 1 enables remote auth, writing "0" or "1" to
	 * remoteauthenabled only on success. State 2 is accepted with no change, and other values give
	 * errorInvalidDataRemoteAuth. With multi-user on, nothing is changed, and errorMUEnabled is
	 * returned only when the request contradicts the current setting. Any exception gives
	 * errorEnableDisableRemoteAuth.
	 */
	public static int EnableRemoteAuth(int state) {
		int retVal = 0;
		try {
			if (!MspService.mMultiUser.isMultiUserEnabled()) {
				if (state == 0) {
					boolean disabled = reflectDisableRemoteAuth();
					
					if (disabled == true)
						retVal = 0;
					else
						retVal = MultiUserSetting.errorEnableDisableRemoteAuth;
					
					if (retVal == 0) {
						MspService.jniSetRegistryValue("software\\msp\\multiuser",
								"remoteauthenabled",
								"0",
								1);
						
					}

				} else if (state == 1) {
					boolean enabled = reflectEnableRemoteAuth();
					
					if (enabled == true)
						retVal =  0;
					else
						retVal = MultiUserSetting.errorEnableDisableRemoteAuth;

					if (retVal == 0) {
						MspService.jniSetRegistryValue("software\\msp\\multiuser","remoteauthenabled",
								"1",1);
						
					}

				} else if (state != 2) {
					retVal = MultiUserSetting.errorInvalidDataRemoteAuth;
				}
			} else {
				boolean isMultiUserRemoteAuthEnabled = reflectIsMURemoteAuthEnabled();
				// && binds tighter than ||, so this reads (enabled and state 0) or (disabled and
				// state 1); state 2 never conflicts.
				if (isMultiUserRemoteAuthEnabled && state == 0 || 
						!isMultiUserRemoteAuthEnabled && state == 1)
					retVal = MultiUserSetting.errorMUEnabled;
			}
		} catch (Exception e) {

			e.printStackTrace();
			retVal = MultiUserSetting.errorEnableDisableRemoteAuth;
		}
		return retVal;
	}

	/**
	 * On success the address, port and type are stored as strings, so port 8080 becomes "8080".
	 * Nothing is written when the set fails.
	 */
	public static int setRemoteAuthCredentials(String serverAddress, int  port, int cryptotype) {
		boolean setResult;
		int retVal;
		try{
			setResult = reflectSetServerCred(serverAddress,  port,  cryptotype);
			if (setResult)
				retVal = 0;
			else
				retVal = MultiUserSetting.errorSetRemoteCredentials;
			if (retVal == 0) {

				MspService.jniSetRegistryValue("software\\msp\\multiuser","remoteauthserverip", 
						serverAddress,1);
				
				MspService.jniSetRegistryValue("software\\msp\\multiuser","remoteauthport", 
						Integer.toString(port),1);
				
				MspService.jniSetRegistryValue("software\\msp\\multiuser","remoteauthencryptiontype", 
						Integer.toString(cryptotype),1);
			}
		}catch (Exception e) {
			e.printStackTrace();
			retVal = MultiUserSetting.errorSetRemoteCredentials;
		}
		return retVal;
	}
	

	/* Get the remote authentication server credentials.
	 *  
	 * @return(String[]) : the credentials string split on ':', or null on failure
	 * 
	 */
	public static String[] getServerCredentials()  {
		String[] cred = null;
		try {
			String RemoteAuthCredentials = MspService.mMultiUser.getServerCredentials();
			String delimiter = ":";
			// A null credentials string throws inside split and is caught, leaving cred null;
			// "a:b:c" would give [a, b, c].
			cred = RemoteAuthCredentials.split(delimiter);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return cred;
	}
	
	

	/**
	 * Finds enableRemoteAuth by name on this class and invokes it with a null receiver, which
	 * works because the method is static; any exception leaves false.
	 */
	public static boolean reflectEnableRemoteAuth() {
		Boolean val = false;
		try {
			Class<?> c;
			c = Class.forName("com.symbol.msp.service.MultiUserRemoteAuth");
			Method m = c.getMethod("enableRemoteAuth");
			val = (Boolean)m.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	
	public static boolean reflectDisableRemoteAuth() {
		Boolean val = false;
		try {
			Class<?> c;
			c = Class.forName("com.symbol.msp.service.MultiUserRemoteAuth");
			Method m = c.getMethod("disableRemoteAuth");
			val = (Boolean)m.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	
	public static boolean reflectSetServerCred(String ip, int port, int encType) {
		Boolean val = false;
		try {
			Class<?> c;
			c = Class.forName("com.symbol.msp.service.MultiUserRemoteAuth");
			
			// The parameter types must be the primitive int classes to match setServerCredentials;
			// invoke unboxes the boxed Integer arguments.
			Class<?>[] paramTypes = {String.class, int.class, int.class};
			Method m = c.getMethod("setServerCredentials",paramTypes);
			
			Object[] allParams = {ip, port, encType};
			val = (Boolean)m.invoke(null, allParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	public static boolean enableRemoteAuth() {
		boolean remoteauthEnabled = false;
		try {
			remoteauthEnabled = MspService.mMultiUser.enableRemoteAuth();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remoteauthEnabled;
	}

	public static boolean disableRemoteAuth() {
		boolean isRemoteAuthDisable = false;

		try {
			isRemoteAuthDisable = MspService.mMultiUser.disableRemoteAuth();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isRemoteAuthDisable;
	}

	/**Set the remote authentication server address, port and encryption type.
	 *  
	 *  @param serverAddress server address
	 *  @param port port
	 *  @param cryptoType encryption type
	 *  @return(boolean) : returns true or false
	 *  
	 */
	public static boolean setServerCredentials(String serverAddress, int port, int cryptoType) {
		boolean setCredentials = false;
		try {
			String channel;
			channel = null;

			// The fourth argument, channel, is always passed as null.
			setCredentials = MspService.mMultiUser.setServerCredentials(serverAddress, port, cryptoType, channel);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return setCredentials;
	}

	/**
	 * Reads the current setting from RestoreMultiUser.isRemoteAuthEnabled by reflection; if that
	 * class or method cannot be found, or the call throws, false is returned.
	 */
	public static boolean reflectIsMURemoteAuthEnabled() {
		boolean remoteAuthEnabledFlag = false;
		try {
			Class<?> c;
			c = Class.forName("com.symbol.msp.service.RestoreMultiUser");
			Method m = c.getMethod("isRemoteAuthEnabled");
			remoteAuthEnabledFlag = (Boolean)m.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remoteAuthEnabledFlag;
	}

}
