/*
 * Static helpers plus a singleton that holds cipher state bound to this app and device. The
 * constructor publishes the instance and runs init, which hashes package and device identifiers
 * into key and deviceKey and derives token. The block methods (compressAndEncrypt,
 * decryptAndInflate, applyKey, decryptBlock) share the nonce scratch array and cipher, so they
 * synchronize on the instance. wrapMessage and decryptMessage instead lock counter and
 * counterCipher, so they can run alongside those methods. The static helpers cover short
 * checksummed IDs, length-prefixed strings in ByteBuffers, colour maths, opening URLs and the rate
 * prompt, and Base64.
 */
package eu.almenex.core.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import unnamed.ActivityCallbacks;
import unnamed.GameApplication;

public class AppUtils {
	/**
	 * Set by every constructor call, so it refers to the most recently built instance.
	 */
	public static AppUtils instance;

	/**
	 * Digest of the two package-name strings only, so it does not depend on the device;
	 * wrapMessage and decryptMessage key counterCipher with it.
	 */
	public byte[] key = null;
	public byte[] deviceKey = null;
	public byte[] counter = null;
	/**
	 * A time in February of year 5000, GMT; Calendar.set only changes the date fields, so the time
	 * of day is whatever it was when init ran.
	 */
	public long farFuture;
	public long token;

	/**
	 * Shared 8-byte scratch nonce, overwritten by every block method; readers must hold the
	 * instance lock.
	 */
	protected byte[] nonce = null;
	protected Salsa20Stream cipher = null;
	protected Salsa20Stream counterCipher = null;
	private DeviceRandom helper = null;
	protected Deflater deflater = null;
	protected Inflater inflater = null;

	public AppUtils() {
		instance = this;
		init();
	}

