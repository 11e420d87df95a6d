/*
 * Applies secure storage settings from a byte blob, creating, mounting and deleting EFS file
 * systems and installing or revoking their keys through MspService.mSecureStorage and registry
 * calls. processBlob reads the blob as one-byte ids, each followed by a value. It keeps the
 * action, name, location, type, size and key name in locals, so later fields act on earlier ones.
 * Installed keys are saved under software\msp\efskeys and come back as name~value strings, which
 * restoreEFS uses to reinstall keys and remount sdcard file systems. Deletes go through
 * deleteFileSystemsfromStore, which unmounts, removes the folders found by GetEfsBasePath and can
 * drop EFS entries; created or matched ones get chmod 770 through ChangePermissonsOnEfsFolders.
 */
package com.symbol.msp.service;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.util.List;

public class SecureStorageSetting {

	/**
	 * Action codes read after FS_ACTION_ID; SS_DELETE_ALL_KEYS runs at once, while the delete
	 * actions run only when FS_REMOVE_DATA_ID arrives.
	 */
	public static final byte SS_DELETE_ALL_FS = 0;
	public static final byte SS_DELETE_ALL_INTERNAL_FS = 1;
	public static final byte SS_DELETE_ALL_STORAGE_FS = 2;
	public static final byte SS_DELETE_INTERNAL_FS = 3;
	public static final byte SS_DELETE_STORAGE_FS = 4;
	
	public static final byte SS_DELETE_ALL_KEYS = 10;
	public static final byte SS_ADD_KEY = 11;
	public static final byte SS_DELETE_KEY = 12;

	public static final byte SS_ADD_FS = 5;
	
	
	/**
	 * Field ids in the blob, each followed by its value: a NUL-terminated string, or one or two
	 * raw bytes for action, storage type, size and remove-data.
	 */
	public static final byte FS_ACTION_ID = 'n';
	public static final byte FS_NAME_ID = 'o';
	public static final byte FS_MOUNT_POINT_ID = 'p';
	public static final byte FS_STORAGE_TYPE_ID = 'q';
	public static final byte FS_SIZE_ID = 's';
	public static final byte FS_KEY_ID = 't';
	public static final byte FS_REMOVE_DATA_ID = 'u';

	public static final byte KEY_NAME_ID = 'e';
	public static final byte KEY_VALUE_ID = 'f';
	
	/**
	 * Returned by processBlob when a key name holds a byte outside 0-9 and a-z, or ';' under
	 * SS_DELETE_KEY.
	 */
	public static final int errorInvalidKeyName = -230;



