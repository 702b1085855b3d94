/*
 * Holds the settings of one CliGate connection. The constructor fixes ten values, which are read
 * through getters. The keep-alive interval and the two timeouts stay mutable and read 0 until
 * their setters are called. The reply timeout is a static constant, the same for every
 * configuration.
 */
package com.sybenex.android.mop.cligate;

/**
 * The settings of one CliGate connection: the gate's address, the values of the hello packet
 * (packet.Connection) and the keep-alive interval and socket timeouts, in milliseconds.
 */
public class CliGateConfiguration {

    /** How long a request waits for its reply, in milliseconds. */
    private static final int PACKET_REPLY_TIMEOUT = 10 * 1000;

    private final String mAppId;
    private final String mHost;
    private final int mPort;
    private final int mPId;
    private final String mLocalIp;
    private final int mConnType;
    private final int mBuildId;
    private final int mProgramId;
    private final int mProductType;
    private final int mAppIndex;

    /**
     * The constructor does not set this field, so it stays 0 until setKeepAliveInterval runs; the
     * same holds for the two timeouts below.
     */
    private int mKeepAliveInterval;
    private int mConnectionTimeout;
    private int mReadTimeout;

    /**
     * Eight of the ten parameters are ints in a row, so passing, for example, buildId and
     * programId in swapped order still compiles; match each argument to its parameter name.
     */
    public CliGateConfiguration(String appId, String host, int port, int pId, String localIp, int connType,
                                int buildId, int programId, int productType, int appIndex) {
        mAppId = appId;
        mHost = host;
        mPort = port;
        mPId = pId;
        mLocalIp = localIp;
        mConnType = connType;
        mBuildId = buildId;
        mProgramId = programId;
        mProductType = productType;
        mAppIndex = appIndex;
    }

    /**
     * The reply timeout is static because it is not part of any configuration: 10 * 1000 gives
     * 10000 ms for every connection.
     */
    public static int getPacketReplyTimeout() {
        return PACKET_REPLY_TIMEOUT;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public int getPId() {
        return mPId;
    }

    public String getLocalIp() {
        return mLocalIp;
    }

    public int getConnType() {
        return mConnType;
    }

    public int getBuildId() {
        return mBuildId;
    }

    public int getProgramId() {
        return mProgramId;
    }

    public int getProductType() {
        return mProductType;
    }

    public int getAppIndex() {
        return mAppIndex;
    }

    public int getKeepAliveInterval() {
        return mKeepAliveInterval;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        mKeepAliveInterval = keepAliveInterval;
    }

    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        mConnectionTimeout = connectionTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
    }
}
