// Stand-in for the host IDE platform: the application instance.
package com.intellij.openapi.application.impl

import com.intellij.openapi.application.Application
import com.intellij.openapi.components.ComponentManagerImpl
import com.intellij.openapi.components.Service
import java.util.concurrent.Executors
import java.util.concurrent.Future

class ApplicationImpl : ComponentManagerImpl(Service.Level.APP, null), Application {
  private val pool = Executors.newCachedThreadPool { Thread(it, "ApplicationImpl pooled thread").apply { isDaemon = true } }

  override fun executeOnPooledThread(runnable: Runnable): Future<*> = pool.submit(runnable)

  override fun dispose() {
    super.dispose()
    pool.shutdownNow()
  }

  override fun toString() = "Application"
}
