package com.mopub.mobileads;

/**
 * Stand-in for MoPub's ad error codes (the ones the app reports).
 */
public enum MoPubErrorCode {
	INTERNAL_ERROR,
	ADAPTER_CONFIGURATION_ERROR,
	NETWORK_TIMEOUT,
	NETWORK_NO_FILL
}
