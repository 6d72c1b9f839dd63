// Stand-in for the host IDE platform: command-line results, the starter lookup and the external command line.
package com.intellij.ide

import com.intellij.ide.plugins.PluginDescriptors
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.components.ComponentManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

data class CliResult(val returnCode: Int, val message: String?) {
  companion object {
    @JvmField
    val OK = CliResult(0, null)
  }
}

/** The starter registered under [key] as `<appStarter id="key" implementation="..."/>`. */
fun findStarter(key: String): ApplicationStarter? =
  PluginDescriptors.extensions["com.intellij.appStarter"]?.firstOrNull { it["id"] == key }?.let {
    (ApplicationManager.getApplication() as ComponentManagerImpl).instantiate(PluginDescriptors.loadClass(it["implementation"]!!)) as ApplicationStarter
  }

class CommandLineProcessorResult(val project: Project?, val future: Deferred<CliResult>)

object CommandLineProcessor {
  /** Opens the folder named by the first argument (relative to [currentDirectory]) as a project. */
  suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CommandLineProcessorResult {
    val arg = args.firstOrNull() ?: return CommandLineProcessorResult(null, CompletableDeferred(CliResult(1, "No project to open")))
    val path = (currentDirectory?.let { Path.of(it).resolve(arg) } ?: Path.of(arg)).normalize()
    if (!Files.isDirectory(path)) return CommandLineProcessorResult(null, CompletableDeferred(CliResult(1, "Cannot find $path")))
    val project = ProjectManager.getInstance().loadAndOpenProject(path)
    return CommandLineProcessorResult(project, CompletableDeferred(CliResult.OK))
  }
}
