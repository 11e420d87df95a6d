/* Stand-in for an interface of the device platform: only the members that this app calls. */
package com.symbol.osx.proxyframework;

interface ICertInstallerService {
    List<String> getCACertificateList(String store);
    byte[] getCACertificateInfo(String alias, String store);
    void setAndroidKeyStorePassword(String password);
    boolean installCACertificate(String alias, in byte[] certificate, String store);
    boolean removeCACertificate(String alias, String store);
    int installClientCertificatesFromKeyStore(in byte[] keystore, String password, String type);
    int installPrivateKeysFromKeyStore(in byte[] keystore, String password, String type);
    boolean removeClientCertificate(String alias);
    boolean removePrivateKey(String alias);
    List<String> getClientCertificateList();
}
