/*
 * Stand-in for the Supersonic mediation SDK's SupersonicFactory: hands out the one Supersonic.
 */
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {
    private static final Supersonic INSTANCE = new Supersonic();

    public static Supersonic getInstance() {
        return INSTANCE;
    }
}
