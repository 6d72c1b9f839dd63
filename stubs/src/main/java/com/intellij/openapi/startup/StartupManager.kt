// Stand-in for the host IDE platform: project-open activities.
package com.intellij.openapi.startup

import com.intellij.ide.plugins.PluginDescriptors
import com.intellij.openapi.components.ComponentManagerImpl
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.runBlocking

interface ProjectActivity {
  suspend fun execute(project: Project)
}

interface StartupActivity {
  fun runActivity(project: Project)

  interface DumbAware : StartupActivity
  interface Background : StartupActivity
}

object StartupManager {
  private val LOG = logger<StartupManager>()

  /** Runs every `postStartupActivity` / `backgroundPostStartupActivity` registration; a failing one is logged, the rest still run. */
  fun runActivities(project: Project) {
    val entries = listOf("com.intellij.postStartupActivity", "com.intellij.backgroundPostStartupActivity", "com.intellij.startupActivity")
      .flatMap { PluginDescriptors.extensions[it].orEmpty() }
    for (entry in entries) {
      try {
        // Activities run one by one on the calling thread, suspending ones under runBlocking,
        // whereas the platform launches them in coroutines.
        when (val activity = (project as ComponentManagerImpl).instantiate(PluginDescriptors.loadClass(entry["implementation"]!!))) {
          is ProjectActivity -> runBlocking { activity.execute(project) }
          is StartupActivity -> activity.runActivity(project)
        }
      }
      catch (e: Throwable) {
        LOG.error("Project activity ${entry["implementation"]} failed", e)
      }
    }
  }
}
