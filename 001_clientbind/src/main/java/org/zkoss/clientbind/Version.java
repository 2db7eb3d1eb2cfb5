package org.zkoss.clientbind;

/**
 * Version information for ZK.
 */
public final class Version {
    /** The UID representing this version.
     */
    public static final String UID = "10.0.2.FL.202409051236";

    private Version() {
    }
}
