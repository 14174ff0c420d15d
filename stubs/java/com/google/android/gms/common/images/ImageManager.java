package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/**
 * Stand-in for Play services' image manager: a(context) creates it, a(listener, uri) loads the
 * image behind a content or file uri through the content resolver and answers exactly once, on
 * the main thread after the call returns, with the drawable or with loaded false.
 */
public final class ImageManager {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static ImageManager a(Context context) {
		return new ImageManager(context);
	}

	public void a(final b listener, final Uri uri) {
		handler.post(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try (InputStream in = context.getContentResolver().openInputStream(uri)) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Throwable e) {
				}
				listener.a(uri, bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null, bitmap != null);
			}
		});
	}
}
