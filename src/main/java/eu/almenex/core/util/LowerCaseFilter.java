package eu.almenex.core.util;

import android.annotation.SuppressLint;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public class LowerCaseFilter implements InputFilter {
	/**
	 * Returning null keeps the input unchanged; a returned value replaces source from start to
	 * end.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// If it's safe to skip modification
		for(int i = start; i < end; ++i) if (Character.isUpperCase(source.charAt(i))) {

			// We need to modify, do the dance
			char[] v = new char[end - start];
			TextUtils.getChars(source, start, end, v, 0);
			// Locale.US avoids locale-specific mappings such as the Turkish dotless i.
			String res = new String(v).toLowerCase(Locale.US);

			// Spannable if we need to and we didn't already exit
			if (source instanceof Spanned) {
				SpannableString sp = new SpannableString(res);
				// Spans are copied so styled input keeps its formatting.
				TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
				return sp;
			} else {
				return res;
			}
		}

		// No modification needed
		return null;
	}
}
