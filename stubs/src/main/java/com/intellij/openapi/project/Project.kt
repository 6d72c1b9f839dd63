// Stand-in for the host IDE platform: projects over a folder, and the project manager.
package com.intellij.openapi.project

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.ComponentManagerImpl
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

interface Project : ComponentManager {
  val name: String
  val basePath: String?
  val isOpen: Boolean
  val isDefault: Boolean get() = false
  val isInitialized: Boolean get() = isOpen
  val locationHash: String get() = name + Integer.toHexString(basePath.hashCode())
  val projectFilePath: String? get() = basePath?.let { "$it/.idea/misc.xml" }
  val baseDir: VirtualFile? get() = basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }
}

/** A project over one folder; its single module is named after the folder. */
class ProjectImpl(val path: Path) : ComponentManagerImpl(Service.Level.PROJECT, ApplicationManager.getApplication().messageBus), Project {
  override val name: String = path.fileName.toString()
  override val basePath: String = path.toString()
  override val isOpen: Boolean get() = !isDisposed()

  override fun toString() = "Project(name=$name, path=$basePath)"
}

@Service
open class ProjectManager {
  val openProjects: Array<Project> get() = projects.toTypedArray()
  private val projects = CopyOnWriteArrayList<Project>()

  /** Opens the folder as a project: registers it and runs the project-open activities that plugin.xml declares. */
  fun loadAndOpenProject(path: Path): Project {
    val project = ProjectImpl(path.toAbsolutePath().normalize())
    projects.add(project)
    Disposer.register(ApplicationManager.getApplication(), project)
    // Activities run here synchronously, before the project is returned, whereas the platform runs
    // them after opening, in the background.
    com.intellij.openapi.startup.StartupManager.runActivities(project)
    return project
  }

  fun closeAndDispose(project: Project): Boolean {
    projects.remove(project)
    Disposer.dispose(project)
    // Always true here; the platform returns false when closing is cancelled.
    return true
  }

  companion object {
    @JvmStatic
    fun getInstance(): ProjectManager = ApplicationManager.getApplication().getService(ProjectManager::class.java)!!
  }
}

interface DumbAware

object ProjectUtil {
  @JvmStatic
  fun guessProjectDir(project: Project): VirtualFile? = project.baseDir

  @JvmStatic
  fun guessModuleDir(module: com.intellij.openapi.module.Module): VirtualFile? = module.contentRoots.firstOrNull()

  @JvmStatic
  fun getModules(project: Project): List<com.intellij.openapi.module.Module> =
    com.intellij.openapi.module.ModuleManager.getInstance(project).modules.toList()
}

fun Project.guessProjectDir(): VirtualFile? = baseDir
