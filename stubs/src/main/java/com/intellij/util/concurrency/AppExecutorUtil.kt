// Stand-in for the host IDE platform: the application's shared thread pools.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Both getters hand out one two-thread scheduled pool, whereas the platform returns distinct
 * services.
 */
object AppExecutorUtil {
  private val scheduled: ScheduledExecutorService by lazy {
    Executors.newScheduledThreadPool(2) { r -> Thread(r, "ApplicationImpl pooled thread").apply { isDaemon = true } }
  }

  @JvmStatic fun getAppExecutorService(): ExecutorService = scheduled
  @JvmStatic fun getAppScheduledExecutorService(): ScheduledExecutorService = scheduled
}
