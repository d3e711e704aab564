/*
 * Delegates certificate checks for client and server chains, and the list of accepted issuers, to
 * the platform's default X509 trust manager. The constructor takes the first such manager from the
 * factory, and every check goes to it unchanged.
 */
package weldalin.shell.activate;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Проверка сертификатов HTTPS-соединений программы: доверенными считаются сертификаты
 * хранилища Java по умолчанию.
 */
public class MyX509TrustManager implements X509TrustManager {

	private final X509TrustManager standard;

	public MyX509TrustManager() throws Exception {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the JVM's default trust store.
		factory.init((KeyStore) null);
		X509TrustManager found = null;
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				found = (X509TrustManager) tm;
				break;
			}
		}
		// The constructor fails instead of leaving the delegate null.
		if (found == null)
			throw new IllegalStateException("X509TrustManager not found");
		standard = found;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		standard.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		standard.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return standard.getAcceptedIssuers();
	}
}
