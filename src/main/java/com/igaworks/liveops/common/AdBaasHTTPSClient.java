/*
 * Builds an Apache HTTP client whose HTTPS scheme trusts the certificates in a BKS keystore read
 * from a raw app resource, with strict host name checks, while plain HTTP stays on port 80. The
 * constructor only stores the context, port and parameters. The base client calls
 * createClientConnectionManager and createHttpParams when it first needs them, which builds the
 * socket factory and hands back the stored parameters.
 */
package com.igaworks.liveops.common;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * HTTP client that trusts the certificates of a bundled BKS keystore.
 */
@Deprecated
final class AdBaasHTTPSClient extends DefaultHttpClient {

	/** The params. */

	private HttpParams params;

	/** The context. */

	final Context context;
	/** The ssl_port. */

	private int ssl_port = 443;

	public AdBaasHTTPSClient(Context context, int ssl_port,
							 HttpParams httpparams) {
		super();
		this.context = context;
		this.ssl_port = ssl_port;
		this.params = httpparams;
	}

	/**
	 * New ssl socket factory.
	 *
	 * @return the SSL socket factory
	 */
	private SSLSocketFactory newSslSocketFactory() {
		try {
			KeyStore trustStore = KeyStore.getInstance("BKS");
			// The resource id is looked up by name at run time; if no such raw resource exists the
			// id is 0 and openRawResource throws, which ends in the AssertionError below.
			int keystore = context.getResources().getIdentifier(
					"adbass_keystore", "raw",
					context.getPackageName());

			InputStream in = context.getResources().openRawResource(keystore);
			try {
				// Initialize the keystore with the provided trusted
				// certificates
				// Also provide the password of the keystore
				trustStore.load(in, "adBaasKeyStorePassword".toCharArray());
			} catch (Exception e) {
				Log.e("IGAWORKS_AppService >> AdBaasHTTPSClient",
						"SSL SOCKET ERROR: Failed to load keystore");
			} finally {
				in.close();
			}
			SSLSocketFactory factory = new SSLSocketFactory(trustStore);
			factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			return factory;
		} catch (Exception e) {
			Log.e("IGAWORKS_AppService >> AdBaasHTTPSClient",
					"Some thing wrong in SSLSocketFactory. Detailed message: "
							+ e.getMessage());
			// Every failure here, such as a missing resource or a factory that cannot be built, is
			// rethrown as an AssertionError, which is an Error, so catch (Exception) blocks in
			// callers do not catch it.
			throw new AssertionError(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.http.impl.client.AbstractHttpClient#createClientConnectionManager
	 * ()
	 */
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		registry.register(new Scheme("https", newSslSocketFactory(), ssl_port));
		return new SingleClientConnManager(params, registry);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.http.impl.client.AbstractHttpClient#createHttpParams()
	 */
	protected HttpParams createHttpParams() {
		return params;
	}
}
