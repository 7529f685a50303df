/*
 * Static helpers for the app's version name, the text between two markers and an asset's whole
 * text; each catches its own failure and returns "" instead of throwing.
 */
package http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpUtils {
    /** The app's versionName from its manifest, or "" if it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The text after the first start up to the next end; "" when either is missing. */
    public static String getstr(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        // The search for end starts after start, so getstr("a[b]c]", "[", "]") takes from 2 and to
        // 3 and gives "b".
        int to = text.indexOf(end, from);
        if (to < 0) {
            return "";
        }
        return text.substring(from, to);
    }

    /** The whole text of an asset, read as UTF-8; "" if it cannot be read. */
    public static String initAssets(String name, Context context) {
        // try-with-resources closes the asset stream both on success and on IOException.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
