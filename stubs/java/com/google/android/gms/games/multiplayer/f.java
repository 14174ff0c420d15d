package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.api.Result;

/**
 * Stand-in for Play Games' loaded-invitations result (type only).
 */
public interface f extends Result {
}
