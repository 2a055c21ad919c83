/*
 * Certificate checks that delegate to the platform's X509 trust manager, looked up once per
 * instance from the default TrustManagerFactory. If none can be loaded, every client and server
 * check throws CertificateException and no issuers are accepted.
 */
package telvetor.universe.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllTrustManager implements X509TrustManager {
	private final X509TrustManager platformTrustManager = loadPlatformTrustManager();
	
	private static X509TrustManager loadPlatformTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			// The first X509TrustManager returned is used, and any others are ignored.
			for (TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException ex) {
			ex.printStackTrace();
		}
		// Returning null here makes every check in this class fail.
		return null;
	}
	
	@Override
	public final void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
		if (platformTrustManager == null) {
			throw new CertificateException("No platform trust manager available");
		}
		platformTrustManager.checkClientTrusted(arg0, arg1);
	}
	@Override
	public final void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
		if (platformTrustManager == null) {
			throw new CertificateException("No platform trust manager available");
		}
		platformTrustManager.checkServerTrusted(arg0, arg1);
	}
	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		if (platformTrustManager == null) {
			return new X509Certificate[0];
		}
		return platformTrustManager.getAcceptedIssuers();
	}
}
