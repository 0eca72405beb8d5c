/*
 * Adapts a caller-supplied SSLContext to the Apache HttpClient SSLSocketFactory type so it can be
 * registered as a Scheme, with both socket creation methods producing sockets from that context.
 * HttpDownloader.createTlsClient builds it with a context whose trust checks go to the platform's
 * default trust manager, and may then change its hostname verifier.
 */
package app.download;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory
{
	final HttpDownloader owner;
	/**
	 * The constructor replaces this default. getInstance can throw NoSuchAlgorithmException, which
	 * the constructor declares.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TlsSocketFactory(HttpDownloader owner, SSLContext context) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
	{
		super((KeyStore) null);
		this.owner = owner;
		sslContext = context;
	}

	@Override
	public Socket createSocket() throws IOException
	{
		// Returns an unconnected socket for the connection manager to connect.
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		// Wraps an already-connected plain socket in TLS. autoClose decides whether closing the
		// TLS socket also closes the wrapped one.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
