package com.sybenex.android.mop.cligate.api.listener;

import com.sybenex.android.mop.cligate.Connection;
import com.sybenex.android.mop.cligate.PacketListener;
import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.packet.Packet;

/**
 * Command result packet listener
 *
 */
public abstract class IQListener implements PacketListener {
	
	/** Instance of current connection(for response data) */
	private Connection mConnection;
	
	/**
	 * Constructor of IQListener(Response IQ)
	 * 
	 * @param conn current connection
	 */
	protected IQListener(Connection conn) {
		super();
		mConnection = conn;
	}
	
	/**
	 * One-shot listener: after handling the response it removes itself from the connection. With a
	 * null connection it stays registered. A non-IQ packet fails the cast.
	 */
	@Override
	public void processPacket(Packet packet) {
		processPacket((IQ) packet);
		
		if (null != mConnection) {
			mConnection.removePacketListener(this);	
		}
	}

	public abstract void processPacket(IQ iq);
}
