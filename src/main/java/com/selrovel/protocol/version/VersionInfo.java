package com.selrovel.protocol.version;

/**
 * Build information of the protocol library.
 */
public class VersionInfo {

    /**
     * Get the version of this build.
     *
     * @return The version
     */
    public static String getVersion() {
        return "2.3.2.6";
    }

    /**
     * Get the commit id of this build.
     *
     * @return commit id
     */
    public static String getCommitId() {
        return "ec63a17b7ad09e76ba1c9d452ce32fd0fe1b2ff3";
    }

    /**
     * Get the time of this build.
     *
     * @return build time
     */
    public static String getBuildTime() {
        return "2015-06-23_16:12:20";
    }
}
