/*
 * Builds the registry paths and value names under which MSP stores its multi-user settings, users,
 * groups and dynamic protected apps, and turns arbitrary names into registry-key-safe names. The
 * base constants are backslash-separated key paths, and each matching "Cache" constant is the last
 * segment of its path. GetSafeName encodes every character outside 0-9 and a-z as "_x" followed by
 * two lowercase hex digits, so the same input always maps to the same key name.
 */
package com.symbol.msp.service;

/**
 * Registry Cache resources for MSP
 */
class MultiUserCache
{
	// Caches
	public static final String mspCacheBase = "software\\msp";

	/**
	 * Key that holds the multiuserEnable and multiuserAppLockEnable values; MultiUserEnable writes
	 * "1" or "0" to each after applying a state change.
	 */
	public static final String multiuserBase = "software\\msp\\multiuser";
	public static final String multiuserCache = "multiuser";
	public static final String multiuserEnable = "multiuserenabled";
	public static final String multiuserAppLockEnable = "applockenabled";
	public static final String multiuserUserSepData = "dataseparation";
	public static final String multiuserAdmin = "admin";

	public static final String multiuserUserBase = "software\\msp\\multiuser\\users";
	public static final String multiuserUserCache = "users";
	public static final String multiuserName = "name";
	public static final String multiuserPswd = "password";
	public static final String multiuserGroup = "group";

	public static final String multiuserGroupBase = "software\\msp\\multiuser\\groups";
	public static final String multiuserGroupCache = "groups";

	public static final String multiuserAppsCache = "apps";

	/**
	 * Each protected app gets one subkey here, named by GetSafeName(app), with a
	 * multiuserDynProtAppName value that holds the unencoded app name.
	 */
	public static final String multiuserDPALBase = "software\\msp\\multiuser\\dynprotectedapps";
	public static final String multiuserDynProtListCache = "dynprotectedapps";
	public static final String multiuserDynProtAppName = "name";

	/**
	 * Uppercase letters are encoded as well, so "Com.app" becomes "_x43om_x2eapp". An empty input
	 * returns "", and a null input throws from length().
	 */
	public static String GetSafeName(String maybeUnsafeName)
	{
		StringBuffer sbSafeName = new StringBuffer();

		for (int nCtr = 0 ; nCtr < maybeUnsafeName.length() ; nCtr++)
		{
			char ch = maybeUnsafeName.charAt(nCtr);
			char cActiveHex;

			if (((ch >= '0') && (ch <= '9')) || ((ch >= 'a') && (maybeUnsafeName.charAt(nCtr) <= 'z')))
			{
				sbSafeName.append(maybeUnsafeName.charAt(nCtr));
			}
			else
			{
				sbSafeName.append('_');
				sbSafeName.append('x');

				// Convert the hex values to ascii
				int hex = (ch & 0xF0) >> 4;
				if (hex <= 9)
				{
					cActiveHex = (char)( '0' + hex);
				}
				else
				{
					// Values 10 to 15 become 'a' to 'f', so 14 gives 'a' + 4 = 'e'.
					cActiveHex = (char)('a' + hex - 10);
				}
				sbSafeName.append(cActiveHex);

				hex = ch & 0x0F;

				if (hex <= 9)
				{
					cActiveHex = (char)( '0' + hex);
				}
				else
				{
					cActiveHex = (char)('a' + hex - 10);
				}
				sbSafeName.append(cActiveHex);

			}
		}

		return sbSafeName.toString();
	}
	

    // This one can map the . to an underscore _ instead of the _x.. encoding
    public static String GetSafeName(String maybeUnsafeName, boolean replaceDotWithUnderScore)
    {
    	StringBuffer sbSafeName = new StringBuffer();

    	for (int nCtr = 0 ; nCtr < maybeUnsafeName.length() ; nCtr++)
    	{
    		char ch = maybeUnsafeName.charAt(nCtr);
    		char cActiveHex;

    		if (((ch >= '0') && (ch <= '9')) || ((ch >= 'a') && (maybeUnsafeName.charAt(nCtr) <= 'z')))
    		{
    			sbSafeName.append(maybeUnsafeName.charAt(nCtr)); 
    		}
    		else if ((replaceDotWithUnderScore) && (ch == '.'))
    		{
    			sbSafeName.append('_');//then convert . to _
    		}
    		else
    		{
    			sbSafeName.append('_');
    			sbSafeName.append('x');

    			// Convert the hex values to ascii
    			int hex = (ch & 0xF0) >> 4;
    			if (hex <= 9)
    			{
    				cActiveHex = (char)( '0' + hex);
    			}
    			else
    			{
    				cActiveHex = (char)('a' + hex - 10);
    			}
    			sbSafeName.append(cActiveHex);

    			hex = ch & 0x0F;

    			if (hex <= 9)
    			{
    				cActiveHex = (char)( '0' + hex);
    			}
    			else
    			{
    				cActiveHex = (char)('a' + hex - 10);
    			}
    			sbSafeName.append(cActiveHex);
    		}
    	}

    	return sbSafeName.toString();
    }

}
