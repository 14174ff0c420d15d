package eu.almenex.core.util;

import android.text.InputFilter;
import android.text.Spanned;

public class LetterFilter implements InputFilter {
	/**
	 * Keeps ASCII letters and digits, the characters of an id made by AppUtils.encodeId; all
	 * others are dropped. Returns null when nothing is dropped.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		StringBuilder res = null;
		for(int i = start; i < end; ++i) {
			char c = source.charAt(i);
			boolean keep = c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9';
			if (!keep && res == null) {
				res = new StringBuilder(end - start);
				res.append(source, start, i);
			} else if (keep && res != null) {
				res.append(c);
			}
		}
		return res;
	}
}
