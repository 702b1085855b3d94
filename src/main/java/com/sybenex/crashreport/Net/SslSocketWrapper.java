/*
 * Written bytes drive written() and read bytes drive received(), through the counting streams that
 * getInputStream and getOutputStream make once and then reuse. The two share one exchange record
 * and the request and response head buffers under the object's lock, so one exchange is open at a
 * time and a request must be written before any read counts. The record goes to
 * NCCrashReporter.AddNetworkMonitorStat in finishExchange, and only once its request line was
 * parsed.
 */
package com.sybenex.crashreport.Net;

import com.sybenex.crashreport.NCCrashReporter;
import com.sybenex.crashreport.Utility.HttpClientUtil;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * An SSL socket made by NCCRSSLSocketFactory: it hands everything to the socket it wraps and
 * measures each HTTP exchange on it. What is written gives the request line and start time, what
 * is read gives the status, content type and end time, and both give the byte counts. A finished
 * exchange (its response body read, the next request begun or the socket closed) goes to the
 * reporter's network monitor.
 */
public class SslSocketWrapper extends SSLSocket {
	/**
	 * The real connection: all socket and SSL calls forward to it, and it alone does I/O.
	 */
	private final SSLSocket socket;
	/**
	 * The host name as given, used for the recorded URL rather than the resolved address.
	 */
	private final String host;
	private final NCCrashReporter crashReporter;

	/**
	 * The exchange being measured, null between a finished exchange and the next write.
	 */
	private NCCRSocketStatistics exchange;
	/**
	 * Request bytes gathered until the request head is complete, then null so the body is only
	 * counted.
	 */
	private ByteArrayOutputStream requestHead;
	/**
	 * Response bytes gathered until their head is complete, then null; empty means no response
	 * byte has come yet, which written() checks.
	 */
	private ByteArrayOutputStream responseHead;
	/** Bytes of the response body still to come, or -1 while unknown. */
	private long responseBodyLeft = -1;
	private InputStream in;
	private OutputStream out;

	public SslSocketWrapper(Socket socket, String host, NCCrashReporter crashReporter) {
		// The cast fails with ClassCastException for a socket that is not an SSLSocket.
		this.socket = (SSLSocket) socket;
		this.host = host;
		this.crashReporter = crashReporter;
	}

	private synchronized void written(byte[] b, int off, int len) {
		// A write while the response is still empty continues the same request, for example its
		// body.
		if (exchange != null && (responseHead == null || responseHead.size() > 0)) {
			// The last response has begun, so this is the next request.
			finishExchange();
		}
		if (exchange == null) {
			exchange = new NCCRSocketStatistics();
			exchange.requestStartTime = TimeStampUtil.getISO8601StringForCurrentDate();
			requestHead = new ByteArrayOutputStream();
			responseHead = new ByteArrayOutputStream();
			// Body length is unknown until a Content-Length header is read.
			responseBodyLeft = -1;
		}
		exchange.dataOutBytes += len;
		// Once the request line is parsed, later writes only add to the byte count.
		if (requestHead == null) {
			return;
		}
		requestHead.write(b, off, len);
		String head = HttpClientUtil.getFirstBlock(requestHead.toByteArray());
		if (head != null) {
			// "POST /cr/v1.0/crash HTTP/1.1"
			String[] requestLine = head.split("\r\n")[0].split(" ");
			exchange.httpMethod = requestLine[0];
			exchange.url = "https://" + host + (getPort() == 443 ? "" : ":" + getPort()) + (requestLine.length > 1 ? requestLine[1] : "");
			requestHead = null;
		}
	}