	/**
	 * Cuts a mount path down to the folder one level below its msp_mnt segment by rebuilding it
	 * token by token from a split on '/' limited to six parts. For "/a/msp_mnt/b/c" the tokens are
	 * "", "a", "msp_mnt", "b", "c", building "/", "/a/", "/a/msp_mnt/" and then "/a/msp_mnt/b". If
	 * msp_mnt is not found with a token after it, reading past the array throws and the catch
	 * returns the input unchanged. With six tokens and no msp_mnt, the rebuilt path ends in '/'.
	 */
	public static String GetEfsBasePath (String EfsMntPath)
	{
    	String EfsBasePath = "";

    	try {
    		String delims = "[/]";
    		String[] tokens = EfsMntPath.split(delims, 6);			
    		if (tokens.length > 0)
    		{
    			for (int i = 0; i < 6; i++)
    			{
    				if (tokens[i].isEmpty())
    				{
    					EfsBasePath = EfsBasePath.concat("/");
    				}
    				else if (tokens[i].equals("msp_mnt"))
    				{
    					EfsBasePath = EfsBasePath.concat(tokens[i] + "/");
    					EfsBasePath = EfsBasePath.concat(tokens[i + 1]);
    					break;
    				}
    				else
    				{
    					EfsBasePath = EfsBasePath.concat(tokens[i] + "/");
    				}    			
    			}
    		}
    		else
    		{
    			EfsBasePath = EfsMntPath;
    		}
    		// on failure the original path is returned
    		EfsMntPath = EfsBasePath;
    	} catch (Exception e) {
			e.printStackTrace();
    	}
    	
		return EfsMntPath;
	}

    
    /**
     * Reinstalls every key saved in the registry as name~value, skipping entries without '~', and
     * then mounts each EFS listed for the sdcard store; internal file systems are not mounted
     * here. Any exception stops the remaining steps and is only printed.
     */
    public static void restoreEFS()
    {
    	try 
    	{
			String[] keys = MspService.jniGetRegistryValues("software\\msp\\efskeys", 1);
			if (keys != null)
			{
				for (String keystring : keys)
				{
					String[] keyvalue = keystring.split("~", 2);
					if (keyvalue.length == 2)
					{
						MspService.mSecureStorage.installEncryptKey(keyvalue[0], keyvalue[1]);
					}
				}
			}
			
			List<Bundle> efsinfo = null;
			
			efsinfo = MspService.mSecureStorage.getEfsList("sdcard");

			if (efsinfo != null)
			{
				for (Bundle filesystem : efsinfo)
				{
					MspService.mSecureStorage.mountEfs(filesystem.getString("EfsName"), "sdcard");
				}
			}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Deletes depth-first, because File.delete removes only empty directories. It stops at the
	 * first child that fails and returns false, which leaves that directory and any unvisited
	 * siblings in place. A plain file, or a directory whose listing is null, goes straight to
	 * delete.
	 */
	private static boolean deleteDir(File dir) {

		boolean result = false;
		
		try
		{
			if (dir.isDirectory())
			{
				String[] children = dir.list();
				if (children != null)
				{
					if (children.length > 0)
					{
						for (int i=0; i<children.length; i++)
						{
							boolean success = deleteDir(new File(dir, children[i]));
							if (!success)
							{
								result = false;
								return result;
							}
						}
					}
				}
			}

			result = dir.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}	

	/**
	 * Wraps the value in single quotes so the shell reads it as one literal word. Each embedded
	 * quote becomes '\'' (close, escaped quote, reopen), so a'b turns into 'a'\''b'.
	 */
	private static String shellQuote(String value)
	{
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Runs chmod 770 on a directory and then recurses into its children. It returns 0, or -208 on
	 * the first failing command or exception, which ends the walk. Plain files are skipped and
	 * return 0, so only directories change mode.
	 */
	private static int ChangePermissonsOnEfsFolders(File dir)
	{
		int result = 0;
		
		//-------------------------------------------------
		try
		{
			if (dir.isDirectory())
			{
				Log.v("SecureStorageSetting", "changing permissions ChangePermissonsOnEfsFolders dir " + dir);

				try
				{
					MspService.mPrivilegedCommandRunner.execute("chmod 770 " + shellQuote(dir.getPath()));
				}
				catch (Exception e)
				{
					result = -208;
				}
				
				if (result == 0)
				{
					String[] children = dir.list();
					if (children != null)
					{
						if (children.length > 0)
						{
							for (int i = 0; i < children.length; i++)
							{
								result = ChangePermissonsOnEfsFolders(new File(dir, children[i]));
								if (result != 0)
									break;
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = -208;
		}
		//-------------------------------------------------			
		
		return result;
	}

	
	/**
	 * Picks file systems in one store by key name, ignoring case, first; else all of them when
	 * both filters are null; else those whose EfsName matches a ';'-separated name with '/' turned
	 * into '.' or '_'. For "a/b;c" the names a.b, a_b and c match. Each pick is unmounted if
	 * mounted, its base folder is deleted and, only with removeFile, its EFS entry is removed. A
	 * failed unmount sets -210 and skips that entry, but the loop goes on; an exception returns
	 * -1.
	 */
	private static int deleteFileSystemsfromStore(String storeType, String fileSystems, String keyName, boolean removeFile)
	{
		int result = 0;
		
		try
		{		
			String currentNames = null;
			String currentName = null;
			boolean delete = false;

			List<Bundle> efsList = MspService.mSecureStorage.getEfsList(storeType);
			
			if (efsList != null)
			{
				for  (Bundle efs : efsList)
				{
					currentName = efs.getString("EfsName");

					delete = false;
					
					if (keyName != null && efs.getString("KeyName").equalsIgnoreCase(keyName))
						delete = true;
					else if (fileSystems == null && keyName == null)
						delete = true;
					else if (fileSystems != null)
					{
						currentNames = fileSystems;
						String[] efsArray = currentNames.split(";");
					
						for (String efsCurrent : efsArray) 
						{
							String efsCurrentSafeName = efsCurrent.replaceAll("/", ".");
							String efsCurrentNewSafeName = efsCurrent.replaceAll("/", "_");
							if (currentName.equals(efsCurrentSafeName) || currentName.equals(efsCurrentNewSafeName))
							{
								delete = true;
								break;
							}
						}
					}

					if (delete)
					{
						if (MspService.mSecureStorage.checkEfsMountStatus(currentName, storeType))
						{
							if (!MspService.mSecureStorage.unmountEfs(currentName, storeType))
							{
								result = -210;
								continue;
							}
						}

						String mntpath = efs.getString("MountPath");
						String baseEfsFolder = GetEfsBasePath(mntpath);
						File fse = new File(baseEfsFolder);
						deleteDir(fse);
						
						if (removeFile)
						{
							MspService.mSecureStorage.deleteEfs(currentName, storeType);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = -1;
		}			
		
		return result;
	}

	/**
	 * Parses the blob one id byte at a time and stops at a 0xFF byte, at END_CONTENT_ID or at the
	 * first nonzero result, which is returned. State carries across fields, so order matters.
	 * FS_ACTION_ID must come before names, because it decides whether ';' is allowed. FS_NAME_ID
	 * must come before FS_MOUNT_POINT_ID. Type, size, name and mount point must come before
	 * FS_KEY_ID, KEY_NAME_ID before KEY_VALUE_ID, and action, type and name before
	 * FS_REMOVE_DATA_ID.
	 */
	public static int processBlob(byte[] cpBlob)
	{
		int indexBlob = 0;
		byte id = 0;
		int result = 0;
		boolean blobEnd = false;
		byte action = -1;
		String secureStorageName = ""; 
		String secureStorageSafeName = ""; 
		String secureStorageLocation = "";
		int secureStorageSize = 0;
		String secureStorageType = "";
		String keyName = "";
		String keyValue = "";
		
		final String keyDataPath = "software\\msp\\efskeys";
		
		while ( ( cpBlob[indexBlob] != (byte)0xFF) && (result == 0) && (blobEnd == false)) // 0xFF used in blob like an end character
		{
			id = cpBlob[indexBlob++];	
			
			switch (id)
			{
			// Accepts 0-9, a-z and '/', plus ';' for the two single-store delete actions so
			// several names can be listed; any other byte sets -203. The safe name swaps '/' for
			// '_', so "data/app" becomes "data_app".
			case FS_NAME_ID:
				{
					StringBuffer SecureStorageBuffer = new StringBuffer();
					id = cpBlob[indexBlob];
					
					boolean allowingSemiColons = false;

					if (action == SS_DELETE_STORAGE_FS || action == SS_DELETE_INTERNAL_FS)
						allowingSemiColons = true;

					while( id != 0 && result == 0 )
					{				
						if(( id >= (byte)'0' &&  id <= (byte)'9')
								|| ( id >= (byte)'a' &&  id <= (byte)'z')
								|| ( id == (byte)'/' )
								|| (allowingSemiColons && (id == (byte)';') )
						)
						{
							SecureStorageBuffer.append((char)id);
							indexBlob++;
							id = cpBlob[indexBlob];
						}
						else
						{
							result = -203;
						}
					};
					
					if( result == 0 )
					{
						// Steps over the NUL terminator so the next id byte is read.
						indexBlob++;
						secureStorageName = SecureStorageBuffer.toString();
						secureStorageSafeName = secureStorageName.replaceAll("/", "_");
					}
				}
				break;	
				
			// Key names allow 0-9 and a-z, plus ';' under SS_DELETE_KEY; the bytes are checked as
			// the numbers 48-57, 97-122 and 59.
			case KEY_NAME_ID:
			{
				StringBuffer SecureStorageBuffer = new StringBuffer();
				boolean allowingSemiColons = false;
				if (action == SS_DELETE_KEY)
					allowingSemiColons = true;

				
				while ( ( cpBlob[indexBlob] != 0x00) && (result == 0)) // key name can not have wide characters
				{
					id = cpBlob[indexBlob];
					if (
							((id >= 48) && (id <= 57)) ||
							((id >= 97) && (id <= 122)) ||
							(allowingSemiColons && (id == 59))
					)
					{
						SecureStorageBuffer.append((char)id);
						indexBlob++;
					}
					else
					{
						result = errorInvalidKeyName;
					}
				};
			
				if (result == 0)
				{			
					indexBlob++;
					keyName = SecureStorageBuffer.toString();

					// Under SS_DELETE_KEY each listed key is revoked. Only if revoking succeeds is
					// its registry value cleared and the file systems using it unmounted in both
					// stores, with their folders deleted and their EFS entries kept. Delete
					// results are ignored, and a RemoteException sets -1 while the remaining names
					// are still tried.
					if (action == SS_DELETE_KEY)
					{
						String[] keyArray = keyName.split(";");
						for (String keyname : keyArray) 
						{
							try 
							{
								if (MspService.mSecureStorage.revokeEncryptKey(keyname))
								{
									MspService.jniSetRegistryValue(keyDataPath, keyname, null, 1);

									deleteFileSystemsfromStore("internal", null, keyname, false);
									deleteFileSystemsfromStore("sdcard", null, keyname, false);
								}
							} 
							catch (RemoteException e) 
							{
								e.printStackTrace();
								result = -1;
							}
						}
					}	
				}
			}
			break;				
				
			// Accepts hex digits of either case, otherwise -205, and keeps them lowercased, so
			// "AB12" is stored as "ab12".
			case KEY_VALUE_ID:
			{
				StringBuffer SecureStorageBuffer = new StringBuffer();
				boolean keyFound = false;
				while ( ( cpBlob[indexBlob] != 0x00) && (result == 0)) // registry value can not have wide characters
				{
					id = cpBlob[indexBlob];
					if (
							((id >= 48) && (id <= 57)) ||
							((id >= 97) && (id <= 102)) ||
							((id >= 65) && (id <= 70))
					)
					{
						SecureStorageBuffer.append((char)id);
						indexBlob++;
					}
					else
					{
						result = -205;
					}
				};
				
				if (result == 0)
				{
					indexBlob++;
					keyValue = SecureStorageBuffer.toString();
					keyValue = keyValue.toLowerCase();
					
					try
					{
						List<Bundle> keys = null;
						keys = MspService.mSecureStorage.getKeyList();
						// If the key is already installed, its registry value must match ignoring
						// case, or the result is -207; a match changes nothing. A key that is not
						// installed, or is installed without a registry entry, is installed and
						// saved, and a failed install gives -206.
						if (keys != null)
						{
							for (Bundle key : keys)
							{
								if (keyName.equalsIgnoreCase(key.getString("KeyName")))
								{
									//already there, if different report an error
									String[] keyList = MspService.jniGetRegistryValues(keyDataPath, 1);
									if (keyList != null)
									{
										for (String keyInfo : keyList)
										{
											String[] keyvalue = keyInfo.split("~", 2);
											if (keyvalue.length == 2 && keyName.equalsIgnoreCase(keyvalue[0]))
											{
												if (!keyValue.equalsIgnoreCase(keyvalue[1]))
													result = -207;
												keyFound = true;
											}
										}
									}	
									
									break;
								}
							}
						}
						
						if (result == 0 && !keyFound)
						{
							if (MspService.mSecureStorage.installEncryptKey(keyName, keyValue))
							{
								MspService.jniSetRegistryValueEx(keyDataPath, keyName, keyValue, 1, 1);
							}
							else
							{
								result = -206;
								break;
							}
						}
					} 					
					catch (RemoteException e) 
					{
						e.printStackTrace();
						result = -1;
					}				
						
				}
			
			}
			break;	

			// The mount point is copied byte for byte without checks and put in front of the name,
			// dropping the name's leading '/': mount point "/m/" with name "/ab" gives "/m/ab".
			case FS_MOUNT_POINT_ID:
				{
					StringBuffer SecureStorageBuffer = new StringBuffer();
					while ( ( cpBlob[indexBlob] != 0x00) )
					{
						SecureStorageBuffer.append((char)cpBlob[indexBlob++]);
					};
					indexBlob++;
					String secureStorageMountPoint = null;
					secureStorageMountPoint = SecureStorageBuffer.toString();	
					if( secureStorageName.startsWith("/") )
					{
						secureStorageLocation =  secureStorageMountPoint + secureStorageName.substring(1);// field + mnt path
					}
					else
					{
						secureStorageLocation =  secureStorageMountPoint + secureStorageName;
					}
				}
				break;

			case FS_ACTION_ID:
				{
					// Only SS_DELETE_ALL_KEYS acts here; the other actions are only kept in action
					// for later fields to consult.
					action = cpBlob[indexBlob++];
					switch( action )
					{
					// Revokes every installed key. For each one revoked, it clears the registry
					// value and unmounts the file systems using it in both stores, deleting their
					// folders but keeping their EFS entries.
					case SS_DELETE_ALL_KEYS:
						try
						{
							List<Bundle> keys = MspService.mSecureStorage.getKeyList();
							if (keys != null)
							{
								try
								{
									for (Bundle key : keys)
									{
										if (key != null && !key.isEmpty())
										{
											String keyname = key.getString("KeyName");
											if (keyname != null && !keyname.isEmpty())
											{
												if (MspService.mSecureStorage.revokeEncryptKey(keyname))
												{
													MspService.jniSetRegistryValue(keyDataPath, keyname, null, 1);

													deleteFileSystemsfromStore("internal", null, keyname, false);
													deleteFileSystemsfromStore("sdcard", null, keyname, false);
												}
											}
										}
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
									result = -1;
								}
							}
						}
						catch (RemoteException e)
						{
							e.printStackTrace();
							result = -1;
						}
						break;

					case SS_DELETE_ALL_FS:
					case SS_DELETE_ALL_INTERNAL_FS:
					case SS_DELETE_ALL_STORAGE_FS:
					case SS_DELETE_INTERNAL_FS:
					case SS_DELETE_STORAGE_FS:
					case SS_ADD_FS:
					case SS_ADD_KEY:
					case SS_DELETE_KEY:
						break;
					}
				}
				break;							
				
		
			case FS_STORAGE_TYPE_ID:
				// A zero byte selects the internal store; any other value selects sdcard.
				id = cpBlob[indexBlob];
				if( id == 0 )
					secureStorageType = "internal";
				else
					secureStorageType = "sdcard";		
				indexBlob++;
				break;
				
			case FS_SIZE_ID:
				// Two bytes, high byte first, read unsigned: 0x01 0x00 gives 256. The value is
				// multiplied by 1024 wherever it is compared or passed on, so the largest, 65535,
				// gives 67107840, which fits in an int.
				secureStorageSize = (cpBlob[indexBlob] & 255) << 8;
				indexBlob++;
				secureStorageSize |= cpBlob[indexBlob] & 0xff;
				indexBlob++;
				break;				
							
			// Reads the file system's key name (0-9 and a-z, otherwise -204), then either checks
			// an existing EFS or creates a new one, and ends by mounting it.
			case FS_KEY_ID:
				{
					StringBuffer SecureStorageBuffer = new StringBuffer();
					boolean keyMatch = false;
					
					String currentMountPoint = null;
					String currentKey = null;
					String currentSafeName = "";
					long currentSize = 0;

					
					while ( ( cpBlob[indexBlob] != 0x00) && (result == 0) )
					{
						id = cpBlob[indexBlob];
						if(( id >= (byte)'0' && id <= (byte)'9')
								|| ( id >= (byte)'a' && id <= (byte)'z'))
						{
							SecureStorageBuffer.append((char)id);
							indexBlob++;
						}
						else
						{
							result = -204;
						}
					};
					
					if( result == 0 )
					{
						indexBlob++;
						String secureStorageKey = SecureStorageBuffer.toString();
						
						// Names cannot hold '_', so every '_' in the safe name came from '/'. This
						// rebuilds the older '.'-separated form: "data_app" becomes "data.app".
						String oldEfsSafeName = secureStorageSafeName.replaceAll("_", ".");
						
						try
						{
							List<Bundle> efsList = MspService.mSecureStorage.getEfsList(secureStorageType);
							
							if (efsList != null)
							{
								for  (Bundle efs : efsList)
								{
									if (efs.getString("EfsName").equals(secureStorageSafeName))
									{
										currentMountPoint = efs.getString("MountPath");
										currentKey = efs.getString("KeyName");
										currentSize = efs.getLong("EfsSize", 0);
										currentSafeName = secureStorageSafeName;
										keyMatch = true;
										break;
									}
									else if (efs.getString("EfsName").equals(oldEfsSafeName)) //maybe file system was created with old efs name format
									{
										currentMountPoint = efs.getString("MountPath");
										currentKey = efs.getString("KeyName");
										currentSize = efs.getLong("EfsSize", 0);
										currentSafeName = oldEfsSafeName;
										keyMatch = true;
										break;
									}								
								}
							}
							
							if (keyMatch)
							{
								// An existing EFS must match location, key and scaled size
								// exactly, or the result is -200. On a match, a missing mount
								// folder is recreated (-201 on failure) and an unmounted EFS is
								// mounted (-220 on failure).
								if (secureStorageLocation.equals(currentMountPoint) && secureStorageKey.equals(currentKey) && ((secureStorageSize * 1024) == currentSize))
								{
									//if all parameters equal then check if folder exists in file system if not try to create it
									File f = new File(currentMountPoint);
									if (!f.exists())
									{
										if (!f.mkdirs())
											result = -201;	
									}
								}
								else //file systems are not the same, report an error
								{
									result = -200;
								}
								
								if (result == 0)
								{
									if (result == 0)
									{
										if (!MspService.mSecureStorage.checkEfsMountStatus(currentSafeName, secureStorageType))
										{
											boolean bResult = MspService.mSecureStorage.mountEfs(currentSafeName, secureStorageType);
											if (!bResult)	
												result = -220;							
										}
									}
								}					
							}
							else //if not found create it
							{
								//add efs to the desired card
								File fs = new File(secureStorageLocation);
								// A new EFS is refused with -209 if its location already exists.
								// Otherwise it is created and mounted, and a failure in either
								// step gives -202.
								if (fs.exists())
								{
									result = -209;
								}
								else
								{									
									boolean bResult = MspService.mSecureStorage.createEfs(secureStorageSafeName, secureStorageType, secureStorageKey, secureStorageLocation, true, secureStorageSize * 1024);
									if (bResult)
										bResult = MspService.mSecureStorage.mountEfs(secureStorageSafeName, secureStorageType);
									
									if (!bResult)	
										result = -202;	
								}
							}
							
							// After a match or a creation, each directory under the base folder
							// gets mode 770, and a chmod failure becomes the result.
							if (result == 0)
							{
								String baseEfsFolder = null;
								baseEfsFolder = GetEfsBasePath(secureStorageLocation);
								result = ChangePermissonsOnEfsFolders(new File(baseEfsFolder));
							}						
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							result = -1;
						}
					}
				}
				break;				

				
			// A nonzero byte also removes the EFS entries, not only their folders. This field runs
			// the pending delete action, and other actions do nothing here. Control then falls
			// into the 0x00 case, which only breaks.
			case FS_REMOVE_DATA_ID:
				{
					boolean removeData = false;
					
					id = cpBlob[indexBlob];
					if( id != 0 )
					{
						removeData = true;			
					}
					indexBlob++;
					
					switch (action)
					{
						case SS_DELETE_ALL_FS: 
							
							// sdcard is still cleaned when internal fails, but the internal error
							// is the one returned.
							result = deleteFileSystemsfromStore("internal", null, null, removeData);
							if (result == 0)
								result = deleteFileSystemsfromStore("sdcard", null, null, removeData);
							else
								deleteFileSystemsfromStore("sdcard", null, null, removeData);
							break;				
						
						case SS_DELETE_ALL_INTERNAL_FS:
							result = deleteFileSystemsfromStore("internal", null, null, removeData);
							break;

						case SS_DELETE_ALL_STORAGE_FS:
							result = deleteFileSystemsfromStore("sdcard", null, null, removeData);
							break;								
						
						case SS_DELETE_INTERNAL_FS:
							// Single-store deletes use the parsed storage type and the
							// ';'-separated name list, which deleteFileSystemsfromStore matches.
							result = deleteFileSystemsfromStore(secureStorageType, secureStorageName, null, removeData);
							break;

						case SS_DELETE_STORAGE_FS:
							result = deleteFileSystemsfromStore(secureStorageType, secureStorageName, null, removeData);
							break;	
					}
				}

			// A zero id is skipped.
			case 0x00:
				break;					
				
			case BlobId.SETTINGS_VERSION_ID:
				// one-byte field that is skipped
				indexBlob++;
				break;
				
			// Ends parsing with success whatever bytes follow.
			case BlobId.END_CONTENT_ID:
				blobEnd = true;
				result = 0;
				break;
				
			// An unknown id stops parsing with -1.
			default:
				result = -1;
				break;
			};

		}	
		
		return result;
	}
}
