package com.sybenex.android.mop.cligate;

import com.sybenex.android.mop.cligate.filter.PacketFilter;
import com.sybenex.android.mop.cligate.packet.Packet;
import com.sybenex.android.mop.cligate.secure.Security;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Packet-handling base class.
 * 
 * An abstract class for all classes that wish to create a connection with the
 * client gate.
 * 
 * <pre>
 * The CliGateConnection class is used to create a connection to a specific client
 * gate and can then be used to do several operations on that client gate like authentication, 
 * executing other request. 
 * 
 * </pre>
 * 
 * @see CliGateConfiguration
 */
public abstract class Connection {

	private final static AtomicInteger mConnectionCounter = new AtomicInteger(
			0);
	final int mConnectionCounterValue = mConnectionCounter.getAndIncrement();

	/**
	 * collectors n stores all packet collectors (used in
	 * Connection#createPacketCollector)
	 */
	final Collection<PacketCollector> mCollectors = new ConcurrentLinkedQueue<PacketCollector>();

	/**
	 * recvListeners n sendListeners stores all packet listeners (used in
	 * Connection#addPacketListener) and list of their respectful filters
	 */
	final Map<PacketListener, ListenerWrapper> mRecvListeners = new ConcurrentHashMap<PacketListener, ListenerWrapper>();
	final Map<PacketListener, ListenerWrapper> mSendListeners = new ConcurrentHashMap<PacketListener, ListenerWrapper>();

	/**
	 * packet interceptors
	 */
	final Map<PacketInterceptor, InterceptorWrapper> mInterceptors = new ConcurrentHashMap<PacketInterceptor, InterceptorWrapper>();

	/**
	 * Holds the initial configuration used while creating a connection for
	 * authentication.
	 */
	final CliGateConfiguration mConfig;

	/**
	 * reader n writer
	 */
	InputStream mReader;
	OutputStream mWriter;

	/**
	 * boolean isSecure, for secure connection
	 */
	private boolean mUsingSecureConnection;

	private Security mWriterSecurity;

	private Security mReaderSecurity;

	/**
	 * connectionListener callback
	 */
	private ConnectionCreationListener mConnectionCreationListener;
	private ConnectionListener mConnectionListener;

	/**
	 * <pre>
	 * default constructor of Connection Class.
	 * 
	 * </pre>
	 * 
	 * @param configuration
	 *            parameter instance
	 */
	Connection(CliGateConfiguration configuration) {
		this.mConfig = configuration;
	}

	/**
	 * <pre>
	 * 
	 * Registers a packet listener with this Connection. The listener will be
	 * notified of every packet that this Connection received. The specified
	 * PacketFilter will determine which packets will be delivered to the
	 * listener.
	 * 
	 * If the PacketFilter is null, then all packets will be delivered to the
	 * listener.
	 *  
	 * 
	 * </pre>
	 * 
	 * @param packetListener
	 *            the packet listener to notify of new packets.
	 * @param packetFilter
	 *            the packet filter to use.
	 */
	public void addPacketListener(PacketListener packetListener,
			PacketFilter packetFilter) {
		if (packetListener == null) {
			throw new NullPointerException("Packet listener is null.");
		}

		ListenerWrapper wrapper = new ListenerWrapper(packetListener,
				packetFilter);
		mRecvListeners.put(packetListener, wrapper);
	}

	/**
	 * <pre>
	 * Registers a packet listener with this Connection. The listener will be
	 * notified of every packet that this Connection sends. The specified
	 * PacketFilter will determine which packets will be delivered to the
	 * listener.
	 * 
	 * If the PacketFilter is null, then all packets will be delivered to the
	 * listener.
	 * 
	 * </pre>
	 * 
	 * @param packetListener
	 *            the packet listener to notify of sent packets.
	 * @param packetFilter
	 *            the packet filter to use.
	 */
	public void addPacketSendingListener(PacketListener packetListener,
			PacketFilter packetFilter) {
		if (packetListener == null) {
			throw new NullPointerException("Packet listener is null.");
		}

		ListenerWrapper wrapper = new ListenerWrapper(packetListener,
				packetFilter);
		mSendListeners.put(packetListener, wrapper);
	}

	/**
	 * <pre>
	 * Initialize connection
	 * 
	 * </pre>
	 * 
	 * @throws CliGateException
	 */
	public abstract void connect() throws CliGateException;

	/**
	 * <pre>
	 * Creates a new packet collector for this Connection. A packet filter
	 * determines which packets will be accumulated by the collector. A
	 * PacketCollector is more suitable to use than a PacketListener when
	 * waiting for the response of a request.
	 * 
	 * 
	 * </pre>
	 * 
	 * @param packetFilter
	 *            the packet filter to use.
	 * @return a new packet collector.
	 */
	public PacketCollector createPacketCollector(PacketFilter packetFilter) {
		PacketCollector collector = new PacketCollector(this, packetFilter);
		mCollectors.add(collector);
		return collector;
	}