	private synchronized void received(byte[] b, int off, int len) {
		// Bytes before any request, and end-of-stream or empty reads (count -1 or 0), are not
		// counted.
		if (exchange == null || len <= 0) {
			return;
		}
		exchange.dataInBytes += len;
		// The end time moves forward with each read, so it ends as the time of the last byte seen.
		exchange.responseEndTime = TimeStampUtil.getISO8601StringForCurrentDate();
		if (responseHead != null) {
			responseHead.write(b, off, len);
			byte[] bytes = responseHead.toByteArray();
			String head = HttpClientUtil.getFirstBlock(bytes);
			// Until getFirstBlock finds a complete head, the bytes wait in the buffer and only the
			// counts move.
			if (head == null) {
				return;
			}
			// "HTTP/1.1 200 OK", then the header lines
			String[] lines = head.split("\r\n");
			String[] statusLine = lines[0].split(" ");
			if (statusLine.length > 1) {
				exchange.httpStatusCode = Integer.parseInt(statusLine[1]);
			}
			for (String line : lines) {
				// A line without a colon, such as the status line, gets an empty name and matches
				// neither header.
				int colon = line.indexOf(':');
				String name = colon < 0 ? "" : line.substring(0, colon).trim();
				if (name.equalsIgnoreCase("Content-Type")) {
					exchange.responseContentType = line.substring(colon + 1).trim();
				} else if (name.equalsIgnoreCase("Content-Length")) {
					responseBodyLeft = Long.parseLong(line.substring(colon + 1).trim());
				}
			}
			responseHead = null;
			// From here len counts only the body bytes that came in with the head: if the buffer
			// holds 120 bytes and the head is 100 characters, the 4 separator bytes leave 16 body
			// bytes.
			len = bytes.length - head.length() - 4;
		}
		// With no Content-Length the exchange stays open until the next request or close.
		if (responseBodyLeft >= 0) {
			responseBodyLeft -= len;
			// For Content-Length 500 with 16 bytes after the head, 484 remain; a read of 484
			// brings it to 0 and ends the exchange.
			if (responseBodyLeft <= 0) {
				finishExchange();
			}
		}
	}

	private synchronized void finishExchange() {
		// An exchange whose request line never parsed is dropped unreported.
		if (exchange != null && exchange.httpMethod != null) {
			crashReporter.AddNetworkMonitorStat(exchange);
		}
		exchange = null;
	}

