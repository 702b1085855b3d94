/*
 * Queues outgoing packets and writes them to the connection's output stream on a daemon writer
 * thread, encrypting each serialized packet when the connection is secure and has writer security.
 * The constructor calls init, which binds the stream and builds the thread, and startup must then
 * be called to start it. sendPacket registers IQ packets as pending by transaction id, enqueues
 * them and wakes the writer through the queue's monitor; shutdown sets the done flag and wakes it
 * the same way. An optional keep-alive thread sends keep-alive requests at a fixed interval. An
 * I/O failure, or an interrupted keep-alive sleep, marks the writer done and reports a connection
 * error through the connection's packet reader.
 */
package com.sybenex.android.mop.cligate;

import com.sybenex.android.mop.CliGateApiManager;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.packet.IQManager;
import com.sybenex.android.mop.cligate.packet.Packet;
import com.sybenex.android.mop.utils.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/*internal use
 * Sends outgoing packets over the network to the CliGate. 
 */
class PacketWriter {
	private static String TAG = PacketWriter.class.getSimpleName();
	
	private CliGateConnection mConnection;
	private Thread mWriterThread;
	private Thread mKeepAliveThread;
	private OutputStream mWriter;
	private final BlockingQueue<Packet> mQueue;
	/**
	 * Read and written by the writer, keep-alive and caller threads, so volatile keeps each
	 * thread's view current without locking.
	 */
	private volatile boolean mDone;
	private long mLastActive = System.currentTimeMillis();
	
	/**
	 * Creates a new packet writer with the specified connection.
	 * @param connection
	 */
	protected PacketWriter(CliGateConnection connection) {
		// Bounded to 500 packets, so put blocks callers once it is full; fairness hands freed
		// slots to blocked producers in arrival order.
		mQueue = new ArrayBlockingQueue<Packet>(500, true);
		this.mConnection = connection;
		init();
	}
	
	/**
	 * Returns null only once mDone is set; otherwise it blocks until a packet is queued.
	 */
	private Packet nextPacket() {
		Packet packet = null;
		
		// Wait until there's a packet or we're done.
		while (!mDone && (packet = mQueue.poll()) == null) {
			try {
				synchronized (mQueue) {
					// Rechecking under the monitor matters because sendPacket calls notifyAll
					// while holding the same monitor, so a packet queued after the poll is not
					// missed and the thread does not sleep forever.
					if (!mDone && mQueue.isEmpty()) {
						mQueue.wait();
					}
				}
			}
			catch (InterruptedException ie) {
				LogUtils.e(TAG, "InterruptedException", ie);
			}
		}
		return packet;
	}
	
	/**
	 * Thread sending packet.
	 */
	private void writePackets(Thread thisThread) {
		try {
			// Comparing against mWriterThread lets a later init retire this thread: once the field
			// points at a new thread, this loop ends.
			while (!mDone && (mWriterThread == thisThread)) {
				Packet packet = nextPacket();
				if(packet != null) {
					String packetStr = packet.toPacket();
					LogUtils.d(TAG, ">>> "+packetStr);
					
					byte[] data;
					if(mConnection.isSecureConnection() && mConnection.getWriterSecurity() != null) {
						data = mConnection.getWriterSecurity().encrypt(packetStr.getBytes());
					} else {
						data = packetStr.getBytes();
					}
					// Locking the stream keeps each packet's bytes contiguous, because the
					// keep-alive task and the final drain take the same lock.
					synchronized (mWriter) {
						mWriter.write(data);
						mWriter.flush();
					}
				}
			}
		} catch (IOException ioe) {
			LogUtils.e(TAG, "IOException", ioe);
			// Only the first failure is reported, since mDone is already true for any later one.
			if (!mDone) {
				mDone = true;
				mConnection.mPacketReader.notifyConnectionError(ioe);
			}
			return;
		}
		
		// Flush the packets still left in the queue.
		try {
			synchronized (mWriter) {
				while(!mQueue.isEmpty()) {
					Packet packet  = mQueue.remove();
					byte[] data = packet.toPacket().getBytes();
					if(mConnection.isSecureConnection() && mConnection.getWriterSecurity() != null) {
						data = mConnection.getWriterSecurity().encrypt(data);
					}
					mWriter.write(data);
				}
				mWriter.flush();
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "Exception", e);
		}
		mQueue.clear();
	}
	
