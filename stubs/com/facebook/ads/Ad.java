/*
 * Stand-in for Facebook Audience Network's Ad: the ad that its listeners are told about.
 */
package com.facebook.ads;

public interface Ad {
}
