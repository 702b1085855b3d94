package com.sybenex.android.mop.cligate.common;

/**
 * The CliGate connection's settings: the gate's address ("host:port", from the SDK environment or
 * the configuration) and the keep-alive and socket timeouts, in milliseconds.
 */
public class Environment {
	private static Environment mInstance = null;

	private String mCliGateUrl;

	private Environment() {
	}

	public static synchronized Environment get() {
		if (mInstance == null) {
			mInstance = new Environment();
		}
		return mInstance;
	}

	public String getCliGateUrl() {
		return mCliGateUrl;
	}

	public void setCliGateUrl(String cliGateUrl) {
		mCliGateUrl = cliGateUrl;
	}

	public int getTimeIntervalCliGatePing() {
		return 30 * 1000;
	}

	public int getCliGateTimeout() {
		return 10 * 1000;
	}

	public int getCliGateReadTimeout() {
		return 60 * 1000;
	}
}
