package unnamed;

import android.util.Log;

/**
 * The app's log, over android.util.Log; a message is formatted only when arguments are given.
 */
public class Logger {
    private static final String TAG = "OST2018";

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void error(Throwable t, String message, Object... args) {
        Log.e(TAG, format(message, args), t);
    }

    private static String format(String message, Object[] args) {
        return args.length == 0 ? message : String.format(message, args);
    }
}
