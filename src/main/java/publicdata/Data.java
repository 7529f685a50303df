/*
 * Plain static fields with getters and setters, no locking and no persistence, so every value
 * returns to its start when the process ends.
 */
package publicdata;

/**
 * The app's static store, shared by its screens while the process lives. Times are epoch seconds
 * and start as "0", so Long.valueOf can always read them; the refresh flags are "1" when another
 * screen asks a tab to reload.
 */
public class Data {
    /**
     * There is no setter here, so Name stays "" and every post built from it carries an empty
     * Name.
     */
    private static String Name = "";
    private static String A = "";
    private static String webtime = "0";
    private static String carttime = "0";
    private static String refresh = "0";
    private static String refreshx = "0";

    public static String getName() {
        return Name;
    }

    /** The URL that Sparezi shows. */
    public static String getA() {
        return A;
    }

    public static void setA(String a) {
        A = a;
    }

    public static String getwebtime() {
        return webtime;
    }

    /**
     * Setters take any string without checking that it is a number.
     */
    public static void setwebtime(String time) {
        webtime = time;
    }

    public static String getcarttime() {
        return carttime;
    }

    public static void setcarttime(String time) {
        carttime = time;
    }

    public static String getrefresh() {
        return refresh;
    }

    /**
     * Nothing in this class clears the flags; whoever acts on a "1" has to set it back.
     */
    public static void setrefresh(String flag) {
        refresh = flag;
    }

    public static String getrefreshx() {
        return refreshx;
    }

    public static void setrefreshx(String flag) {
        refreshx = flag;
    }
}
