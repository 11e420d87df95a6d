package android.content.pm;

/* Stand-in for an interface of the device platform: only the members that this app calls. */
oneway interface IPackageInstallObserver {
    void packageInstalled(String packageName, int returnCode);
}
