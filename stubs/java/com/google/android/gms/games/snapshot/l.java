package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.Result;

/**
 * Stand-in for Play Games' opened-snapshot (saved game) result (type only).
 */
public interface l extends Result {
}
