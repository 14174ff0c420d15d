package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' status result (type only).
 */
public class Status implements Result {
}
