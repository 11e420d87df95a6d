package android.content.pm;

/* Declaration only: the platform holds this interface. */
interface IPackageDeleteObserver {
    void packageDeleted(String packageName, int returnCode);
}
