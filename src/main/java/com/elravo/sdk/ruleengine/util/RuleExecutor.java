/*
 * Runs rule-engine tasks either on a shared thread pool or, when the "rule_executor_enable" config
 * is not 1, through ThreadManager. The pool is built once during class initialization from
 * corePoolSize and maxPoolSize. It keeps idle threads, core ones included, for ten minutes and
 * queues work in an unbounded LinkedBlockingQueue. Rejected tasks are reported through NHLogger
 * instead of being thrown to callers, and remove cancels a queued task on both paths.
 */
package com.elravo.sdk.ruleengine.util;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.dj.cihuai.executor.DelegatingThreadPool;
import com.dj.cihuai.executor.NamedThread;
import com.elravo.baseutil.DeviceUtil;
import com.elravo.common.ThreadManager;
import com.elravo.logger.NHLogger;
import com.elravo.sdk.service.AdServiceLocator;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RuleExecutor {

  /**
   * Example: 8 cores gives max(10, 5) = 10; a single core still gives 5.
   */
  private static final int poolSize = Math.max(DeviceUtil.getCpuCoreCount() + 2, 5);

  private static final ThreadFactory threadFactory = new ThreadFactory() {
    @Override
    public Thread newThread(@NonNull Runnable r) {
      Thread thread = new NamedThread(r);
      // Workers take the main thread's priority and are named with their thread id.
      thread.setPriority(Looper.getMainLooper().getThread().getPriority());
      thread.setName("noah-rule_engine-" + thread.getId());
      return thread;
    }
  };

  private static final ThreadPoolExecutor executor = new DelegatingThreadPool(
          corePoolSize(),
          maxPoolSize(),
          10 * 60 * 1000L,
          TimeUnit.MILLISECONDS,
          new LinkedBlockingQueue<Runnable>(),
          threadFactory
  );

  private static boolean largePool = true;

  static {
    try {
      // Lets core threads time out too, so the pool can shrink to no threads once the keep-alive
      // passes.
      executor.allowCoreThreadTimeOut(true);
      executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
          // 只上报被拒绝的任务，不向调用方抛出
          try {
            // The exception is thrown and caught only to capture a stack trace for reporting.
            throw new RuntimeException("Core Thread Reject Execution");
          } catch (RuntimeException exception) {
            NHLogger.sendException(exception);
          }
        }
      });
    } catch (Throwable e) {
      NHLogger.sendException(e);
    }
  }

  private static int maxPoolSize() {
    // Read only while the executor is constructed during class initialization.
    return largePool ? poolSize : poolSize - 1;
  }

  private static int corePoolSize() {
    return largePool ? 5 : 4;
  }

  public static void setLargePool(boolean largePool) {
    RuleExecutor.largePool = largePool;
  }

  public static void execute(@NonNull Runnable run) {
    // 线程池开关 0：关 1：开
    int enable = AdServiceLocator.getAdContext().getSdkConfig().getInt("rule_executor_enable", 1);
    if (enable == 1) {
      // The config switch is read on every call, so routing can change between tasks.
      executor.execute(run);
    } else {
      ThreadManager.post(3, run);
    }
  }

  public static boolean remove(@NonNull Runnable run) {
    // Removes the task from both paths because it could have gone either way. The result reflects
    // only the pool's queue, and a task that is already running is not stopped.
    ThreadManager.removeRunnable(run);
    return executor.remove(run);
  }

}