	@Override
	public synchronized InputStream getInputStream() throws IOException {
		// One wrapper per socket, so every caller reads through the same counting stream.
		if (in == null) {
			in = new FilterInputStream(socket.getInputStream()) {
				@Override
				public int read() throws IOException {
					int value = super.read();
					if (value >= 0) {
						SslSocketWrapper.this.received(new byte[] { (byte) value }, 0, 1);
					}
					return value;
				}

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					int count = super.read(b, off, len);
					// count may be -1 here; received ignores it.
					SslSocketWrapper.this.received(b, off, count);
					return count;
				}
			};
		}
		return in;
	}

	@Override
	public synchronized OutputStream getOutputStream() throws IOException {
		if (out == null) {
			// Like the input side, made once so that every write is seen by written().
			out = new FilterOutputStream(socket.getOutputStream()) {
				@Override
				public void write(int b) throws IOException {
					written(new byte[] { (byte) b }, 0, 1);
					super.out.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					written(b, off, len);
					// Going straight to the wrapped stream keeps the block whole;
					// FilterOutputStream's default write(b, off, len) loops over write(int), which
					// would call written() once more per byte.
					super.out.write(b, off, len);
				}
			};
		}
		return out;
	}

	@Override
	public void close() throws IOException {
		// The open exchange is reported before the socket closes, which covers responses with no
		// Content-Length.
		finishExchange();
		socket.close();
	}

	// Everything else is the wrapped socket's.

	@Override public String[] getSupportedCipherSuites() { return socket.getSupportedCipherSuites(); }
	@Override public String[] getEnabledCipherSuites() { return socket.getEnabledCipherSuites(); }
	@Override public void setEnabledCipherSuites(String[] suites) { socket.setEnabledCipherSuites(suites); }
	@Override public String[] getSupportedProtocols() { return socket.getSupportedProtocols(); }
	@Override public String[] getEnabledProtocols() { return socket.getEnabledProtocols(); }
	@Override public void setEnabledProtocols(String[] protocols) { socket.setEnabledProtocols(protocols); }
	@Override public SSLSession getSession() { return socket.getSession(); }
	@Override public SSLSession getHandshakeSession() { return socket.getHandshakeSession(); }
	@Override public void addHandshakeCompletedListener(HandshakeCompletedListener listener) { socket.addHandshakeCompletedListener(listener); }
	@Override public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) { socket.removeHandshakeCompletedListener(listener); }
	@Override public void startHandshake() throws IOException { socket.startHandshake(); }
	@Override public void setUseClientMode(boolean mode) { socket.setUseClientMode(mode); }
	@Override public boolean getUseClientMode() { return socket.getUseClientMode(); }
	@Override public void setNeedClientAuth(boolean need) { socket.setNeedClientAuth(need); }
	@Override public boolean getNeedClientAuth() { return socket.getNeedClientAuth(); }
	@Override public void setWantClientAuth(boolean want) { socket.setWantClientAuth(want); }
	@Override public boolean getWantClientAuth() { return socket.getWantClientAuth(); }
	@Override public void setEnableSessionCreation(boolean flag) { socket.setEnableSessionCreation(flag); }
	@Override public boolean getEnableSessionCreation() { return socket.getEnableSessionCreation(); }
	@Override public SSLParameters getSSLParameters() { return socket.getSSLParameters(); }
	@Override public void setSSLParameters(SSLParameters params) { socket.setSSLParameters(params); }
	@Override public String getApplicationProtocol() { return socket.getApplicationProtocol(); }
	@Override public String getHandshakeApplicationProtocol() { return socket.getHandshakeApplicationProtocol(); }

	@Override public void connect(SocketAddress endpoint) throws IOException { socket.connect(endpoint); }
	@Override public void connect(SocketAddress endpoint, int timeout) throws IOException { socket.connect(endpoint, timeout); }
	@Override public void bind(SocketAddress bindpoint) throws IOException { socket.bind(bindpoint); }
	@Override public InetAddress getInetAddress() { return socket.getInetAddress(); }
	@Override public InetAddress getLocalAddress() { return socket.getLocalAddress(); }
	/**
	 * written() uses this forwarded port to build the URL.
	 */
	@Override public int getPort() { return socket.getPort(); }
	@Override public int getLocalPort() { return socket.getLocalPort(); }
	@Override public SocketAddress getRemoteSocketAddress() { return socket.getRemoteSocketAddress(); }
	@Override public SocketAddress getLocalSocketAddress() { return socket.getLocalSocketAddress(); }
	@Override public void setTcpNoDelay(boolean on) throws SocketException { socket.setTcpNoDelay(on); }
	@Override public boolean getTcpNoDelay() throws SocketException { return socket.getTcpNoDelay(); }
	@Override public void setSoLinger(boolean on, int linger) throws SocketException { socket.setSoLinger(on, linger); }
	@Override public int getSoLinger() throws SocketException { return socket.getSoLinger(); }
	@Override public void setSoTimeout(int timeout) throws SocketException { socket.setSoTimeout(timeout); }
	@Override public int getSoTimeout() throws SocketException { return socket.getSoTimeout(); }
	@Override public void setSendBufferSize(int size) throws SocketException { socket.setSendBufferSize(size); }
	@Override public int getSendBufferSize() throws SocketException { return socket.getSendBufferSize(); }
	@Override public void setReceiveBufferSize(int size) throws SocketException { socket.setReceiveBufferSize(size); }
	@Override public int getReceiveBufferSize() throws SocketException { return socket.getReceiveBufferSize(); }
	@Override public void setKeepAlive(boolean on) throws SocketException { socket.setKeepAlive(on); }
	@Override public boolean getKeepAlive() throws SocketException { return socket.getKeepAlive(); }
	@Override public void shutdownInput() throws IOException { socket.shutdownInput(); }
	@Override public void shutdownOutput() throws IOException { socket.shutdownOutput(); }
	@Override public boolean isConnected() { return socket.isConnected(); }
	@Override public boolean isBound() { return socket.isBound(); }
	@Override public boolean isClosed() { return socket.isClosed(); }
	@Override public boolean isInputShutdown() { return socket.isInputShutdown(); }
	@Override public boolean isOutputShutdown() { return socket.isOutputShutdown(); }
	@Override public String toString() { return "SslSocketWrapper[" + socket + "]"; }
}
