// Stand-in for the host IDE platform: the launcher and the IDE starter.
package com.intellij.idea

import com.intellij.ide.findStarter
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking

/** Opens each folder named in the arguments as a project. */
open class IdeStarter : ModernApplicationStarter() {
  override suspend fun start(args: List<String>) {
    args.map { Path.of(it) }.filter { Files.isDirectory(it) }.forEach { ProjectManager.getInstance().loadAndOpenProject(it) }
  }
}

object Main {
  /** Creates the application, finds the starter by the first argument, and runs `premain` then `start`. */
  fun run(args: List<String>): ApplicationStarter {
    ApplicationManager.getApplication()
    val starter = args.firstOrNull()?.let { findStarter(it) } ?: IdeStarter()
    starter.premain(args)
    runBlocking { if (starter is ModernApplicationStarter) starter.start(args) else starter.main(args) }
    return starter
  }

  @JvmStatic
  fun main(args: Array<String>) {
    run(args.toList())
    Runtime.getRuntime().addShutdownHook(Thread { Disposer.dispose(ApplicationManager.getApplication()) })
    Thread.currentThread().join()
  }
}
