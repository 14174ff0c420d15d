package com.google.android.gms.common.images;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Stand-in for Play services' image-loaded listener: a(uri, drawable, loaded).
 */
public interface b {
	void a(Uri uri, Drawable drawable, boolean loaded);
}
