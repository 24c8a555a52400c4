package com.google.ads;

/** Stand-in for the ad service's request, which is not served here. */
public class AdRequest {
	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST
	}
}
