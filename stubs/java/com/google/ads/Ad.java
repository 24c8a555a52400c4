package com.google.ads;

/** Stand-in for the ad service's ad, which is not served here: what a listener is told about. */
public interface Ad {
}
