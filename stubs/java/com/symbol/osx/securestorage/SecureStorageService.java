/* Stand-in for a service of the device platform, with its state in memory: only the members that this app calls. */
package com.symbol.osx.securestorage;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SecureStorageService extends ISecureStorageService.Stub {
	final Map<String, Map<String, Bundle>> fileSystems = new LinkedHashMap<>();
	final Map<String, String> keys = new LinkedHashMap<>();

	Map<String, Bundle> store(String storageType) {
		return fileSystems.computeIfAbsent(storageType, k -> new LinkedHashMap<>());
	}

	/** Each file system as a Bundle: EfsName, KeyName, MountPath, EfsSize and Mounted. */
	public synchronized List<Bundle> getEfsList(String storageType) {
		List<Bundle> out = new ArrayList<>();
		for (Bundle b : store(storageType).values()) {
			out.add(new Bundle(b));
		}
		return out;
	}

	public synchronized boolean createEfs(String name, String storageType, String keyName, String mountPath, boolean mount, int size) {
		if (!keys.containsKey(keyName) || store(storageType).containsKey(name)) {
			return false;
		}
		Bundle b = new Bundle();
		b.putString("EfsName", name);
		b.putString("KeyName", keyName);
		b.putString("MountPath", mountPath);
		b.putLong("EfsSize", size);
		b.putBoolean("Mounted", false);
		store(storageType).put(name, b);
		return !mount || mountEfs(name, storageType);
	}

	public synchronized void deleteEfs(String name, String storageType) {
		store(storageType).remove(name);
	}

	/** Mounting makes the file system's folder; it needs the file system's key installed. */
	public synchronized boolean mountEfs(String name, String storageType) {
		Bundle b = store(storageType).get(name);
		if (b == null || !keys.containsKey(b.getString("KeyName"))) {
			return false;
		}
		File mount = new File(b.getString("MountPath"));
		mount.mkdirs();
		b.putBoolean("Mounted", mount.isDirectory());
		return mount.isDirectory();
	}

	public synchronized boolean unmountEfs(String name, String storageType) {
		Bundle b = store(storageType).get(name);
		if (b == null || !b.getBoolean("Mounted")) {
			return false;
		}
		b.putBoolean("Mounted", false);
		return true;
	}

	public synchronized boolean checkEfsMountStatus(String name, String storageType) {
		Bundle b = store(storageType).get(name);
		return b != null && b.getBoolean("Mounted");
	}

	public synchronized boolean installEncryptKey(String keyName, String keyValue) {
		if (keyName == null || keyName.isEmpty() || keyValue == null || keyValue.isEmpty()) {
			return false;
		}
		keys.put(keyName, keyValue);
		return true;
	}

	public synchronized boolean revokeEncryptKey(String keyName) {
		return keys.remove(keyName) != null;
	}

	public synchronized List<Bundle> getKeyList() {
		List<Bundle> out = new ArrayList<>();
		for (String name : keys.keySet()) {
			Bundle b = new Bundle();
			b.putString("KeyName", name);
			out.add(b);
		}
		return out;
	}
}
