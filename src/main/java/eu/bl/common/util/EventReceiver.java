package eu.bl.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

public class EventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        // Lower-casing with Locale.US keeps the key match and the logged name the same on every
        // device locale.
        referrer = referrer.toLowerCase(Locale.US);
        int start = referrer.indexOf("utm_source=");
        if (start == -1) {
            return;
        }
        // 11 is the length of "utm_source=". For example, "utm_source=abc&x=1" leaves "abc&x=1".
        referrer = referrer.substring(start + 11);
        // the source value ends at the first ';', ',' or '&'
        int end = referrer.indexOf(';');
        int comma = referrer.indexOf(',');
        int amp = referrer.indexOf('&');
        if (comma >= 0 && (end < 0 || comma < end)) {
            end = comma;
        }
        if (amp >= 0 && (end < 0 || amp < end)) {
            end = amp;
        }
        // If a delimiter is the very first character (end == 0), the value is cut to an empty
        // string and nothing is logged.
        if (end >= 0) {
            referrer = referrer.substring(0, end);
        }
        if (!referrer.isEmpty()) {
            Analytics.logEvent("referrer_" + referrer);
        }
    }
}
