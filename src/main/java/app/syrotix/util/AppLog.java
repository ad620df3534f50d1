package app.syrotix.util;

import android.util.Log;

/**
 * Every tag gets a prefix: "AppUtils" becomes "[Dratalor][AppUtils]". error logs only the first
 * throwable, or none if none is passed.
 */
public final class AppLog {

    private static String prefixTag(String tag){
        return "[Dratalor]"+"["+tag+"]";
    }
    public static void debug(String tag, String msg) {
            tag=prefixTag(tag);
            Log.d(tag, msg);
    }

    public static void error(String tag, String msg, Throwable... throwable) {
        tag=prefixTag(tag);
        Log.e(tag, msg, throwable.length > 0 ? throwable[0] : null);
    }

    public static void info(String tag, String msg) {
        tag=prefixTag(tag);
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        tag=prefixTag(tag);
        Log.w(tag, msg);
    }

    public static void fatal(String tag, String msg) {
        tag=prefixTag(tag);
        Log.wtf(tag, msg);
    }


}
