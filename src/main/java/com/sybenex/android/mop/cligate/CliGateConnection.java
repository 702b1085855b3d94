/*
 * Opens a TCP socket to the configured host and port, wraps its streams, and starts a PacketWriter
 * and PacketReader that share this connection's streams, flags and collectors; connect then sends
 * a Connection packet built from configuration values and the current time. login must follow a
 * successful connect: it runs three request/reply exchanges (token start, key data, login finish),
 * each matched by a collector filtered on the request's transaction id. After the second reply it
 * switches both directions to RC4 keys derived from the client random, server random and client
 * key. shutdown and disconnect clear the flags, stop reader and writer, and close streams and
 * socket.
 */
package com.sybenex.android.mop.cligate;

import android.util.Base64;

import com.sybenex.android.mop.cligate.filter.IQTransactionIdFilter;
import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.packet.LoginFinishIQ;
import com.sybenex.android.mop.cligate.packet.LoginTokenStartIQ;
import com.sybenex.android.mop.cligate.packet.Packet;
import com.sybenex.android.mop.cligate.packet.TokenKeyDataIQ;
import com.sybenex.android.mop.cligate.provider.ProviderManager;
import com.sybenex.android.mop.cligate.secure.RC4;
import com.sybenex.android.mop.cligate.util.SecurityUtils;
import com.sybenex.android.mop.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * Provide all the methods for connecting and managing the connection to ClientGate.
 * 
 * </pre>
 */
public class CliGateConnection extends Connection {

	private static final String TAG = CliGateConnection.class.getSimpleName();

	private Socket mSocket;

	/**
	 * packet queue
	 */
	PacketWriter mPacketWriter;

	/**
	 * packet parse
	 */
	PacketReader mPacketReader;

	/**
	 * Set true only after both the writer and the reader threads have started in initConnection,
	 * and cleared by shutdown or a failed initConnection; sendPacket and login refuse to run while
	 * it is false.
	 */
	private boolean mConnected = false;

	/**
	 * Set true only when the LoginFinish reply carries no error.
	 */
	private boolean mAuthenticated = false;

	/**
	 * <pre>
	 * Connect constructor
	 * 
	 * </pre>
	 * 
	 * @param config
	 */
	public CliGateConnection(CliGateConfiguration config) {
		super(config);
	}

	private void initConnection() throws CliGateException {
		// Reader and writer are built once per instance; releaseResource nulls them, so the next
		// connect builds new ones, otherwise init() rebinds the existing ones.
		boolean isFirstInitialization = mPacketReader == null
				|| mPacketWriter == null;
		// Streams must exist first, because PacketReader's init copies the connection's mReader
		// field at that moment.
		initReaderAndWriter();
		try {
			if (isFirstInitialization) {
				mPacketWriter = new PacketWriter(this);
				mPacketReader = new PacketReader(this);
			} else {
				mPacketReader.init();
				mPacketWriter.init();
			}
			mPacketWriter.startup();
			mPacketReader.startup();
			mConnected = true;
		} catch (CliGateException ex) {

			// On failure, closes the socket, stops both workers, closes and drops the streams and
			// clears both flags before rethrowing; each close ignores its own error so the rest
			// still runs.
			try {
				mSocket.shutdownInput();
			} catch (Exception e) {
			}
			try {
				mSocket.close();
			} catch (Exception e) {
			}
			if (mPacketWriter != null) {
				try {
					mPacketWriter.shutdown();
				} catch (Throwable ig) {
				}
			}
			if (mPacketReader != null) {
				try {
					mPacketReader.shutdown();
				} catch (Throwable ig) {
				}
			}
			if (mReader != null) {
				try {
					mReader.close();
				} catch (Throwable ignore) {
				}
				mReader = null;
			}
			if (mWriter != null) {
				try {
					mWriter.close();
				} catch (Throwable ignore) {
				}
				mWriter = null;
			}
			mAuthenticated = false;
			mConnected = false;
			throw ex;
		}
	}

	private void initReaderAndWriter() throws CliGateException {
		try {
			// init InputStream
			mReader = new BufferedInputStream(mSocket.getInputStream());

			// init OutputStream
			mWriter = new BufferedOutputStream(mSocket.getOutputStream());			
		} catch (IOException ioe) {
			throw new CliGateException(
					"ChannelError establishing connection with server.", ioe);
		}
	}

