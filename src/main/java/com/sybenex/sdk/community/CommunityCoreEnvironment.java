package com.sybenex.sdk.community;

/**
 * Switches of the core that the community server may turn on (RuntimeEnvironment.setServerConfig).
 */
public class CommunityCoreEnvironment {
    /** The server's enable_force_log: logs print even when the game has not enabled them. */
    public static boolean IS_ENABLE_FORCE_LOG = false;
}
