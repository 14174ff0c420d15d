package eu.almenex.core.util;

import android.annotation.SuppressLint;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public class UpperCaseFilter implements InputFilter {
	/**
	 * The counterpart of LowerCaseFilter: null keeps the input, otherwise the upper-cased text
	 * replaces source from start to end.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		for(int i = start; i < end; ++i) if (Character.isLowerCase(source.charAt(i))) {
			char[] v = new char[end - start];
			TextUtils.getChars(source, start, end, v, 0);
			String res = new String(v).toUpperCase(Locale.US);
			if (source instanceof Spanned) {
				SpannableString sp = new SpannableString(res);
				TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
				return sp;
			} else {
				return res;
			}
		}
		return null;
	}
}
