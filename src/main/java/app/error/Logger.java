/*
 * Sends error messages to Android's error log prefixed with the caller-supplied line number; debug
 * messages produce no output.
 */
package app.error;

import android.util.Log;

public class Logger {
  public static boolean debugEnabled;

  public static void debug(String tag, String log) {
    // Debug output is not emitted.
  }

  public static void logError(String className, String message, int lineNo) {
    Log.e(className, "Line No: " + lineNo + " : " + message);
  }
}
