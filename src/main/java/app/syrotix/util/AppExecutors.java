/*
 * Supplies one process-wide pair of executors: diskIO, backed by a SingleThreadExecutor, and
 * mainThread, which posts each task to a Handler on the main looper so it runs on the UI thread.
 */
package app.syrotix.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class AppExecutors {

	private static volatile AppExecutors instance;
	private final Executor diskIO;
	private final Executor mainThread;

	AppExecutors(Executor diskIO, Executor mainThread) {
		this.diskIO = diskIO;
		this.mainThread = mainThread;
	}

	public static AppExecutors getInstance() {
		// Double-checked locking: the outer check skips the lock once built, the inner one stops
		// two racing threads from both constructing, and volatile publishes the finished object.
		if (instance == null) {
			synchronized (AppExecutors.class) {
				if (instance == null) {
					instance = new AppExecutors();
				}
			}
		}
		return instance;
	}

	private AppExecutors() {
		this(new SingleThreadExecutor(), new MainThreadExecutor());
	}

	public Executor getDiskIO() {
		return diskIO;
	}

	public Executor getMainThread() {
		return mainThread;
	}

	private static class MainThreadExecutor implements Executor {
		private Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void execute(Runnable command) {
			handler.post(command);
		}
	}

}
