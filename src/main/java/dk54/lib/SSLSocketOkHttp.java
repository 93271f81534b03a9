/*
 * An SSLSocketFactory that forwards each call to the wrapped factory. Each of the six createSocket
 * overloads passes the new socket through zapniTls before returning it. Cipher suite lists are the
 * delegate's.
 */
package dk54.lib;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a socket factory and switches TLS 1.1 and 1.2 on for every socket it makes. API 16 to 21
 * support them but leave them off by default.
 */
public class SSLSocketOkHttp extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public SSLSocketOkHttp(SSLSocketFactory delegate) {
        this.delegate = delegate;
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
    public Socket createSocket() throws IOException {
        // The no-argument form returns an unconnected socket, so its protocols are set before it
        // connects.
        return zapniTls(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the existing socket s. autoClose says whether closing the TLS socket
        // also closes s.
        return zapniTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return zapniTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return zapniTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return zapniTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return zapniTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket zapniTls(Socket socket) {
        // Non-TLS sockets pass through unchanged. setEnabledProtocols replaces the whole list, so
        // these sockets can negotiate only TLS 1.1 or 1.2. It throws IllegalArgumentException if
        // either protocol is unsupported.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }
}
