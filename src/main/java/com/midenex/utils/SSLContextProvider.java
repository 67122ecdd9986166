/*
 * Supplies a TLS SSLContext built with the platform's default key managers, trust managers and
 * random source, used by IOUtil.getUrlConnection for HTTPS. Each call builds a new context inside
 * an SSLSocketFactoryWrapper, which forwards socket creation to that context's own factory.
 */
package com.midenex.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SSLContextProvider {

	/**
	 * Returns null instead of throwing when the TLS context cannot be created or initialised.
	 */
	public static SSLContext getSSLContext(){
		try {
			return new SSLSocketFactoryWrapper().getSSLContext();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static class SSLSocketFactoryWrapper extends SSLSocketFactory
	{
		SSLContext sslContext;
	
		public SSLSocketFactoryWrapper() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException, IOException, CertificateException {
		    // Passing null for all three arguments of init selects the installed default
		    // providers.
		    sslContext = SSLContext.getInstance("TLS");
		    sslContext.init(null,null,null);
		}
	
		@Override
		public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		   // Layers TLS over an already connected socket and closes that socket with the TLS
		   // socket when autoClose is true.
		   return sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
		}
	
		@Override
		public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		    return sslContext.getSocketFactory().createSocket(host, port);
		}
	
		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
		    return sslContext.getSocketFactory().createSocket(host, port);
		}
	
		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
		   return null;
		}
	
		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		    return sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
		}
	
		@Override
		public String[] getDefaultCipherSuites() {
		    return new String[0];
		}
	
		@Override
		public String[] getSupportedCipherSuites() {
		    return new String[0];
		}
	
		public SSLContext getSSLContext() {
			return sslContext;
		}
	}
}