	public abstract void disconnect();

	/**
	 * Returns the configuration used to connect to the client gate.
	 * 
	 * @return the configuration used.
	 */
	protected CliGateConfiguration getConfiguration() {
		return mConfig;
	}

	public ConnectionCreationListener getConnectionCreationListener() {
		return mConnectionCreationListener;
	}

	protected ConnectionListener getConnectionListener() {
		return mConnectionListener;
	}

	protected Collection<PacketCollector> getPacketCollectors() {
		return mCollectors;
	}
	
	protected Map<PacketListener, ListenerWrapper> getPacketListeners() {
		return mRecvListeners;
	}

	public Security getReaderSecurity() {
		return mReaderSecurity;
	}

	public Security getWriterSecurity() {
		return mWriterSecurity;
	}
	
	/**
	 * Returns true if currently authenticated by successfully calling the login
	 * method.
	 * 
	 * @return true if authenticated.
	 */
	public abstract boolean isAuthenticated();

	/**
	 * <pre>
	 * Returns true if currently connected to the client gate. Note that a true value
	 * does not guarantee that a connection is still active.
	 * </pre>
	 * 
	 * @return true if connected.
	 */
	public abstract boolean isConnected();

	/**
	 * <pre>
	 * Returns true if the connection to the client gate is secured by RC4 Token
	 * Key.
	 * 
	 * </pre>
	 * 
	 * @return true if the connection to the client gate is secured by RC4 Token
	 *         Key.
	 */
	public boolean isSecureConnection() {
		return mUsingSecureConnection;
	}

	/**
	 * <pre>
	 * Logs in to the server with the given token.
	 * 
	 * </pre>
	 * 
	 * @param cryptedPwd
	 * 			tokenKey
	 */
	public abstract void login(String cryptedPwd);

	/**
	 * <pre>
	 * Removes a packet collector of this Connection.
	 * 
	 * </pre>
	 * 
	 * @param collector
	 *            the packet collector to remove.
	 */
	protected void removePacketCollector(PacketCollector collector) {
		mCollectors.remove(collector);
	}

	/**
	 * Removes a packet listener of this Connection.
	 * 
	 * @param packetListener
	 *            the packet listener to remove.
	 */
	public void removePacketListener(PacketListener packetListener) {
		mRecvListeners.remove(packetListener);
	}

	/**
	 * <pre>
	 * Sends a packet to the server.   Packet must be properly created.
	 * 
	 * </pre>
	 * 
	 * @param packet
	 *            the packet to send.
	 * @throws CliGateException
	 *             if the packet is null or if not connected to the server.
	 */
	public abstract void sendPacket(Packet packet) throws CliGateException;

	public void setConnectionCreationListener(
			ConnectionCreationListener connectionListener) {
		this.mConnectionCreationListener = connectionListener;
	}

	/**
	 * Sets the connection listener.
	 * 
	 * @param connectionListener
	 *            is a ConnectionListener instance to be called to manage the
	 *            connection.
	 * @throws IllegalStateException
	 *             if not connected to the server.
	 */
	public void setConnectionListener(ConnectionListener connectionListener) {
		if (!isConnected()) {
			throw new IllegalStateException("Not connected to server.");
		}

		this.mConnectionListener = connectionListener;
	}

	public void setReaderSecurity(Security rc4DecryptKey) {
		this.mReaderSecurity = rc4DecryptKey;
	}
	
	public void setSecureConnection(boolean isSecure) {
		this.mUsingSecureConnection = isSecure;
	}


	public void setWriterSecurity(Security rc4EncryptKey) {
		this.mWriterSecurity = rc4EncryptKey;
	}

	protected static class InterceptorWrapper {
		private PacketInterceptor mPacketInterceptor;
		private PacketFilter mPacketFilter;

		public InterceptorWrapper(PacketInterceptor packetInterceptor,
				PacketFilter packetFilter) {
			this.mPacketInterceptor = packetInterceptor;
			this.mPacketFilter = packetFilter;
		}

		public void notifyListener(Packet packet) {
			if (mPacketFilter == null || mPacketFilter.accept(packet)) {
				mPacketInterceptor.interceptPacket(packet);
			}
		}
	}

	/**
	 * Wraps a packet listener together with its filter for notifyListener
	 */
	protected static class ListenerWrapper {
		private PacketListener mPacketListener;
		private PacketFilter mPacketFilter;

		public ListenerWrapper(PacketListener packetListener,
				PacketFilter packetFilter) {
			this.mPacketListener = packetListener;
			this.mPacketFilter = packetFilter;
		}

		public void notifyListener(Packet packet) {
			if (mPacketFilter == null || mPacketFilter.accept(packet)) {
				mPacketListener.processPacket(packet);
			}
		}
	}
}
