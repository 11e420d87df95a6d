/*
 * Builds a fixed lookup table that maps each info name string to two strings: a fully qualified
 * class name and a method name. The constructor fills an array of ten rows, then indexes them by
 * info name in a HashMap. GetInfoObjectByName answers lookups from that map. The two USB names
 * point at MxUSBSetting methods, and the other eight point at FusionWiFiSetting methods.
 */
package com.symbol.msp.service;

import java.util.HashMap;

public class GetInfoObjects
{
	public final String nameUsbAdbDbgMode = "usbAdbDbgMode" ;
	public final String nameUsbMassStg = "usbMassStg" ;
	public final String nameWlan80211d = "wlan80211d" ;
	public final String nameWlanCC = "wlanCC" ;
	public final String nameWlan24En = "wlanRfband24Enable" ;
	public final String nameWlan24Ch = "wlanRfband24ChMsk" ;
	public final String nameWlan5En = "wlanRfband5Enable" ;
	public final String nameWlan5Ch = "wlanRfband5ChMsk" ;
	public final String nameWlan80211dCC = "wlan80211dCC" ;
	public final String nameFusionBldVer = "fusionbldver" ;
	
	public final String classUSBInfo = "com.symbol.msp.service.MxUSBSetting" ;
	public final String classFusionOptionsInfo = "com.symbol.msp.service.FusionWiFiSetting" ;
	
	public final String methodUsbAdbDbgMode = "getstringAdbDebugMode";
	public final String methodUSBMassStg = "getstringUSBMassStg";
	public final String methodGet80211d = "get80211d";
	public final String methodGetCountry = "getCountryOfOperation";
	public final String methodRFBand24En = "getRFBand24Enable";
	public final String methodRFBand24Ch = "getEnabledRFBand24Channels";
	public final String methodRFBand5En = "getRFBand5Enable";
	public final String methodRFBand5Ch = "getEnabledRFBand5Channels";
	public final String methodGet80211dCC = "get80211dCC";
	public final String methodFusionBldVer = "getFusionBuildVersion";
	
	
	/**
	 * Holder for one table row; its package-private fields are set once by the constructor.
	 */
	public class InfoObjectByName
	{
		String infoName;
		String className;
		String methodName;
		
		public InfoObjectByName(String name, String clsName, String mName)
		{
			infoName = name;
			className = clsName;
			methodName = mName;
		}
	}
	/**
	 * Source rows for the map; the map holds references to these same objects, not copies.
	 */
	public InfoObjectByName [] m_getInfoByName;
	public HashMap<String, InfoObjectByName> names;
	
	public GetInfoObjects() {
		m_getInfoByName = new InfoObjectByName[] {
			new InfoObjectByName(nameUsbAdbDbgMode, classUSBInfo, methodUsbAdbDbgMode),
			new InfoObjectByName(nameUsbMassStg, classUSBInfo, methodUSBMassStg),
			new InfoObjectByName(nameWlan80211d, classFusionOptionsInfo, methodGet80211d),
			new InfoObjectByName(nameWlanCC, classFusionOptionsInfo, methodGetCountry),
			new InfoObjectByName(nameWlan24En, classFusionOptionsInfo, methodRFBand24En),
			new InfoObjectByName(nameWlan24Ch, classFusionOptionsInfo, methodRFBand24Ch),
			new InfoObjectByName(nameWlan5En, classFusionOptionsInfo, methodRFBand5En),
			new InfoObjectByName(nameWlan5Ch, classFusionOptionsInfo, methodRFBand5Ch), 
			new InfoObjectByName(nameFusionBldVer, classFusionOptionsInfo, methodFusionBldVer) , 
			new InfoObjectByName(nameWlan80211dCC, classFusionOptionsInfo, methodGet80211dCC),
		};
		
		names = new HashMap<String, InfoObjectByName>();
		names.clear();
		// Keyed by infoName; if two rows shared a name, the later row would replace the earlier
		// one in the map.
		for (int i = 0; i < m_getInfoByName.length; i++)
		{
			names.put(m_getInfoByName[i].infoName, m_getInfoByName[i]);   
		}
	}

	/**
	 * Returns null for any name not in the table, including null itself, because no row has a null
	 * infoName.
	 */
	public InfoObjectByName GetInfoObjectByName(String name)
	{
		InfoObjectByName getInfoObject = null;
		if (names.containsKey(name))
			getInfoObject = names.get(name);
		return getInfoObject;
	}	
}
