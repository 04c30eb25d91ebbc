package com.dramerio.tmelib.internal.advertising.nativeads;

/**
 * A banner or native ad that did not load.
 */
public class AdFailure {
}
