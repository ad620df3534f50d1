/*
 * Runs one-off tasks by creating a fresh Worker2 per call, passing the task through the
 * RxJavaPlugins schedule hook, and returning a handle that disposes that worker. The task disposes
 * its own worker once it finishes, so each worker serves a single task.
 */
package app.reactive;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.schedulers.NewThreadWorker;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

public abstract class Scheduler {

  static final long DRIFT_TOLERANCE_NANOS;

  static {
    // Read once at class load from a system property given in minutes, default 15, which is
    // 900,000,000,000 ns.
    DRIFT_TOLERANCE_NANOS = TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15));
  }

  public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
    final Worker2 w = createWorker();

    final Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

    ScheduledRunnable task = new ScheduledRunnable(decoratedRun, w);

    w.schedule(task, delay, unit);

    return task;
  }

  public abstract Worker2 createWorker();

  public Disposable scheduleDirect(Runnable run) {
    return schedule(run, 0L, TimeUnit.NANOSECONDS);
  }


  static final class ScheduledRunnable implements Runnable, Disposable {

    final Runnable runnable;
    final Worker2 worker;

    Thread runner;

    ScheduledRunnable(Runnable runnable, Worker2 worker) {
      this.runnable = runnable;
      this.worker = worker;
    }

    @Override
    public void run() {
      runner = Thread.currentThread();
      try {
        runnable.run();
      } finally {
        // Runs in finally so the worker is released even when the task throws.
        dispose();
        runner = null;
      }
    }

    /**
     * The casts through Object let the compiler accept an instanceof test between types it treats
     * as unrelated.
     */
    @Override
    public void dispose() {
      // Disposing from the worker's own thread: use the worker's dedicated shutdown instead
      if (runner == Thread.currentThread() && (Object) worker instanceof NewThreadWorker) {
        ((NewThreadWorker) (Object) worker).shutdown();
      } else {
        worker.dispose();
      }

    }

    @Override
    public boolean isDisposed() {
      return worker.isDisposed();
    }
  }

  public abstract static class Worker2 implements Disposable {


    public abstract Disposable schedule(Runnable run, long delay,
                                    TimeUnit unit);

    public Disposable scheduleDirect(Runnable run) {
      return schedule(run, 0L, TimeUnit.NANOSECONDS);
    }


    public long now(TimeUnit unit) {
      // Wall-clock milliseconds are converted and coarser units truncate, e.g. 1,500 ms gives 1
      // second.
      return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

  }

}
