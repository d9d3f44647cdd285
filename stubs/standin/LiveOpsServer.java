package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for the LiveOps servers (a game's servers, not rebuilt here): an HTTPS server on this
 * machine's port 443 that answers every POST with {"result":0,"path":...,"request":...}, the
 * request's path and body, and keeps each answer for the host to read. stubs/hosts points the
 * code's host names here; the key pair is stubs/liveops-server.p12, whose certificate the app's
 * trust store (res/raw/adbass_keystore) holds.
 */
public class LiveOpsServer {

	private static final char[] PASSWORD = "liveops-stand-in".toCharArray();

	/** The answer to each request, in the order they came. */
	public final BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<JSONObject>();

	private final HttpsServer server;

	public LiveOpsServer() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream("stubs/liveops-server.p12");
		try {
			keys.load(in, PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					InputStream request = exchange.getRequestBody();
					byte[] buffer = new byte[4096];
					for (int n; (n = request.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
					JSONObject answer = new JSONObject().put("result", 0)
							.put("path", exchange.getRequestURI().getPath())
							.put("request", body.toString("UTF-8"));
					requests.add(answer);
					byte[] bytes = answer.toString().getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "application/json");
					exchange.sendResponseHeaders(200, bytes.length);
					OutputStream out = exchange.getResponseBody();
					out.write(bytes);
					out.close();
				} catch (org.json.JSONException e) {
					throw new IOException(e);
				}
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
