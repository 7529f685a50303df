/*
 * Sparezi that starts at indexurl plus login.asp, ignoring Data A, and raises both tab refresh
 * flags to "1" as it is destroyed.
 */
package cn.calnorel.tkbd;

import publicdata.Data;

/** The login screen, opened for login.asp links. */
public class zzz extends Sparezi {
    @Override
    String pageUrl() {
        return getString(R.string.indexurl) + "login.asp";
    }

    @Override
    protected void onDestroy() {
        // After a login both tabs reload the next time they are shown.
        Data.setrefresh("1");
        Data.setrefreshx("1");
        super.onDestroy();
    }
}
