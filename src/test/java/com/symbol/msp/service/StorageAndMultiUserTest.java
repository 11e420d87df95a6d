package com.symbol.msp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.RemoteException;

import com.symbol.msp.Blob;
import com.symbol.msp.MspHost;
import com.symbol.osx.multiuser.MultiUserManagerService;
import com.symbol.osx.proxyframework.AppLockoutService;
import com.symbol.osx.securestorage.ISecureStorageService;
import com.symbol.osx.securestorage.SecureStorageService;
import com.zalvidor.emdk.multiuser.MultiUserApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StorageAndMultiUserTest {
	MspHost.Platform platform;
	IMspService binder;
	MspService service;

	@Before
	public void startEnterprise() {
		platform = MspHost.servePlatform();
		MspHost.enterprise(true);
		binder = MspHost.startService();
		service = MspHost.service;
	}

	@After
	public void normalMode() {
		MspHost.enterprise(false);
		System.clearProperty("msp.reset");
	}

	List<String> names(List<Bundle> bundles, String key) {
		List<String> out = new ArrayList<>();
		for (Bundle b : bundles) {
			out.add(b.getString(key));
		}
		return out;
	}

	@Test
	public void secureStorageKeysAndFileSystemsAreAddedRestoredAndDeleted() throws Exception {
		String root = Files.createTempDirectory("efs").toString();
		assertEquals(0, service.mspProcessSecureStorageSetting(1, new Blob().b('n', 11).s('e', "key1").s('f', "00ff00FF").end()));
		assertEquals(List.of("key1~00ff00ff"), List.of(MspService.jniGetRegistryValues("software\\msp\\efskeys", 1)));
		byte[] internal = new Blob().b('n', 5, 'q', 0).s('o', "vol1").s('p', root + "/msp_mnt/").b('s', 0, 4).s('t', "key1").end();
		byte[] card = new Blob().b('n', 5, 'q', 1).s('o', "card/vol2").s('p', root + "/sd/msp_mnt/").b('s', 0, 8).s('t', "key1").end();
		assertEquals(0, service.mspProcessSecureStorageSetting(1, internal));
		assertEquals(0, service.mspProcessSecureStorageSetting(1, card));
		assertEquals(0, service.mspProcessSecureStorageSetting(1, internal));
		assertTrue(new File(root + "/msp_mnt/vol1").isDirectory());
		assertFalse(Files.getPosixFilePermissions(Path.of(root, "msp_mnt", "vol1")).contains(PosixFilePermission.OTHERS_READ));
		assertEquals(List.of("vol1", "card_vol2"), names(binder.mspGetSSList(), "EfsName"));
		assertEquals(List.of("key1"), names(binder.mspGetSSKeyList(), "KeyName"));
		assertTrue(binder.mspIsEfsMounted("vol1", root + "/msp_mnt/vol1"));
		assertTrue(binder.mspIsEfsMounted("card_vol2", "/sdcard/msp_mnt/card/vol2"));
		assertEquals(-200, service.mspProcessSecureStorageSetting(1,
				new Blob().b('n', 5, 'q', 0).s('o', "vol1").s('p', root + "/msp_mnt/").b('s', 0, 9).s('t', "key1").end()));

		// after a reboot the platform has lost its keys and mounts; reconnecting restores them
		platform.secureStorage.revokeEncryptKey("key1");
		platform.secureStorage.unmountEfs("card_vol2", "sdcard");
		MspService.mSecureStorage = null;
		service.mspStartCheckinServices();
		MspHost.idleUntil(() -> MspService.mSecureStorage != null);
		assertEquals(List.of("key1"), names(binder.mspGetSSKeyList(), "KeyName"));
		assertTrue(binder.mspIsEfsMounted("card_vol2", "/sdcard/msp_mnt/card/vol2"));

		assertEquals(0, service.mspProcessSecureStorageSetting(1, new Blob().b('n', 3, 'q', 0).s('o', "vol1").b('u', 1).end()));
		assertEquals(List.of("card_vol2"), names(binder.mspGetSSList(), "EfsName"));
		assertFalse(new File(root + "/msp_mnt/vol1").exists());
		assertEquals(0, service.mspProcessSecureStorageSetting(1, new Blob().b('n', 12).s('e', "key1").end()));
		assertEquals(List.of(), binder.mspGetSSKeyList());
		assertNull(MspService.jniGetRegistryValues("software\\msp\\efskeys", 1));
		assertFalse(binder.mspIsEfsMounted("card_vol2", "/sdcard/msp_mnt/card/vol2"));

		assertEquals(-203, service.mspProcessSecureStorageSetting(1, new Blob().s('o', "Vol").end()));
		assertEquals(SecureStorageSetting.errorInvalidKeyName, service.mspProcessSecureStorageSetting(1, new Blob().s('e', "key-1").end()));
		assertEquals(-205, service.mspProcessSecureStorageSetting(1, new Blob().s('e', "key2").s('f', "xyz").end()));
		assertEquals(-1, service.mspProcessSecureStorageSetting(1, new Blob().b('z').end()));

		// the platform fails remotely: no key or file system is reported as added or deleted
		MspService.mSecureStorage = (ISecureStorageService) Proxy.newProxyInstance(ISecureStorageService.class.getClassLoader(),
				new Class<?>[] { ISecureStorageService.class }, (proxy, method, args) -> { throw new RemoteException(); });
		assertEquals(-1, service.mspProcessSecureStorageSetting(1, new Blob().b('n', 11).s('e', "key2").s('f', "00ff").end()));
		assertEquals(-1, service.mspProcessSecureStorageSetting(1, new Blob().b('n', 12).s('e', "key2").end()));
		assertEquals(-1, service.mspProcessSecureStorageSetting(1, new Blob().b('n', 10).end()));
		assertEquals(-1, service.mspProcessSecureStorageSetting(1, internal));
	}

	byte[] setUp() {
		return new Blob().b(BlobId.SETTINGS_VERSION_ID, 1).s(0x65, "alice").s(0x66, "pw1").b(0x67, 1).s(0x68, "staff").b(0x64, 0)
				.s(0x65, "bob.lee").s(0x66, "pw2").b(0x67, 0).s(0x68, "").b(0x64, 0)
				.s(0xC9, "staff").s(0xCA, "com.example.mail,com.example.web").b(0xC8, 0)
				.s(0xD3, "com.example.mail").b(0xD2, 0)
				.s(0xE7, "auth.local").b(0xE8, 0x07, 0x14).b(0xE9, 0, 1).b(0xE6, 0)
				.b(0xDD, 1).b(0xDC, 0)
				.b(0x03, 0, 0, 0, 60).b(0x02, 0)
				.b(0x33, 1).b(0x34, 1).b(0x32, 0)
				.b(0x1F, 1).b(0x1E, 0).end();
	}

	@Test
	public void multiUserSettingsApplyQueryAndRestore() throws Exception {
		long before = System.currentTimeMillis();
		assertEquals(0, service.mspProcessMultiUserSetting(1, setUp()));
		assertEquals(List.of("alice", "bob.lee"), binder.mspGetMUUserList());
		assertTrue(binder.mspGetMUUserAdmin("alice"));
		assertFalse(binder.mspGetMUUserAdmin("bob.lee"));
		assertTrue(binder.mspGetMUUserEnabled("bob.lee"));
		assertEquals(List.of("staff"), binder.mspGetMUGroupList());
		assertEquals(List.of("alice"), binder.mspGetMUGroupUserList("staff"));
		assertEquals(List.of("com.example.mail", "com.example.web"), binder.mspGetMUGroupAppList("staff"));
		assertEquals(List.of("com.example.mail"), binder.mspGetMUDynProtAppList());
		assertTrue(binder.mspIsMUDataSepEnabled());
		assertTrue(binder.mspIsMURemoteAuthEnabled());
		Bundle config = binder.mspGetMUConfig();
		assertEquals(List.of("1", "1", "1", "auth.local", "1812", "1"), List.of(config.getString("multiuserenabled"), config.getString("applockenabled"),
				config.getString("remoteauthenabled"), config.getString("remoteauthserverip"), config.getString("remoteauthport"),
				config.getString("remoteauthencryptiontype")));
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		long next = utc.parse(binder.mspGetAttribute("multiuser.nextrefreshtime")).getTime();
		assertTrue(next >= before / 1000 * 1000 + 3600000 && next <= System.currentTimeMillis() + 3600000);
		assertEquals(List.of("alice", "bob.lee"), MultiUserApi.getMultiUserManager().getUsers());
		assertTrue(platform.multiUser.login("alice", "pw1"));
		assertEquals(1, service.isAppAllowed("com.example.web"));
		assertEquals(0, service.isAppAllowed("com.example.games"));

		String root = Files.createTempDirectory("efs").toString();
		assertEquals(0, service.mspProcessSecureStorageSetting(1, new Blob().b('n', 11).s('e', "key1").s('f', "00ff00FF").end()));
		assertEquals(0, service.mspProcessSecureStorageSetting(1,
				new Blob().b('n', 5, 'q', 1).s('o', "vol2").s('p', root + "/sd/msp_mnt/").b('s', 0, 8).s('t', "key1").end()));

		// a reset device: its platform has lost the users, groups, keys and mounts, its card keeps the file system
		SecureStorageService card = platform.secureStorage;
		card.revokeEncryptKey("key1");
		card.unmountEfs("vol2", "sdcard");
		platform = MspHost.servePlatform();
		MspHost.serve("com.symbol.osx.securestorage.SecureStorageController", "com.symbol.osx.securestorage.SecureStorageController", card);
		System.setProperty("msp.reset", "1");
		binder = MspHost.startService();
		service = MspHost.service;
		assertEquals(List.of("key1"), names(binder.mspGetSSKeyList(), "KeyName"));
		assertTrue(binder.mspIsEfsMounted("vol2", "/sdcard/msp_mnt/vol2"));
		MultiUserManagerService multiUser = platform.multiUser;
		AppLockoutService appLockout = platform.appLockout;
		assertEquals(List.of("alice", "bob.lee"), multiUser.getUsers());
		assertTrue(multiUser.userHasAdminPermission("alice"));
		assertTrue(multiUser.login("bob.lee", "pw2"));
		assertEquals(List.of("alice"), appLockout.getUsersInGroup("staff"));
		assertEquals(List.of("com.example.mail", "com.example.web"), appLockout.getApplicationsInGroup("staff"));
		assertEquals(List.of("com.example.mail"), multiUser.getProtectedProcesses(2));
		assertEquals("auth.local:1812:1", multiUser.getServerCredentials());
		assertTrue(multiUser.isRemoteAuthEnabled() && multiUser.isMultiUserEnabled() && appLockout.isAppLockEnabled());

		byte[] tearDown = new Blob().s(0x69, "bob.lee").b(0x64, 1).s(0x20, "alice").b(0x1E, 1)
				.s(0x9C, "staff").s(0x9A, "alice").b(0x96, 4).s(0xCB, "staff").s(0xCC, "*").b(0xC8, 1).b(0xD2, 2).end();
		assertEquals(0, service.mspProcessMultiUserSetting(1, tearDown));
		assertEquals(List.of("alice"), multiUser.getUsers());
		assertFalse(multiUser.hasUserData("alice"));
		assertEquals(List.of(), appLockout.getGroups());
		assertEquals(List.of(), multiUser.getProtectedProcesses(2));
		assertNull(MspService.jniGetRegistryKeys("software\\msp\\multiuser\\groups", 1));
		assertEquals(List.of("alice"), List.of(MspService.jniGetRegistryKeys("software\\msp\\multiuser\\users", 1)));
	}

	@Test
	public void multiUserBlobErrors() throws Exception {
		AppLockoutService appLockout = new AppLockoutService(platform.multiUser) {
			@Override
			public synchronized boolean addUserToGroup(String group, String user) {
				return !group.equals("ops") && super.addUserToGroup(group, user);
			}
		};
		MspService.mAppLockout = appLockout;
		assertEquals(MultiUserSetting.errorInvalidUserName, service.mspProcessMultiUserSetting(1, new Blob().s(0x65, "").b(0x64, 0).end()));
		assertEquals(MultiUserSetting.errorInvalidUserName, service.mspProcessMultiUserSetting(1, new Blob().s(0x65, "a\u0001").end()));
		assertEquals(MultiUserSetting.errorInvBlobId, service.mspProcessMultiUserSetting(1, new Blob().b(0x77).end()));
		assertEquals(MultiUserSetting.errorInvBlobId, service.mspProcessMultiUserSetting(1, new Blob().b(0x65, 'a').bytes()));
		assertEquals(MultiUserSetting.errorInvRefreshInterval, service.mspProcessMultiUserSetting(1, new Blob().b(0x03, 0x80, 0, 0, 0).end()));
		assertEquals(MultiUserSetting.errorInvalidDelSepDataUserList, service.mspProcessMultiUserSetting(1, new Blob().s(0x20, "").b(0x1E, 1).end()));
		assertEquals(MultiUserSetting.errorInvUsrAction, service.mspProcessMultiUserSetting(1, new Blob().b(0x64, 7).end()));
		assertEquals(MultiUserSetting.errorInvGrpAction, service.mspProcessMultiUserSetting(1, new Blob().b(0x96, 9).end()));
		assertEquals(MultiUserSetting.errorInvAppAction, service.mspProcessMultiUserSetting(1, new Blob().b(0xC8, 5).end()));
		assertEquals(-1, service.mspProcessMultiUserSetting(1, new Blob().b(0x33, 1).b(0x34, 0).b(0x32, 0).end()));
		assertFalse(platform.multiUser.isMultiUserEnabled());
		assertEquals(0, service.mspProcessMultiUserSetting(1, setUp()));
		assertEquals(MultiUserSetting.errorRemoveUserNotAllowed, service.mspProcessMultiUserSetting(1, new Blob().b(0x64, 2).end()));
		assertEquals(MultiUserSetting.errorMUEnabled, service.mspProcessMultiUserSetting(1, new Blob().b(0xDD, 0).b(0xDC, 0).end()));
		assertEquals(MultiUserSetting.errorAddUserChanged,
				service.mspProcessMultiUserSetting(1, new Blob().s(0x65, "alice").s(0x66, "other").b(0x67, 1).s(0x68, "staff").b(0x64, 0).end()));
		// a blob's entries start fresh: carl takes nothing of the blob before
		assertEquals(0, service.mspProcessMultiUserSetting(1, new Blob().s(0x65, "carl").b(0x64, 0).end()));
		assertFalse(binder.mspGetMUUserAdmin("carl"));
		assertEquals(List.of("alice"), binder.mspGetMUGroupUserList("staff"));
		// joining every group fails at ops: alice keeps staff, which she held before
		appLockout.addGroup("ops");
		assertEquals(-1, service.mspProcessMultiUserSetting(1, new Blob().s(0x65, "alice").s(0x66, "pw1").b(0x67, 1).s(0x68, "*").b(0x64, 0).end()));
		assertEquals(List.of("staff"), appLockout.getGroupsForUser("alice"));
		// the platform refuses dave's password: dave is not added
		MspService.mMultiUser = new MultiUserManagerService(MspHost.app()) {
			@Override
			public synchronized boolean setUserPassword(String user, String password, int flags) {
				return false;
			}
		};
		assertEquals(MultiUserSetting.errorAddUserFailed, service.mspProcessMultiUserSetting(1, new Blob().s(0x65, "dave").s(0x66, "pw").b(0x64, 0).end()));
		assertEquals(List.of(), MspService.mMultiUser.getUsers());
	}
}
