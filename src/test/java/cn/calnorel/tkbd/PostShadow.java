/*
 * Robolectric shadow that replaces WebView.postUrl so nothing loads. Every URL is kept in order,
 * but body holds only the latest post, decoded with the default charset.
 */
package cn.calnorel.tkbd;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Records what a WebView posts, which Robolectric's own WebView shadow does not. */
@Implements(WebView.class)
public class PostShadow extends ShadowWebView {
    final List<String> posts = new ArrayList<>();
    String body;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        posts.add(url);
        body = new String(postData);
    }

    static PostShadow of(WebView view) {
        // Returns the shadow Robolectric attached, which is this class because AppTest registers
        // it.
        return Shadow.extract(view);
    }
}
