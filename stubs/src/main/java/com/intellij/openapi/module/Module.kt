// Stand-in for the host IDE platform: modules; a project opened from a folder has one module over it.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectImpl
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

open class Module(val project: Project, val name: String, val contentRootPath: String?) : UserDataHolderBase() {
  val isDisposed: Boolean get() = project.isDisposed()
  val moduleFilePath: String get() = "$contentRootPath/$name.iml"
  val contentRoots: List<VirtualFile> get() = listOfNotNull(contentRootPath?.let { LocalFileSystem.getInstance().findFileByPath(it) })
  override fun toString() = "Module: '$name'"
}

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
class ModuleManager(private val project: Project) {
  private val extra = mutableListOf<Module>()

  val modules: Array<Module>
    get() {
      // Unlike the platform, whose modules come from the loaded project model, this stub builds
      // one module over the project's base path.
      val base = (project as? ProjectImpl)?.let { p -> project.getUserData(MAIN) ?: Module(p, p.name, p.basePath).also { p.putUserData(MAIN, it) } }
      return (listOfNotNull(base) + extra).toTypedArray()
    }

  fun newModule(name: String, contentRootPath: String): Module = Module(project, name, contentRootPath).also { extra.add(it) }

  fun findModuleByName(name: String): Module? = modules.firstOrNull { it.name == name }

  companion object {
    private val MAIN = Key.create<Module>("main.module")

    @JvmStatic
    fun getInstance(project: Project): ModuleManager = project.getService(ModuleManager::class.java)!!
  }
}

object ModuleUtilCore {
  @JvmStatic
  fun findModuleForFile(file: VirtualFile, project: Project): Module? =
    ModuleManager.getInstance(project).modules.filter { m -> m.contentRootPath != null && file.path.startsWith(m.contentRootPath) }
      .maxByOrNull { it.contentRootPath!!.length }

  @JvmStatic
  fun findModuleForFile(file: com.intellij.psi.PsiFile): Module? = file.virtualFile?.let { findModuleForFile(it, file.project) }

  @JvmStatic
  fun findModuleForPsiElement(element: com.intellij.psi.PsiElement): Module? =
    ((element as? com.intellij.psi.PsiFileSystemItem)?.virtualFile ?: element.containingFile?.virtualFile)?.let { findModuleForFile(it, element.project) }
}
