/*
 * Opens https connections for Apache HttpClient. connectSocket reuses or makes a plain TCP socket,
 * binds it locally if asked, applies the read and connect timeouts from the client's HttpParams
 * and connects. It then passes the socket to the layered createSocket, which wraps it in a TLS
 * socket from the platform default factory, sets the SNI server name, runs the handshake and
 * checks the certificate against the host with the platform default host name verifier.
 * getSocketFactory hands out one shared instance.
 */
package com.ixtazo.twipe_sdk.old.api.ssl;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Apache HttpClient socket factory for https that sends the host name in the TLS handshake (SNI) and checks the
 * server's certificate against that host name.
 */
public class TlsSniSocketFactory implements LayeredSocketFactory {

    /**
     * Created on the first getSocketFactory call and returned on every later call.
     */
    private static TlsSniSocketFactory socketFactory;

    public static TlsSniSocketFactory getSocketFactory() {
        if (socketFactory == null) {
            socketFactory = new TlsSniSocketFactory();
        }
        return socketFactory;
    }

    @Override
    public Socket createSocket() {
        return new Socket();
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        Socket plain = socket != null ? socket : createSocket();
        // Binds only when a local address or port was asked for. With an address but port -1,
        // Math.max binds port 0, so the system picks a free port.
        if (localAddress != null || localPort > 0) {
            plain.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // Set before connecting, so the client's read timeout is in place before any data is read.
        plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        plain.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        // autoClose is true, so closing the returned TLS socket also closes this plain socket.
        return createSocket(plain, host, port, true);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLSocket ssl = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
        SSLParameters parameters = ssl.getSSLParameters();
        // The server name has to be set before startHandshake, because it is sent at the start of
        // the handshake.
        parameters.setServerNames(Collections.singletonList(new SNIHostName(host)));
        ssl.setSSLParameters(parameters);
        ssl.startHandshake();
        // Runs after the handshake, since the session's certificates exist only then. On a
        // mismatch the socket is closed before the exception is thrown.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ssl.getSession())) {
            ssl.close();
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
        }
        return ssl;
    }

    @Override
    public boolean isSecure(Socket socket) {
        // Only sockets that this factory wrapped in TLS count as secure.
        return socket instanceof SSLSocket;
    }
}
