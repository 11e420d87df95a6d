/* Stand-in for a service of the device platform, with its state in memory: only the members that this app calls. */
package com.symbol.osx.proxyframework;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

public class AppInstallerService extends IAppInstallerService.Stub {
	static final int INSTALL_SUCCEEDED = 1, INSTALL_FAILED_INVALID_APK = -2, DELETE_SUCCEEDED = 1, DELETE_FAILED_INTERNAL_ERROR = -1;

	final Context context;

	public AppInstallerService(Context context) {
		this.context = context;
	}

	/** The platform installs and reports on a thread of its own, a moment after the call, as on a device. */
	void later(Runnable work) {
		new Thread(() -> {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			work.run();
		}).start();
	}

	/** Installs the APK file into this machine's package manager (Robolectric's) and tells the observer. */
	public void installPackage(Uri packageURI, IPackageInstallObserver observer, int flags, String installerPackageName) {
		later(() -> {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo info = pm.getPackageArchiveInfo(packageURI.getPath(), 0);
				if (info == null) {
					observer.packageInstalled(null, INSTALL_FAILED_INVALID_APK);
					return;
				}
				shadowOf(pm).installPackage(info);
				observer.packageInstalled(info.packageName, INSTALL_SUCCEEDED);
			} catch (RemoteException e) {
				// the caller is gone
			}
		});
	}

	public void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) {
		later(() -> {
			try {
				PackageManager pm = context.getPackageManager();
				try {
					pm.getPackageInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					observer.packageDeleted(packageName, DELETE_FAILED_INTERNAL_ERROR);
					return;
				}
				shadowOf(pm).removePackage(packageName);
				observer.packageDeleted(packageName, DELETE_SUCCEEDED);
			} catch (RemoteException e) {
				// the caller is gone
			}
		});
	}
}
