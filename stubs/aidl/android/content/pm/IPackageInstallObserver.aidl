/* Stand-in for an interface of the device platform: only the members that this app calls. */
package android.content.pm;

oneway interface IPackageInstallObserver {
    void packageInstalled(String packageName, int returnCode);
}
