/*
 * Robolectric test of WebpDecoder. Each hex image is turned into bytes, its RIFF chunk is read
 * from a stream, and the chunk is decoded with -1 for both sizes. For the lossless image the test
 * checks the size and one pixel, and for the lossy image only the size.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebpDecoderTest {
	// 6x4 magenta images made with cwebp: lossless (VP8L) and lossy (VP8)
	static final String LOSSLESS = "524946461c000000574542505650384c100000002f05c000000710fdef7fff0311d1ff00";
	static final String LOSSY = "524946463e000000574542505650382032000000d001009d012a0600040001402625a00274ba01f80003b000"
			+ "feebde2ffde33fdc67fb8cffe5f7ffc9b2f901ff203ffe49c000";

	static ByteBuffer readChunk(String hex) {
		// The "01" prefix fixes the first byte, so toByteArray neither drops leading zeros nor
		// adds a sign byte. A hex string of n bytes becomes n + 1 bytes, and the stream starts at
		// offset 1 with length n.
		byte[] file = new BigInteger("01" + hex, 16).toByteArray();
		ByteBuffer chunk = WebpDecoder.readRiffChunk(new ByteArrayInputStream(file, 1, file.length - 1), null);
		// After the read, the chunk's position must equal the file's whole byte count.
		assertEquals(hex.length() / 2, chunk.position());
		return chunk;
	}

	@Test
	public void aWebpChunkIsReadWholeAndDecodedAtItsOwnSize() {
		Bitmap image = WebpDecoder.decodeToSize(readChunk(LOSSLESS), -1, -1);
		assertEquals(6, image.getWidth());
		assertEquals(4, image.getHeight());
		// Pixel (3, 2) is compared as ARGB, so full alpha is part of the check.
		assertEquals(0xFFFF00FF, image.getPixel(3, 2));

		image = WebpDecoder.decodeToSize(readChunk(LOSSY), -1, -1);
		assertEquals(6, image.getWidth());
		assertEquals(4, image.getHeight());
	}
}
