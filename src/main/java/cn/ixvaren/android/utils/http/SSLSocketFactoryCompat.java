/*
 * Decorates the socket factory of a TLS SSLContext initialised with the given trust manager.
 * Cipher-suite queries pass straight through, and every createSocket overload sends the new socket
 * through upgradeTLS before returning it.
 */
package cn.ixvaren.android.utils.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 给 Android 5.0 及以下版本用的 SSLSocketFactory：这些版本支持 TLSv1.1/TLSv1.2 但默认不开启，
 * 这里在每个新建的 socket 上开启它们所支持的 TLS 版本。
 */
public class SSLSocketFactoryCompat extends SSLSocketFactory {

	private static final List<String> WANTED_PROTOCOLS = Arrays.asList("TLSv1", "TLSv1.1", "TLSv1.2");

	private final SSLSocketFactory delegate;

	public SSLSocketFactoryCompat(X509TrustManager trustManager) throws GeneralSecurityException {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Null key managers and a null random source let SSLContext use its defaults; only the
		// trust manager is supplied.
		sslContext.init(null, new TrustManager[] { trustManager }, null);
		delegate = sslContext.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// This layered form wraps an existing connected socket; autoClose decides whether closing
		// the TLS socket also closes s.
		return upgradeTLS(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return upgradeTLS(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return upgradeTLS(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return upgradeTLS(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		return upgradeTLS(delegate.createSocket(address, port, localAddress, localPort));
	}

	/**
	 * 开启 socket 支持的 TLSv1、TLSv1.1、TLSv1.2
	 */
	private Socket upgradeTLS(Socket socket) {
		// Sockets that are not SSLSocket are returned unchanged.
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			List<String> protocols = new ArrayList<String>();
			for (String p : sslSocket.getSupportedProtocols()) {
				// Only names the socket supports are kept, in the socket's own order, because
				// setEnabledProtocols rejects unsupported names; for example, supported SSLv3,
				// TLSv1 and TLSv1.2 become TLSv1 and TLSv1.2.
				if (WANTED_PROTOCOLS.contains(p)) {
					protocols.add(p);
				}
			}
			// If nothing matches, the socket keeps its default enabled protocols instead of
			// receiving an empty list.
			if (!protocols.isEmpty()) {
				sslSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
			}
		}
		return socket;
	}
}
