package com.sybenex.android.mop.cligate;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.packet.Packet;
import com.sybenex.android.mop.cligate.util.ByteArrBuf;
import com.sybenex.android.mop.cligate.util.KPM;
import com.sybenex.android.mop.cligate.util.PacketParserUtils;
import com.sybenex.android.mop.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * thread to read packet
 * 
 *
 */
class PacketReader {
	
	private static String TAG = Packet.class.getSimpleName();

	private static final int BUFFER_SIZE = 4096;

	/**
	 * Connection - associated with this PacketReader
	 */
	private CliGateConnection mConnection;

	/**
	 * <pre>
	 * Ensures that only one thread runs at a time
	 * 
	 * </pre>
	 */
	private ExecutorService mListenerExecutor;

	/**
	 * PacketReader thread
	 */
	private Thread mReaderThread;

	/**
	 * BufferedInputStream from Channel Connection
	 */
	private InputStream mReader;

	/**
	 * Xml Parser
	 */
	private XmlPullParser mParser;

	/**
	 * Used to indicate if the connection is finished
	 */
	private volatile boolean mDone;

	/**
	 * Constructor of PacketReader Class
	 * 
	 * @param connection
	 *            - associated CliGateConnection
	 */
	protected PacketReader(CliGateConnection connection) {
		this.mConnection = connection;
		init();
	}

	/**
	 * <pre>
	 * 1. Read packet header and content, with RC4 decryption on a secure connection.
	 * 2. parse packet and off parsed packet to listeners
	 * 
	 * </pre>
	 * 
	 * @param thread
	 */
	private void parsePackets(Thread thread) {
		LogUtils.d(TAG, "parsePackets call");
		final byte[] keyBlock = "\r\n\r\n".getBytes();
		final int delimitLength = keyBlock.length;
		final byte[] buf = new byte[BUFFER_SIZE];
		final ByteArrBuf mAccumulator = new ByteArrBuf(BUFFER_SIZE);
		Packet.Header header = null;
		int byteCount;

		try {
			while (!mDone && thread == mReaderThread) {
				// read data from inputstream
				byteCount = mReader.read(buf);
				if (byteCount < 0000) {
					break;
				}
				byte[] newBuf = new byte[byteCount];
				System.arraycopy(buf, 0, newBuf, 0, byteCount);

				byte[] decodedBuf = newBuf;
				// decrypt data
				if (mConnection.isSecureConnection()
						&& mConnection.getReaderSecurity() != null) {
					try {
						decodedBuf = mConnection.getReaderSecurity().decrypt(
								newBuf);
					} catch (Exception ex) {
						LogUtils.e(TAG, "Exception", ex);
					}
				}
				mAccumulator.write(decodedBuf, 0, byteCount);
				do {
					// if header is not parsed
					if (header == null) {
						int idx = KPM
								.indexOf(mAccumulator.getRawData(), keyBlock);
						// if packet is missing
						if (idx < 0) {
							break;
						}
						//try to parsing HEADER
						String headString = new String(mAccumulator.getRawData(0, idx));
						LogUtils.d(TAG, "<<< Header:" + headString);
						header = PacketParserUtils.parseHeader(headString);
						// reset accumulator
						byte[] afterHeader = mAccumulator.getRawData(idx
								+ delimitLength, mAccumulator.size()
								- (idx + delimitLength));
						mAccumulator.reset();
						mAccumulator.write(afterHeader, 0, afterHeader.length);
					}
					// try to parsing content
					String content = null;
					if (header != null) {
						int contentLength = header.getContentLength();
						if (contentLength == 0) {
							content = "";
						} else if (mAccumulator.size() >= contentLength) {
							content = new String(mAccumulator.getRawData(0,
									contentLength));
							// rest Accumulator
							byte[] afterContent = mAccumulator.getRawData(
									contentLength, mAccumulator.size()
											- contentLength);
							mAccumulator.reset();
							mAccumulator.write(afterContent, 0, afterContent.length);
						}
					}

					// check if to finish the packet parsing
					if (content == null) {
						break;
					}

					LogUtils.d(TAG, "<<< Content:" + content);

					// if all header & content available, create a Packet Class
					Packet packet;
					if (IQ.isIQ(header)) {
						packet = PacketParserUtils.parseIQ(header, mParser,
								content);
					} else {
						LogUtils.d(TAG,
								"Notification header : %s content : %s",
								header.toString(), content);
						packet = PacketParserUtils.parseNotification(header,
								mParser, content);
					}
					//off packet parsed
					processPacket(packet);
					header = null;
				} while (true);
			}
		} catch (IOException e) {
			LogUtils.e(TAG, "mDone : %b, IOException %s", mDone, e.toString());
			if (!mDone) {
				notifyConnectionError(e);
			}
		}
	}

