/*
 * Wraps a given SSL socket factory so that each socket it creates is returned inside an
 * SslSocketWrapper, which also carries the host name and the crash reporter. Every createSocket
 * overload first lets the wrapped factory create the real socket from the same arguments, so
 * connection and handshake settings come from that factory. Cipher suite queries are passed
 * straight through to it.
 */
package com.sybenex.crashreport.Net;

import com.sybenex.crashreport.NCCrashReporter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class NCCRSSLSocketFactory extends SSLSocketFactory {
    SSLSocketFactory orgSslSocketFactory;

    /**
     * Hides SSLSocketFactory.getDefault and returns the platform default, not an instance of this
     * class.
     */
    public static SocketFactory getDefault() {
        return SSLSocketFactory.getDefault();
    }

    NCCrashReporter crashReporter;
    public NCCRSSLSocketFactory(SSLSocketFactory orgSslSocketFactory, NCCrashReporter reporter) {
        this.orgSslSocketFactory = orgSslSocketFactory;
        this.crashReporter = reporter;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket orgSocket = orgSslSocketFactory.createSocket(host, port);
        return new SslSocketWrapper(orgSocket, host, this.crashReporter);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
                               int localPort) throws IOException {
        Socket orgSocket = orgSslSocketFactory.createSocket(host, port,
                localHost, localPort);
        return new SslSocketWrapper(orgSocket, host, this.crashReporter);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket orgSocket = orgSslSocketFactory.createSocket(host, port);
        // getHostName may perform a reverse DNS lookup when the address was created without a
        // name.
        return new SslSocketWrapper(orgSocket, host.getHostName(), this.crashReporter);
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        Socket orgSocket = orgSslSocketFactory.createSocket(address, port,
                localAddress, localPort);
        return new SslSocketWrapper(orgSocket, address.getHostName(), this.crashReporter);
    }

    @Override
    public Socket createSocket(Socket s, String host, int port,
                               boolean autoClose) throws IOException {
        // This overload layers over the existing socket s, and the wrapped factory applies the
        // autoClose flag.
        Socket orgSocket = orgSslSocketFactory.createSocket(s, host, port,
                autoClose);
        return new SslSocketWrapper(orgSocket, host, this.crashReporter);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return orgSslSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return orgSslSocketFactory.getSupportedCipherSuites();
    }
}
