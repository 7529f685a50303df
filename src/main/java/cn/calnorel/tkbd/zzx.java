/*
 * Sparezi that starts at indexurl plus wapz.asp, ignoring Data A.
 */
package cn.calnorel.tkbd;

/** Opened for wapz.asp links from the question bank. */
public class zzx extends Sparezi {
    @Override
    String pageUrl() {
        return getString(R.string.indexurl) + "wapz.asp";
    }
}