	public static boolean isPortrait() {
		return GameApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Tries to open the given URL in a Browser.
	 *
	 * @param url     URL the browser should open
	 * @param doIt    when <code>false</code> only checks whether any app can handle the kind of URI
	 * @param context the current activity
	 * @return <code>true</code> if the intent can be fired and it could be handled by any app
	 */
	public static boolean openUrl(Activity context, String url, boolean doIt) {
		// Any throwable, from parsing the URI or from startActivity, is swallowed and reported as
		// false.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.putExtra("com.android.browser.application_id", context.getPackageName());
			// A null result means no installed app can handle the intent; with doIt false this is
			// only a probe.
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				if (doIt)
					context.startActivity(intent);
				return true;
			}
		} catch (Throwable ne) {
		}
		return false;
	}

	public static boolean shouldShowRateDialog(Activity ctx) {
		// The conditions short-circuit, so the market-URL probe runs only when the prompt was not
		// marked done and the app is online.
		return !PreferenceManager.getDefaultSharedPreferences(GameApplication.instance).getBoolean("rateDone", false) && GameApplication.instance.isOnlineAndActive() && openUrl(ctx, "market://details?id=" + ctx.getPackageName(), false);
	}

	public static boolean openRatePage(Activity ctx) {
		return openUrl(ctx, "market://details?id=" + ctx.getPackageName(), true);
	}

	public static void markRateDone() {
		PreferenceManager.getDefaultSharedPreferences(GameApplication.instance).edit().putBoolean("rateDone", true).commit();
	}

	/**
	 * For each index a, bit 23-a is paired with bit shifts[a] in both encodeId and decodeId.
	 */
	private static int[] shifts = new int[]{15, 2, 0, 6, 17, 4, 7, 10, 3, 3, 12, 8, 9, 6, 4, 2, 4, 0, 4, 3, 0, 1, 0, 0};

	public static final long decodeId(String str) {
		if (str == null || str.length() < 2)
			return -1;
		// convert str to long : str contains only alphabetic and numeric
		long l = 0;
		// Skips the last character, which is the checksum, and the first, which is base 26; walks
		// from the most significant digit down.
		for (int a = str.length() - 2; a > 0; a--) {
			int c = str.charAt(a);
			l *= 36;
			if (c >= 48 && c <= 57) {
				// numeric -> offset 48 (ASCII char '0')
				l += c - 48 + 26;
			} else {
				// alphabetic -> offset a is 97 (ASCII char 'a')
				l += c - 97;
			}
		}
		// the first character is a base 26 digit
		l = l * 26 + str.charAt(0) - 97;
		// flip both bits of each pair when they are equal, in reverse order of encodeId
		for (int a = 23; a >= 0; a--) {
			int c = shifts[a];
			boolean sa = (1 << (23 - a) & l) != 0;
			boolean sc = (1 << c & l) != 0;
			if (sa == sc) {
				// Each step is its own inverse, so running the steps in reverse order undoes
				// encodeId.
				l ^= (1 << (23 - a)) | (1 << c);
			}
		}
		l ^= 0xa1b63a;
		// Re-encoding rejects a wrong checksum, stray characters and non-canonical forms, such as
		// extra leading digits, by returning -1.
		if (!stringEquals(encodeId(l), str)) {
			l = -1;
		}
		return l;
	}

	public static final String encodeId(long id) {
		// Mask, then flip both bits of each pair when they are equal
		id ^= 0xa1b63a;
		for (int a = 0; a < 24; a++) {
			int c = shifts[a];
			boolean sa = (1 << (23 - a) & id) != 0;
			boolean sc = (1 << c & id) != 0;
			if (sa == sc) {
				id ^= (1 << (23 - a)) | (1 << c);
			}
		}
		// Then encode with base 36, the first character with base 26
		// + include checksum
		int checksum = 0;
		long lv = id;
		// Checksum is the sum of the base-36 digits of the scrambled value, mod 36. Example:
		// scrambled 27 gives checksum 27, which is written as '1'.
		for (; lv > 0; lv /= 36) {
			checksum += lv % 36;
		}
		checksum %= 36;
		String s = "" + ((char) (id % 26 + 97));
		id /= 26;
		// The a < 5 bound forces at least four digits after the first. Scrambled 27 becomes 'b'
		// (27 % 26), then 'b', 'a', 'a', 'a', then '1', giving "bbaaa1"; scrambled 0 gives
		// "aaaaaa".
		for (int a = 1; a < 5 || id != 0; a++, id /= 36) {
			int b = (int) (id % 36);
			if (b < 26) {
				// alphabetic -> offset a is 97 (ASCII char 'a')
				b += 97;
			} else {
				// numeric -> offset 48 (ASCII char '0')
				b -= 26;
				b += 48;
			}
			s = s + ((char) b);
		}
		// Another step to include the checksum
		if (checksum < 26) {
			s += (char) (checksum + 97);
		} else {
			checksum -= 26;
			s += (char) (checksum + 48);
		}
		return s;
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	/** Null-safe equality, like {@link java.util.Objects#equals(Object, Object)} */
	public static boolean uriEquals(Uri a, Uri b) {
		return a == b || a != null && b != null && a.equals(b);
	}

	/** Null-safe equality, like {@link java.util.Objects#equals(Object, Object)} */
	public static boolean stringEquals(String a, String b) {
		return a == b || a != null && b != null && a.contentEquals(b);
	}

	/**
	 * SparseIntArray keeps keys in ascending order, so equal contents line up index by index; two
	 * nulls are equal.
	 */
	public static boolean sparseArraysEqual(SparseIntArray a, SparseIntArray b) {
		if (a == null || b == null)
			return a == b ? true : false;
		if (a.size() != b.size())
			return false;
		int sz = a.size();
		for (int i = 0; i < sz; i++) {
			if (a.keyAt(i) != b.keyAt(i) || a.valueAt(i) != b.valueAt(i))
				return false;
		}
		return true;
	}

	/** Like {@link #stringEquals(String, String)}, but <code>false</code> when either string is <code>null</code> */
	public static boolean stringsEqualNonNull(String a, String b) {
		return a != null && b != null && (a == b || a.contentEquals(b));
	}

	/**
	 * Flags: 1 allows <code>null</code>, 2 allows empty, 4 lowercase letters,
	 * 8 uppercase letters, 16 digits.
	 */
	public static boolean matchesFlags(String searched, int flags) {
		char ch;
		if (searched == null)
			return (flags & 1) != 0;
		if (searched.isEmpty())
			return (flags & 2) != 0;
		int index = 0;
		int end = searched.length();
		while (index < end) {
			ch = searched.charAt(index);
			// Any character outside these three ASCII ranges fails whatever the flags. Example:
			// "ab1" passes with flags 20 but fails with 4.
			if ('a' <= ch && ch <= 'z') {
				if ((flags & 4) == 0)
					return false;
			} else if ('A' <= ch && ch <= 'Z') {
				if ((flags & 8) == 0)
					return false;
			} else if ('0' <= ch && ch <= '9') {
				if ((flags & 0x10) == 0)
					return false;
			} else {
				return false;
			}
			++index;
		}
		return true;
	}

	public static int blendColors(int bg, int mover, int base) {
		// Each channel adds round(bg*mover/255) to base's channel; the +127 rounds to nearest.
		// Example: 255*128 gives 128. Alpha uses >>> so the top byte stays unsigned.
		int ga = (bg >>> 24) * (mover >>> 24) + 127;
		int a = base >>> 24;
		a += ga / 255;
		int gr = (bg >> 16 & 255) * (mover >> 16 & 255) + 127;
		int r = base >> 16 & 255;
		r += gr / 255;
		int gg = (bg >> 8 & 255) * (mover >> 8 & 255) + 127;
		int g = base >> 8 & 255;
		g += gg / 255;
		int gb = (bg & 255) * (mover & 255) + 127;
		int b = base & 255;
		b += gb / 255;
		// Each sum is clamped to 0..255 before repacking.
		return (a >= 0 ? a > 255 ? 255 : a : 0) << 24 |
				(r >= 0 ? r > 255 ? 255 : r : 0) << 16 |
				(g >= 0 ? g > 255 ? 255 : g : 0) << 8 |
				(b >= 0 ? b > 255 ? 255 : b : 0);
	}

	public static int withAlpha(int color, float alphaMutliplier) {
		// Only the alpha is scaled, rounded and clamped; RGB is kept. Example: 0x80FF0000 with 0.5
		// gives 0x40FF0000.
		int a = Math.round((color >>> 24) * alphaMutliplier);
		return ((a >= 0 ? a > 255 ? 255 : a : 0) << 24) | (color & 0x00FFFFFF);
	}

	public static void resetViewTree(View v) {
		if (v == null) {
			return;
		}
		// Depth-first: the parent is posted before its children.
		InvalidatorHolder.invalidator.postInvalidate(v);
		if (v instanceof ViewGroup == false)
			return;
		ViewGroup vg = (ViewGroup) v;
		for (int i = 0, count = vg.getChildCount(); i < count; ++i) {
			resetViewTree(vg.getChildAt(i));
		}
	}

	/**
	 * Format: one length byte when under 255, otherwise 255 followed by a 4-byte length in the
	 * buffer's byte order, then the bytes in the platform default charset. Null writes a single 0,
	 * the same as "". Example: "hi" is 02 'h' 'i'.
	 */
	public static void putString(ByteBuffer bb, String string) {
		if (string == null) {
			bb.put((byte) 0L);
		} else {
			byte[] bn = string.getBytes();
			if (bn.length < 255) {
				bb.put((byte) bn.length);
			} else {
				bb.put((byte) 255);
				bb.putInt(bn.length);
			}
			bb.put(bn);
		}
	}

	public static String getString(ByteBuffer bb) {
		int l = bb.get() & 0xFF;
		if (l >= 255) {
			l = bb.getInt();
		}
		// Reads straight from the backing array, so the buffer must be array-backed; the position
		// then skips past the string.
		String r = new String(bb.array(), bb.arrayOffset() + bb.position(), l);
		((Buffer) bb).position(bb.position() + l);
		return r;
	}

	public static String getNullableString(ByteBuffer bb) {
		int l = bb.get() & 0xFF;
		if (l >= 255) {
			l = bb.getInt();
		}
		String r;
		// A zero length reads back as null, so both null and "" written by putString return null
		// here.
		if (l == 0) {
			r = null;
		} else {
			r = new String(bb.array(), bb.arrayOffset() + bb.position(), l);
			((Buffer) bb).position(bb.position() + l);
		}
		return r;
	}

	/**
	 * @param l       a string or <code>null</code>
	 * @return 1 when l is <code>null</code>, else an upper bound of its encoded size in bytes
	 */
	public static int stringSize(String l) {
		if (l == null)
			return 1;
		int l2 = l.length() * 4;
		return 1 + (l2 >= 255 ? 4 : 0) + l2;
	}

	/**
	 * Generates a new 84-byte header in native byte order.
	 */
	public static ByteBuffer createHeader(int platformID, int displayID, int densityDPI, int dimDeltaPX) {
		// Layout: 4 leading bytes, 28 zeros, displayID, dimDeltaPX, platformID, densityDPI, then
		// nine ints of 1, filling all 84 bytes. The buffer is returned with its position at 84,
		// not flipped.
		ByteBuffer buffer = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
		buffer.put((byte) 1);
		buffer.put((byte) 2);
		buffer.put((byte) 2);
		buffer.put((byte) 9);
		// 28 zero bytes
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(displayID);
		buffer.putInt(dimDeltaPX);
		buffer.putInt(platformID);
		buffer.putInt(densityDPI);
		for (int i = 0; i < 9; i++) {
			buffer.putInt(1);
		}
		return buffer;
	}

	public final void init() {
		GameApplication app = GameApplication.instance;
		SpongeHash h = new SpongeHash();
		// app.packageName and app.androidId are GameApplication fields, separate from the pck and
		// aid read here.
		String pck = app.getPackageName(), aid = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		key = h.digest((app.packageName + "/" + pck).getBytes());
		deviceKey = h.digest((app.packageName + "/" + app.androidId + "-" + pck + "/" + aid).getBytes());

		nonce = new byte[8];
		counter = new byte[8];
		cipher = new Salsa20Stream();
		counterCipher = new Salsa20Stream();
		deflater = new Deflater(Deflater.BEST_SPEED, true);
		inflater = new Inflater(true);
		// Keyed with deviceKey, with key passed where later calls pass the nonce; 8 bytes of key
		// from index 17 are processed into nonce.
		this.cipher.init(deviceKey, key);
		this.cipher.process(key, 17, 8, nonce, 0);
		// High half first, then the low int added.
		token = Salsa20Stream.readInt(nonce, 0);
		token <<= 32;
		token += Salsa20Stream.readInt(nonce, 4);
		// The nonce is zeroed and the cipher is re-keyed, so token-derivation output is never left
		// in the shared state.
		for (int a = 0; a < 8; a++)
			nonce[a] = 0;
		this.cipher.init(deviceKey, nonce);
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		c.set(5000, 1, 1);
		farFuture = c.getTimeInMillis();
	}

	public static long dateMillis(int year, int month, int day) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// Month is 1-based here and converted to Calendar's 0-based month; the time of day comes
		// from the current time.
		c.set(year, month - 1, day);
		return c.getTimeInMillis();
	}

	/**
	 * One read may return fewer bytes than asked, so this reads until length bytes are in or the
	 * stream ends, and returns how many it read.
	 */
	public static int readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
		int count, total = 0;
		while (total < length && (count = in.read(buffer, offset + total, length - total)) != -1)
			total += count;
		// Less than length only when the stream ended first.
		return total;
	}

	public static void logFormat(String format, Object... args) {
		try {
			// A bad format or a logging failure is swallowed.
			ActivityCallbacks.log(String.format(format, args));
		} catch (Throwable noLogging) {
		}
	}

	public final synchronized DeviceRandom getHelper() {
		// Created lazily once; the lock keeps concurrent callers from building two.
		if (helper == null) {
			helper = new DeviceRandom();
		}
		return helper;
	}

	public final synchronized void compressAndEncrypt(ByteBuffer src, ByteBuffer tmp, byte[] key) {
		((Buffer) tmp).clear();
		// If tmp is too small, the method returns with tmp cleared, leaving no output.
		if (tmp.capacity() < src.position() + 64)
			return;
		deflater.reset();
		// Raw deflate (nowrap) of src from 0 to its position, written directly at offset 16 while
		// tmp's position is still 0.
		deflater.setInput(src.array(), src.arrayOffset(), src.position());
		deflater.finish();
		int dstOffset = 16;
		int dstCapacity = tmp.capacity() - dstOffset;
		int l = deflater.deflate(tmp.array(), tmp.arrayOffset() + dstOffset, dstCapacity);
		getHelper().nextBytes(nonce);
		// Header at 0..16: uncompressed length, compressed length, then a fresh random nonce; only
		// the compressed bytes are enciphered.
		tmp.putInt(src.position());
		tmp.putInt(l);
		tmp.put(nonce);
		cipher.init(key, nonce);
		cipher.process(tmp.array(), tmp.arrayOffset() + dstOffset, l, tmp.array(), tmp.arrayOffset() + dstOffset);
		((Buffer) tmp).position(dstOffset + l);
	}

	public final synchronized int decryptAndInflate(ByteBuffer src, ByteBuffer dst, byte[] key, int offset) {
		((Buffer) dst).clear();
		// Expects compressAndEncrypt's layout at offset. Returns -1 for a short header or bad
		// compressed length, -2 if dst is too small, -3 if inflation fails or the size differs,
		// otherwise the offset after the record, e.g. 0 + 16 + 100 = 116.
		if (src.position() - offset < 16) {
			return -1;
		}
		int dstLength = src.getInt(offset);
		int compressedLength = src.getInt(offset + 4);
		int arrayOffset = src.arrayOffset();
		if (dstLength > dst.capacity()) {
			return -2;
		}
		if (compressedLength < 0 || compressedLength > src.position() - offset - 16) {
			return -1;
		}
		for (int a = 0; a < 8; a++)
			nonce[a] = src.get(offset + 8 + a);
		this.cipher.init(key, nonce);
		// Deciphers in place, so the bytes in src are plaintext afterwards and can't be decoded a
		// second time.
		this.cipher.process(src.array(), arrayOffset + offset + 16, compressedLength, src.array(), arrayOffset + offset + 16);
		inflater.reset();
		inflater.setInput(src.array(), arrayOffset + offset + 16, compressedLength);
		try {
			int l = inflater.inflate(dst.array(), dst.arrayOffset(), dst.capacity());
			if (l != dstLength) {
				return -3;
			}
		} catch (Throwable ignored) {
			return -3;
		}
		((Buffer) dst).position(dstLength);
		return offset + 16 + compressedLength;
	}

	public final synchronized void applyKey(ByteBuffer data, byte[] key, byte[] nonce) {
		// A null nonce uses the shared scratch array zeroed out, which is why the method holds the
		// instance lock.
		if (nonce == null) {
			nonce = this.nonce;
			for (int a = 0; a < nonce.length; a++) {
				nonce[a] = 0;
			}
		}
		this.cipher.init(key, nonce);
		// Processes bytes 0 to position in place.
		this.cipher.process(data.array(), data.arrayOffset(), data.position(), data.array(), data.arrayOffset());
	}

	public final byte[] wrapMessage(byte type, ByteBuffer message) {
		int length = message.position();
		// Layout: 8 random counter bytes, used as the nonce, then the type byte, then the message,
		// with bytes 8 onward enciphered under key.
		byte[] msg = new byte[length + 9];
		synchronized (counter) {
			getHelper().nextBytes(counter);
			for (int a = 0; a < 8; a++) {
				msg[a] = counter[a];
			}
		}
		msg[8] = type;
		((Buffer) message).clear();
		message.get(msg, 9, length);
		synchronized (counterCipher) {
			// The whole array is passed where a nonce goes; the counter occupies its first 8
			// bytes.
			counterCipher.init(key, msg);
			counterCipher.process(msg, 8, length + 1, msg, 8);
		}
		return msg;
	}

	public final void decryptMessage(byte[] message) {
		synchronized (counterCipher) {
			counterCipher.init(key, message);
			// The same process call wraps and unwraps; afterwards message[8] holds the type and
			// the payload follows it.
			counterCipher.process(message, 8, message.length - 8, message, 8);
		}
	}

	public final synchronized int decryptBlock(ByteBuffer src, byte[] key, int offset) {
		// Record: 4-byte length, 8-byte nonce, data. Only the 12-byte header is checked against
		// position; the data is deciphered in place and the next offset is returned.
		if (src.position() - offset < 12) {
			return -1;
		}
		int length = src.getInt(offset);
		for (int a = 0; a < 8; a++)
			nonce[a] = src.get(offset + 4 + a);
		this.cipher.init(key, nonce);
		int arrayOffset = src.arrayOffset() + offset + 12;
		this.cipher.process(src.array(), arrayOffset, length, src.array(), arrayOffset);
		return offset + 12 + length;
	}

	/** URL-safe Base64 without padding or line breaks */
	public static String toBase64(ByteBuffer data) {
		return Base64.encodeToString(data.array(), data.arrayOffset(), data.position(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}

	/** URL-safe Base64 without padding or line breaks */
	public static byte[] fromBase64(String base64) {
		// Android's Base64.decode throws IllegalArgumentException on malformed input.
		return Base64.decode(base64, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
