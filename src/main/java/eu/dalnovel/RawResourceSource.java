/*
 * Supplies board background bitmaps from raw resources. The low byte of a bitmap id selects the
 * resource, and decode reads its RIFF chunk into the holder's buffer and decodes a bitmap with a
 * margin of a tenth of the short screen side.
 */
package eu.dalnovel;

import java.io.InputStream;

import unnamed.BitmapHolder;
import unnamed.BitmapLoader;
import unnamed.GameApplication;
import unnamed.ThemeResources;
import unnamed.WebpDecoder;

public class RawResourceSource implements BitmapLoader {

    static final int[] resourceIds = new int[]{0, R.raw.boardbg,
            R.raw.boardbg_blur, R.raw.boardbg_blur_2};

    @Override
    public final InputStream openStream(long id) {
        // Index 0 or one past the table maps to 0, which opens no stream.
        int index = (int) (id & 0xff);

        int resId = resourceIds[index < 0 || index >= resourceIds.length
                ? 0
                : index];

        if (resId != 0) {
            try {
                return GameApplication.instance.getResources().openRawResource(resId);
            } catch (Throwable t2) {
            }
        }

        return null;
    }

    @Override
	public final void decode(long id, BitmapHolder r) {
        // Any failure is swallowed, leaving the holder's bitmap as it was.
        try {
            InputStream stream = openStream(id);

            if (stream != null) {
                r.buffer = WebpDecoder.readRiffChunk(stream, r.buffer);
                stream.close();

                r.bitmap = WebpDecoder.decodeToSize(r.buffer, margin, -1);
            }
        } catch (Throwable t) {
        }
    }

    public int margin;

    public RawResourceSource() {
        this.margin = (int) (0.1f * ThemeResources.instance.shortSide);
    }
}
