/*
 * Writes each message both to Android logcat and to a rotating java.util.logging file on external
 * storage, after filtering by severity. The static block attaches the file handler and its
 * one-line formatter once, when the class first loads. log maps severities 0 to 4 onto logcat
 * calls and logger levels, and debug, error and verbose are fixed-severity shortcuts.
 */
package app.api;

import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * CPS Log Class
 *
 * @exclude
 */
public class AppLog {

	/**
	 * Shared by all callers; the static block below gives it the file handler.
	 */
	private static Logger logger = Logger.getLogger("CSRMeshLogger");
	private final static String lineSeparator = System.getProperty("line.separator");
	// Severity levels: 0 error, 1 warning, 2 info, 3 debug, 4 verbose
	public static int logLevel = 4;

	static {
		try {
			
			// Files in external storage grow to 10,000,000 bytes each, at most 10 are kept in
			// rotation, and new output is appended to existing files.
			FileHandler fileHandler = new FileHandler(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MeshDataLog.log", 10000000, 10, true);
			// Each record becomes one line: date, source class, level, "/", scope, ": " and the
			// message, followed by the stack trace when one is attached.
			fileHandler.setFormatter(new Formatter() {
				@Override
				public String format(LogRecord record) {
					StringBuilder builder = new StringBuilder();
					builder.append(new Date(record.getMillis()));
					builder.append("   ");
					builder.append(record.getSourceClassName());
					builder.append(" ");
					builder.append(record.getLevel().getLocalizedName());
					builder.append("/");
					builder.append(record.getSourceMethodName());
					builder.append(": ");
					builder.append(formatMessage(record));
					builder.append(lineSeparator);
					if (record.getThrown() != null) {
						try {
							StringWriter sw = new StringWriter();
							PrintWriter pw = new PrintWriter(sw);
							record.getThrown().printStackTrace(pw);
							pw.close();
							builder.append(sw.toString());
						} catch (Exception ex) {
							Log.e("MeshLog", "Exception in printStackTrace" + ex);
						}
					}
					return builder.toString();
				}
			});
			logger.addHandler(fileHandler);
			// Stops records from also reaching the root logger's handlers, so each message goes to
			// logcat once through log() and once to the file.
			logger.setUseParentHandlers(false);
			logger.setLevel(Level.ALL);
		} catch (IOException e) {
			// When the file cannot be opened, none of the setup above runs and the logger keeps
			// its default parent handlers.
			Log.e("MeshLog", "Failed to initialise CPSLog: "+e);
		}
	}
	
	/**
	 * Prefixes the calling thread's name and id: "ready" on the main thread becomes
	 * "<main:1>ready".
	 */
	private static String threadTag(String msg) {
		return new StringBuffer(msg.length() + 64).append("<").append(Thread.currentThread().getName()+ ":" + Thread.currentThread().getId()).append(">").append(msg).toString();
	}

	public static void log(int severity, String scope, String msg, Throwable thrown) {
		// Lower numbers are more severe, so with logLevel 3 debug passes and verbose is dropped; a
		// negative severity passes this test but matches no case, so it is not logged.
		if (severity <= logLevel) {
			String extendedMsg = threadTag(msg);
			switch (severity) {
			case 0:
				android.util.Log.e(scope, extendedMsg, thrown);
				// The class argument is a fixed package string and scope is passed as the method
				// name, which is what the formatter prints as source class and method.
				logger.logp(Level.SEVERE, "com.calterex.internal.mesh.client", scope, extendedMsg, thrown);
				break;
			case 1:
				android.util.Log.w(scope, extendedMsg, thrown);
				logger.logp(Level.WARNING, "com.calterex.internal.mesh.client", scope, extendedMsg, thrown);
				break;
			case 2:
				android.util.Log.i(scope, extendedMsg, thrown);
				logger.logp(Level.INFO, "com.calterex.internal.mesh.client", scope, extendedMsg, thrown);
				break;
			case 3:
				android.util.Log.d(scope, extendedMsg, thrown);
				logger.logp(Level.FINE, "com.calterex.internal.mesh.client", scope, extendedMsg, thrown);
				break;
			case 4:
				android.util.Log.v(scope, extendedMsg, thrown);
				logger.logp(Level.FINEST,"com.calterex.internal.mesh.client", scope, extendedMsg, thrown);
				break;
			}
		}
	}

	/**
	 * Severity 3; like the other shortcuts it passes no throwable.
	 */
	public static void debug(String scope, String msg) {
		log(3, scope, msg, null);
	}
	
	public static void error(String scope, String msg) {
		log(0, scope, msg, null);
	}

	public static void verbose(String scope, String msg) {
		log(4, scope, msg, null);
	}
}
