package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' result of an API call (a marker type). No Play services are here.
 */
public interface Result {
}
