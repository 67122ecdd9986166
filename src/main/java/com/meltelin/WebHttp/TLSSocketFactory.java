/*
 * Wraps another SSLSocketFactory so that each socket it creates has every supported protocol
 * enabled except those whose names start with "SSL". Each createSocket overload forwards its
 * arguments to the wrapped factory and passes the result through enableTLSOnSocket. The
 * cipher-suite queries are forwarded unchanged. The wrapped factory is either supplied by the
 * caller or taken from a new "TLS" SSLContext that uses the platform defaults.
 */
package com.meltelin.WebHttp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TLSSocketFactory extends SSLSocketFactory
{

	/**
	 * The delegate that creates every socket; a constructor sets it once.
	 */
	private SSLSocketFactory sslSocketFactory;

	public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException
	{
		SSLContext context = SSLContext.getInstance("TLS");
		// Null key managers, trust managers and random source make the context fall back to the
		// platform defaults for each of them.
		context.init(null, null, null);
		sslSocketFactory = context.getSocketFactory();
	}

	public TLSSocketFactory(SSLSocketFactory factory)
	{
		sslSocketFactory = factory;
	}

	/**
	 * Non-SSL sockets and null pass through untouched; for SSL sockets every protocol the socket
	 * supports other than SSL is enabled, not just the default set.
	 */
	private static Socket enableTLSOnSocket(Socket socket)
	{
		if (socket != null && (socket instanceof SSLSocket))
		{
			SSLSocket sock = (SSLSocket) socket;
			List<String> protocols = new ArrayList<String>();
			for (String protocol : sock.getSupportedProtocols())
			{
				// Example: supported protocols {"SSLv3", "TLSv1", "TLSv1.2"} leave {"TLSv1",
				// "TLSv1.2"} enabled.
				if (!protocol.startsWith("SSL"))
				{
					protocols.add(protocol);
				}
			}
			// If every supported protocol starts with "SSL", the socket keeps its existing enabled
			// set instead of being given an empty array.
			if (!protocols.isEmpty())
			{
				sock.setEnabledProtocols(protocols.toArray(new String[0]));
			}
		}
		return socket;
	}

	@Override
	public String[] getDefaultCipherSuites()
	{
		return sslSocketFactory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return sslSocketFactory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException
	{
		return enableTLSOnSocket(sslSocketFactory.createSocket());
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
	{
		// This overload layers TLS over an existing socket s; autoClose is passed through, so it
		// decides whether closing the result also closes s.
		return enableTLSOnSocket(sslSocketFactory.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException
	{
		return enableTLSOnSocket(sslSocketFactory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException
	{
		return enableTLSOnSocket(sslSocketFactory.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		return enableTLSOnSocket(sslSocketFactory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return enableTLSOnSocket(sslSocketFactory.createSocket(address, port, localAddress, localPort));
	}

}
