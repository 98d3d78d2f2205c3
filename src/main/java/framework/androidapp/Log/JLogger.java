/*
 * Static logging front end that sends each message to Android logcat and, when file logging is
 * also on, appends a timestamped copy to a log file in the logs directory. All state is static and
 * process-wide: init sets the master switch and the Context, and enableLog and enableFileLogging
 * change the two switches on their own. Each level method checks the master switch and a null
 * message, writes to logcat, then calls logOnFileIfAllowed, which formats the line and hands it to
 * a new Logger task so the disk write runs in the background. sendLogsByEmail opens a mail chooser
 * with that file attached. init must run before any file write or email, because both use the
 * stored Context.
 */
package framework.androidapp.Log;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import framework.androidapp.Utils.FileUtils;
import framework.androidapp.Utils.TimeUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class JLogger {

    private static final String TAG = JLogger.class.getSimpleName();

    private static final String LOG_FILE_NAME = "logs.txt";

    /**
     * Master switch. While it is false every level method returns at once, so nothing reaches the
     * file either, whatever the file switch says.
     */
    private static boolean sIsLogEnabled = false;
    /**
     * Checked only after the master switch has passed, so turning on file logging while the master
     * switch is off writes nothing.
     */
    private static boolean sIsFileLoggingEnable = false;
    /**
     * Set only by init and null until then. Both the log directory lookup and startActivity in
     * sendLogsByEmail depend on it.
     */
    private static Context sContext;
    private static String sLoggerFileName = LOG_FILE_NAME;

    /**
     * Throws so that the class is used only through its static members.
     */
    private JLogger() {
        throw new UnsupportedOperationException("This class should not be instanciated");
    }

    /**
     * Leaves the file logging switch untouched, so it keeps its current value, which is false
     * unless enableFileLogging was called.
     */
    public static void init(boolean isLogEnabled, Context context) {
        sIsLogEnabled = isLogEnabled;
        sContext = context;
    }

    public static void v(String tag, String msg) {
        if (sIsLogEnabled && msg != null) {
            Log.v(tag, msg);
            logOnFileIfAllowed(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sIsLogEnabled && msg != null) {
            Log.d(tag, msg);
            logOnFileIfAllowed(tag, msg);
        }
    }


    public static void i(String tag, String msg) {
        if (sIsLogEnabled && msg != null) {
            Log.i(tag, msg);
            logOnFileIfAllowed(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sIsLogEnabled && msg != null) {
            Log.w(tag, msg);
            logOnFileIfAllowed(tag, msg);
        }
    }

    /**
     * Logcat gets the exception object, and the file gets its full stack trace as text rather than
     * only its message.
     */
    public static void w(String tag, Exception e) {
        if (sIsLogEnabled && e != null) {
            Log.w(tag, e);
            logOnFileIfAllowed(tag, Log.getStackTraceString(e));
        }
    }

    public static void e (String tag, String msg) {
        if (sIsLogEnabled && msg != null) {
            Log.e(tag, msg);
            logOnFileIfAllowed(tag, msg);
        }
    }

    /**
     * Example: tag "Net" and msg "ok" become "[<date>, <hour>] Net - ok" plus a newline, and
     * Logger adds newLine() after it, so each entry is followed by an empty line.
     */
    private static void logOnFileIfAllowed(String tag, String msg) {
        if(sIsFileLoggingEnable) {
            writeOnCache("[" + TimeUtils.getCurrentDate()+ ", " + TimeUtils.getCurrentHour() + "] " + tag + " - " + msg + "\n", sContext);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the stored Context may be an application context
     * rather than an Activity. The subject is the file name, and the attachment Uri points at the
     * same directory and name that Logger writes to.
     */
    public static void sendLogsByEmail() {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, sLoggerFileName);
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(FileUtils.getLogsDirectory(sContext), sLoggerFileName)));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "You may find the current log file in attachement. Regards.");
        Intent i = Intent.createChooser(sendIntent, "Email:");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(i);
    }

    /**
     * A fresh task is built for every line because an AsyncTask instance can be executed only
     * once.
     */
    private static void writeOnCache(String message, Context context) {
        Logger logger = new Logger(message, context);
        logger.execute();
    }

    public static boolean isLogEnabled() {
        return sIsLogEnabled;
    }

    public static boolean isFileLoggingEnabled() {
        return sIsFileLoggingEnable;
    }

    public static void enableLog(boolean isEnabled) {
        sIsLogEnabled = isEnabled;
    }

    public static String getsLoggerFileName() {
        return sLoggerFileName;
    }

    public static void enableFileLogging(boolean isEnabled) {
        sIsFileLoggingEnable = isEnabled;
    }

    /**
     * Appends one preformatted message to the log file off the calling thread and returns nothing.
     */
    public static class Logger extends AsyncTask<Void, Void, Void> {

        String mMessageToLog;
        Context mContext;

        public Logger(String messageToLog, Context context) {
            mMessageToLog = messageToLog;
            mContext = context;

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Resolves the directory from the Context given to the constructor, not from the
            // static field.
            File logFile = new File(FileUtils.getLogsDirectory(mContext), LOG_FILE_NAME);
            FileUtils.createFileIfNeeded(logFile);
            // Opening FileWriter with true appends, so earlier entries are kept.
            // Try-with-resources closes the writer even when the append fails.
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                buf.append(mMessageToLog);
                buf.newLine();
            } catch (IOException e) {
                // Logcat only: a failed write logged to the file would start another failing write.
                if (sIsLogEnabled && e.getMessage() != null) {
                    Log.w(TAG, e.getMessage());
                }
            }
            return null;
        }
    }

}
