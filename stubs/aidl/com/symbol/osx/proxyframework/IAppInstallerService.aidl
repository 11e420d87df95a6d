/* Stand-in for an interface of the device platform: only the members that this app calls. */
package com.symbol.osx.proxyframework;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.net.Uri;

interface IAppInstallerService {
    void installPackage(in Uri packageURI, IPackageInstallObserver observer, int flags, String installerPackageName);
    void deletePackage(String packageName, IPackageDeleteObserver observer, int flags);
}