	/**
	 * <pre>
	 * Processes a packet after it's been fully parsed by looping through the
	 * installed packet collectors and listeners and letting them examine the
	 * packet to see if they are a match with the PacketFilter.  
	 * 
	 * </pre>
	 * 
	 * @param packet
	 *            - the parsed packet
	 */
	private void processPacket(Packet packet) {
		if (packet == null) {
			return;
		}

		for (PacketCollector collector : mConnection.getPacketCollectors()) {
			collector.processPacket(packet);
		}

		if (!mListenerExecutor.isShutdown() && !mListenerExecutor.isTerminated()) {
			mListenerExecutor.submit(new ListenerNotification(packet));
		}
	}

	/**
	 * <pre>
	 * Creates a new namespace-aware XML pull parser.
	 * 
	 * </pre>
	 */
	private void resetParser() {
		try {
			mParser = XmlPullParserFactory.newInstance().newPullParser();
			mParser.setFeature(
					"http://xmlpull.org/v1/doc/features.html#process-namespaces",
					true);
		} catch (XmlPullParserException e) {
			LogUtils.e(TAG, "XmlPullParserException", e);
			e.printStackTrace();
		}
	}

	/**
	 * <pre>
	 * Clears the connection's receive listeners and packet collectors.
	 * 
	 * </pre>
	 */
	void cleanup() {
		mConnection.mRecvListeners.clear();

		mConnection.mCollectors.clear();
	}

	protected void init() {
		mDone = false;

		mReader = this.mConnection.mReader;

		mReaderThread = new Thread() {
			@Override
			public void run() {
				parsePackets(this);
			}
		};
		mReaderThread.setName("Channel Packet Reader ("
				+ mConnection.mConnectionCounterValue + ")");
		mReaderThread.setDaemon(true);

		// Create an executor to deliver incoming packets to listeners. We'll
		// use a single
		// thread with an unbounded queue.
		mListenerExecutor = Executors
				.newSingleThreadExecutor(new ThreadFactory() {

					public Thread newThread(Runnable runnable) {
						Thread thread = new Thread(runnable,
								"Channel Listener Processor ("
										+ mConnection.mConnectionCounterValue
										+ ")");
						thread.setDaemon(true);
						return thread;
					}

				});
		resetParser();
	}

	/**
	 * <pre>
	 * Sends out a notification that there was an error with the connection
	 * and closes the connection.
	 * 
	 * </pre>
	 * 
	 * @param e
	 *            the exception that causes the connection close event.
	 */
	void notifyConnectionError(Exception e) {
		mDone = true;
		mConnection.shutdown();
		LogUtils.e(TAG, "Exception: ", e);
		try {
			mConnection.getConnectionListener().connectionClosedOnError(e);
		} catch (Exception e2) {
			LogUtils.e(TAG, "Exception: ", e2);
		}
	}

	/**
	 * <pre>
	 * Shuts the packet reader down. Notifies the connection listener if not yet done,
	 * sets the mDone flag and stops the listener executor.
	 * 
	 * </pre>
	 */
	public void shutdown() {
		if (!mDone) {
			try {
				if(this.mConnection != null){
					this.mConnection.getConnectionListener().connectionClosed();
				}
			} catch (Exception ex) {
				LogUtils.e(TAG, "shutdown Exception", ex);
			}
		}
		this.mDone = true;
		this.mListenerExecutor.shutdown();

		try {
			if (!mListenerExecutor.awaitTermination(1, TimeUnit.SECONDS)) {
				mListenerExecutor.shutdownNow();
			}
		} catch (InterruptedException e) {
			LogUtils.e(TAG, "InterruptedException", e);
			if (!mListenerExecutor.isTerminated()) {
				mListenerExecutor.shutdownNow();
			}
		}
	}

	/**
	 * <pre>
	 * Start reader thread to listen for packets
	 * 
	 * </pre>
	 */
	public void startup() {
		mReaderThread.start();
	}

	/**
	 * <pre>
	 * A runnable to notify all listeners of a packet
	 * 
	 * </pre>
	 * 
	 * @see Connection
	 */
	private class ListenerNotification implements Runnable {

		/**
		 * Packet to deliver
		 */
		private Packet mPacket;

		/**
		 * <pre>
		 * Constructor of listenerNotification class
		 * 
		 * </pre>
		 * 
		 * @param packet
		 *            a Packet to deliver to all listeners
		 */
		public ListenerNotification(Packet packet) {
			this.mPacket = packet;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			for (Connection.ListenerWrapper listenerWrapper : mConnection.mRecvListeners
					.values()) {
				listenerWrapper.notifyListener(mPacket);
			}
		}
	}
}
