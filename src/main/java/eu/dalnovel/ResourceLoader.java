/*
 * Bitmap loader that hands decoding to GameController.loadIcon and offers no raw stream.
 */
package eu.dalnovel;

import java.io.InputStream;

import unnamed.BitmapHolder;
import unnamed.BitmapLoader;

public class ResourceLoader implements BitmapLoader {
	@Override
	public final void decode(long key, BitmapHolder sink) {
		sink.bitmap = GameController.instance.loadIcon(key, sink);
	}

	@Override
	public final InputStream openStream(long key) {
		return null;
	}
}
