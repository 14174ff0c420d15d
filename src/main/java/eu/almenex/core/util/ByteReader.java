/*
 * Decodes a little-endian IEEE 754 float from four bytes starting at offset.
 */
package eu.almenex.core.util;

public class ByteReader {
	// Float unpacking
	public static final float readFloatLE(byte[] data, int offset)
	{
		return Float.intBitsToFloat((data[offset++] & 0xff) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | (data[offset++] << 24));
	}
}
