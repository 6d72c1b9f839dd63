// Stand-in for the host PHP plug-in: the topic told after Composer updates a project's packages.
package com.jetbrains.php.composer.actions.update

import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

class ComposerInstalledPackagesService {
  fun interface ComposerUpdateListener {
    fun packagesUpdated(project: Project)
  }

  companion object {
    @JvmField
    val PACKAGE_MANAGER_TOPIC: Topic<ComposerUpdateListener> = Topic("Composer packages updated", ComposerUpdateListener::class.java)
  }
}