	/*internal use*/
	void cleanup() {
		mConnection.mInterceptors.clear();
		mConnection.mSendListeners.clear();
	}
	
	/*internal use*/
	protected void init() {
		mWriter = mConnection.mWriter;
		mDone = false;
		
		mWriterThread = new Thread() {
			@Override
			public void run() {
				writePackets(this);
			}
		};
		mWriterThread.setName("Channel Packet Writer (" + mConnection.mConnectionCounterValue + ")");
		mWriterThread.setDaemon(true);
	}
	
	/**
	 * Sends the specified packet to the CliGate by adding it to the
	 * outgoing packet queue. 
	 * @param packet
	 */
	public void sendPacket(Packet packet) {
		// After shutdown, packets are dropped silently and no IQ is registered as pending.
		if(mDone) {
			return;
		}
		
		// Add API command pending list for matching response command.
		try {
			if(packet instanceof IQ) {
				IQ iqPacket = (IQ) packet;
				// Registering before queueing means the entry already exists when the writer sends
				// the packet, so a reply can be matched to it.
				IQManager.getInstance().addPendingIQ(iqPacket.getTransactionId(), (IQ) iqPacket);
			}
			
			mQueue.put(packet);
		}
		catch (InterruptedException ie) {
			LogUtils.e(TAG, "InterruptedException", ie);
			return;
		}
		
		synchronized (mQueue) {
			mQueue.notifyAll();
		}
	}
	
	/**
	 * Shuts the packet writer down. This method simply updates the done flag
	 * to <tt>true</tt> and notifies all threads that are waiting to get packets
	 * to stop their waiting.
	 */
	public void shutdown() {
		mDone = true;
		synchronized (mQueue) {
			mQueue.notifyAll();
		}
	}
	
	/**
	 * Thread for sending keep alive packet.
	 */
	private class KeepAliveTask implements Runnable {
		private int mDelay;
		private Thread mThread;
		
		KeepAliveTask(int delay) {
			this.mDelay = delay;
		}
		
		public void run() {
			LogUtils.d(TAG, "KeepAliveTask thread run start call.");
			while (!mDone && mKeepAliveThread == mThread) {
				synchronized (mWriter) {
					LogUtils.d(TAG, "KeepAliveTask step 1");
					try {
						// The keep-alive request goes out only on a secure connection that has
						// writer security; otherwise the loop just sleeps.
						if (mConnection.isSecureConnection() && mConnection.getWriterSecurity() != null) {
							CliGateApiManager.get().signalingKeepAliveIQ(0, new NcCallback() {
								
								@Override
								public void onCompleted(NcResult result) {
									if(result.hasError()){
										LogUtils.e(TAG, "signalingKeepAlive Fail : %s", result.getError().toString());
									}
								}
							});
						}
					} catch (Exception e) {
						LogUtils.e(TAG, "Exception", e);
					}
				}
				
				try {
					LogUtils.d(TAG, "Thread.sleep mDelay %d", mDelay);
					Thread.sleep(mDelay);
				}
				catch (InterruptedException e) {
					LogUtils.e(TAG, "InterruptedException", e);
					// An interrupt is treated as a dropped connection, and the loop then exits
					// because mDone is set.
					if (!mDone) {
						mDone = true;
						mConnection.mPacketReader.notifyConnectionError(e);
					}
				}
			}
		}

		protected void setThread(Thread thread) {
			this.mThread = thread;
		}
	}
	
	void startKeepAliveProcess() {
		int keepAliveInterval = mConnection.getConfiguration().getKeepAliveInterval();

		// A zero or negative interval disables keep-alive, and no thread is created.
		if (keepAliveInterval <= 0) return;

		LogUtils.d(TAG, "startKeepAliveProcess call. keepAliveInterval : %d", keepAliveInterval);
		
		KeepAliveTask keepAliveTask = new KeepAliveTask(keepAliveInterval);
		mKeepAliveThread = new Thread(keepAliveTask);
		// The thread is bound before start so the loop's identity check passes on its first pass.
		keepAliveTask.setThread(mKeepAliveThread);
		
		mKeepAliveThread.setDaemon(true);
		mKeepAliveThread.setName("Channel Keep Alive (" + mConnection.mConnectionCounterValue + ")");
		mKeepAliveThread.start();
	}
	
	public void startup() {
		mWriterThread.start();
	}
}
