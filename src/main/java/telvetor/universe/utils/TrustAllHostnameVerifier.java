/*
 * Hostname check that defers to the platform default verifier, read once when the class loads. It
 * answers false when there is no default.
 */
package telvetor.universe.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class TrustAllHostnameVerifier implements HostnameVerifier {
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
	
	@Override
	public final boolean verify(String hostname, SSLSession session) {
		// The instanceof test returns false rather than calling back into this method if this
		// class has been installed as the default.
		return PLATFORM_VERIFIER != null && !(PLATFORM_VERIFIER instanceof TrustAllHostnameVerifier)
				&& PLATFORM_VERIFIER.verify(hostname, session);
	}
}
