/*
 * Records an uncaught exception as a crash report file and then passes the same thread and
 * exception on to the handler it wraps. The stack trace is rendered to text and bundled with
 * device and app values from Constants into a ReportDetails under a random UUID name. That report
 * is written to disk before delegation, so the file exists before the wrapped handler runs.
 */
package com.mivitra.analytics;

import android.content.Context;

import com.mivitra.analytics.model.ReportDetails;
import com.mivitra.analytics.utils.Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * This class is responsible for handling uncaught exceptions (crashes) from your application processes.
 */
class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Previous uncaught exception handler, if any.
	 */
	private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

	/**
	 * Held weakly so this handler does not keep the Context alive; the device id is read only
	 * while the Context has not been collected.
	 */
	private WeakReference<Context> weakContext;

	ExceptionHandler(WeakReference<Context> context, Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
		mDefaultExceptionHandler = pDefaultExceptionHandler;
		weakContext         	 = context;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	@Override
    public void uncaughtException(Thread thread, Throwable exception) {
		// Without a files directory no report can be written, so the crash goes straight to the
		// wrapped handler.
		if (Constants.FILES_PATH == null) {
			mDefaultExceptionHandler.uncaughtException(thread, exception);
		} else {
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			exception.printStackTrace(printWriter);
			String stacktrace = result.toString();
			// A random UUID gives each crash its own report file name, so repeated crashes do not
			// overwrite earlier reports.
			String filename = UUID.randomUUID().toString();
			ReportDetails crashDetails = new ReportDetails(filename);
			crashDetails.setEvent(ReportDetails.CRASH);
			crashDetails.setOsVersion(Constants.ANDROID_VERSION);
			crashDetails.setOsBuild(Constants.ANDROID_BUILD);
			if (weakContext != null && weakContext.get() != null) {
				crashDetails.setIme(Util.getDeviceId(weakContext.get()));
			}
			crashDetails.setAppVersion(Constants.APP_VERSION_NAME);
			crashDetails.setFrom(Constants.APP_PACKAGE);
			crashDetails.setStacktrace(stacktrace);
			crashDetails.writeCrashReport();
			mDefaultExceptionHandler.uncaughtException(thread, exception);
		}
	}
}
