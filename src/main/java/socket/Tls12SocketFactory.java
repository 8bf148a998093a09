/*
 * Wraps a TLS socket factory so that every socket it creates has its enabled protocols set to
 * whichever of TLS 1.2, 1.1 and 1.0 the socket supports. The constructor builds a fresh TLS
 * context and keeps its factory as the delegate. Every createSocket overload forwards to the
 * delegate and passes the result through enableSupportedTls, while cipher-suite queries forward
 * unchanged.
 */
package socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {

    public static final String PROTOCOL_TLS_1_2 = "TLSv1.2";
    public static final String PROTOCOL_TLS_1_1 = "TLSv1.1";
    public static final String PROTOCOL_TLS_1_0 = "TLSv1";
    public SSLSocketFactory delegate;

    public Tls12SocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random make the context use platform defaults.
        // init must run before getSocketFactory, or the context throws.
        context.init(null, null, null);
        this.delegate = context.getSocketFactory();
    }

    public static Socket enableSupportedTls(Socket socket) {
        // Null or non-SSL sockets skip all changes and are returned as given.
        if (socket != null && (socket instanceof SSLSocket)) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> supports = Arrays.asList(sslSocket.getSupportedProtocols());
            List<String> target = new ArrayList<>();
            // Checks run newest first, so the enabled array lists protocols in descending order.
            if (supports.contains(PROTOCOL_TLS_1_2)) {
                target.add(PROTOCOL_TLS_1_2);
            }
            if (supports.contains(PROTOCOL_TLS_1_1)) {
                target.add(PROTOCOL_TLS_1_1);
            }
            if (supports.contains(PROTOCOL_TLS_1_0)) {
                target.add(PROTOCOL_TLS_1_0);
            }
            // If the socket supports none of the three, its current enabled protocols stay as they
            // were rather than being set to an empty list. For example, a socket supporting
            // TLSv1.3 and TLSv1.2 ends with only TLSv1.2 enabled.
            if (target.size() > 0) {
                sslSocket.setEnabledProtocols(target.toArray(new String[target.size()]));
            }
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableSupportedTls(delegate.createSocket(s, host, port, autoClose));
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
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableSupportedTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableSupportedTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableSupportedTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableSupportedTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