	/**
	 * PacketReader.cleanup clears the connection's receive listeners and packet collectors;
	 * nulling both fields makes the next initConnection treat the setup as first-time.
	 */
	private void releaseResource() {
		if (mPacketWriter != null) {
			mPacketWriter.cleanup();
			mPacketWriter = null;
		}

		if (mPacketReader != null) {
			mPacketReader.cleanup();
			mPacketReader = null;
		}
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sybenex.android.mop.cligate.Connection#connect()
	 */
	@Override
	public void connect() throws CliGateException {
		String host = this.mConfig.getHost();
		int port = this.mConfig.getPort();

		try {
			InetSocketAddress address = new InetSocketAddress(host, port);
			mSocket = new Socket();
			// The read timeout applies to every blocking read by the reader thread, while the
			// connection timeout limits only the connect call below.
			mSocket.setSoTimeout(mConfig.getReadTimeout());
			mSocket.connect(address, mConfig.getConnectionTimeout());
		} catch (UnknownHostException uhe) {
			try {
				mSocket.close();
			} catch (Exception ignore) {
			}
			final String errorMessage = "Failed to connect to " + host + ":"
					+ port + ".";
			throw new CliGateException(errorMessage, uhe);
		} catch (IOException ioe) {
			try {
				mSocket.close();
			} catch (Exception ignore) {
			}
			final String errorMessage = "Failed to connect to " + host + ":"
					+ port + ".";
			throw new CliGateException(errorMessage, ioe);
		}
		
		// initConnection sets mConnected, which sendPacket requires before the Connection packet
		// can go out.
		initConnection();
		//sending Connection packet
		com.sybenex.android.mop.cligate.packet.Connection connection = new com.sybenex.android.mop.cligate.packet.Connection();
		connection.setParams(mConfig.getLocalIp(),
				mConfig.getPId(),
				mConfig.getConnType(),
				mConfig.getBuildId(),
				mConfig.getProgramId(),
				mConfig.getProductType(),
				mConfig.getAppIndex(), 
				System.currentTimeMillis());
		sendPacket(connection);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sybenex.android.mop.cligate.Connection#disconnect()
	 */
	@Override
	public void disconnect() {
		// If not connected, ignore this request.
		if (mPacketWriter == null || mPacketReader == null) {
			// Reader or writer is null when connect never succeeded or the connection was already
			// released, so there is nothing to shut down.
			return;
		}

		shutdown();
		releaseResource();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sybenex.android.mop.cligate.Connection#isAuthenticated()
	 */
	@Override
	public boolean isAuthenticated() {
		return mAuthenticated;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sybenex.android.mop.cligate.Connection#isConnected()
	 */
	@Override
	public boolean isConnected() {
		return mConnected;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sybenex.android.mop.cligate.Connection#login(java.lang.String)
	 */
	@Override
	public void login(String cryptedPwd) {
		PacketCollector collector = null;
		try {
			if (!isConnected()) {
				throw new CliGateException("Not connected to server.");
			}

			if (mAuthenticated) {
				throw new CliGateException("Already logged in to server.");
			}
			
			ProviderManager pm = ProviderManager.getInstance();
			// The three auth reply providers are registered on every login and removed only after
			// a successful LoginFinish.
			pm.addIQProvider("/Auth/LoginTokenStart",
					new LoginTokenStartIQ.Provider());
			pm.addIQProvider("/Auth/TokenKeyData", new TokenKeyDataIQ.Provider());
			pm.addIQProvider("/Auth/LoginFinish", new LoginFinishIQ.Provider());
			
			// 32 random bytes serve as the client random: sent in the start request and later
			// Base64-encoded without line wraps as input to key derivation.
			byte[] clirand = new byte[32];
			Random rd = new SecureRandom();
			rd.nextBytes(clirand);

			LoginTokenStartIQ tokenStartIQ = new LoginTokenStartIQ();
			tokenStartIQ.setParams(clirand);

			// The collector is registered before sending because the reader thread hands each
			// packet only to the collectors present when it arrives.
			collector = createPacketCollector(new IQTransactionIdFilter(
					tokenStartIQ.getTransactionId()));

			sendPacket(tokenStartIQ);

			tokenStartIQ = (LoginTokenStartIQ) collector
					.nextResult(CliGateConfiguration.getPacketReplyTimeout());

			if (tokenStartIQ.hasError()) {
				throw new CliGateException("Failed to authenticate.",
						tokenStartIQ.getError());
			}

			JSONObject serverInfo = null;
			try {
				// The reply data must be a JSON object; optString yields an empty string when
				// ServerRand or ServerPublicKey is absent.
				serverInfo = new JSONObject(tokenStartIQ.getResponseData());
			} catch (JSONException e) {
				throw new CliGateException("Failed to authenticate.",
						tokenStartIQ.getError());
			}
			
			String srvrand = serverInfo.optString("ServerRand");
			String srvPubkey = serverInfo.optString("ServerPublicKey");
			removePacketCollector(collector);

			// generate client key
			byte[] clikey = new byte[48];
			Random rand = new SecureRandom();
			rand.nextBytes(clikey);

			// first two bytes hold version 3.3
			clikey[0] = 0x3;
			clikey[1] = 0x3;

			TokenKeyDataIQ tokenKeyDataIQ = new TokenKeyDataIQ();
			// The key data request carries the app id, the server public key from the first reply,
			// the given password and the 48-byte client key.
			tokenKeyDataIQ.setParams(mConfig.getAppId(), srvPubkey,
					cryptedPwd, clikey);

			collector = createPacketCollector(new IQTransactionIdFilter(
					tokenKeyDataIQ.getTransactionId()));

			sendPacket(tokenKeyDataIQ);

			tokenKeyDataIQ = (TokenKeyDataIQ) collector
					.nextResult(CliGateConfiguration.getPacketReplyTimeout());

			if (tokenKeyDataIQ.hasError()) {
				throw new CliGateException("Failed to authenticate.",
						tokenKeyDataIQ.getError());
			}

			removePacketCollector(collector);

			String cliRandStr = Base64.encodeToString(clirand,
					Base64.NO_WRAP);
			// rc4[0] encrypts outgoing data and rc4[1] decrypts incoming data; setting them here
			// makes LoginFinish the first encrypted request and its reply the first one decrypted.
			RC4[] rc4 = SecurityUtils.createRc4EncryptKey(cliRandStr,
					srvrand, clikey);
			setWriterSecurity(rc4[0]);
			setReaderSecurity(rc4[1]);
			setSecureConnection(true);

			LoginFinishIQ loginFinishIQ = new LoginFinishIQ();
			collector = createPacketCollector(new IQTransactionIdFilter(
					loginFinishIQ.getTransactionId()));

			sendPacket(loginFinishIQ);
			
			loginFinishIQ = (LoginFinishIQ) collector
					.nextResult(CliGateConfiguration.getPacketReplyTimeout());
			
			// An error reply is reported through connectionFailed instead of an exception, so
			// login returns normally with mAuthenticated still false.
			if (loginFinishIQ.hasError()) {
				LogUtils.e(TAG, "LoginFinishIQ Error : %s", loginFinishIQ.getError().toString());
				removePacketCollector(collector);
				getConnectionCreationListener().connectionFailed(
						loginFinishIQ.getError());
			} else {
				mAuthenticated = true;
				// Keep-alive starts only after authentication succeeds.
				mPacketWriter.startKeepAliveProcess();
				getConnectionCreationListener().connectionCreated(loginFinishIQ.getResponseData());
				removePacketCollector(collector);
				pm.removeIQProvider("/Auth/LoginTokenStart");
				pm.removeIQProvider("/Auth/TokenKeyData");
				pm.removeIQProvider("/Auth/LoginFinish");
			}
		} catch(Exception e){
			if (collector != null) {
				removePacketCollector(collector);
			}
			LogUtils.e(TAG, "login Exception e : %s", e.toString());
			// Every failure, including JSON or cast errors, leaves as a CliGateException; since
			// login declares no throws clause, that type must be unchecked.
			throw e instanceof CliGateException ? (CliGateException) e : new CliGateException("Failed to authenticate.", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sybenex.android.mop.cligate.Connection#sendPacket(com.sybenex.android.mop
	 * .cligate.packet.Packet)
	 */
	@Override
	public void sendPacket(Packet packet) throws CliGateException {
		if (!isConnected()) {
			throw new CliGateException("Not connected to server.");
		}

		if (packet == null) {
			throw new CliGateException("Packet is null");
		}

		mPacketWriter.sendPacket(packet);
	}

	/**
	 * <pre>
	 * Shuts the current connection down. All resources are released.
	 * 
	 * </pre>
	 */
	protected void shutdown() {
		// Flags are cleared first so sendPacket and login stop at once; shutting down input makes
		// the reader thread's blocking read end, and PacketReader.shutdown reports
		// connectionClosed only if its reader was not already done, as after
		// notifyConnectionError.
		mAuthenticated = false;
		mConnected = false;
		try {
			mSocket.shutdownInput();
		} catch (Exception ex) {

		}
		if (mPacketReader != null) {
			mPacketReader.shutdown();
		}
		if (mPacketWriter != null) {
			mPacketWriter.shutdown();
		}

		if (mReader != null) {
			try {
				mReader.close();
			} catch (Exception ignore) {
			}
			mReader = null;
		}
		if (mWriter != null) {
			try {
				mWriter.close();
			} catch (Exception ignore) {
			}
			mWriter = null;
		}

		try {
			// The socket is closed last, after both workers are stopped and both streams closed.
			mSocket.close();
		} catch (Exception e) {
		}
	}
}
