// Stand-in for the host Python plug-in: a module's Python SDK is the virtual environment in its folder.
package com.jetbrains.python.sdk

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.projectRoots.ProjectJdkImpl
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.SdkAdditionalData
import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.sdk.pipenv.PyPipEnvSdkAdditionalData

open class PythonSdkAdditionalData(val associatedModulePath: String?) : SdkAdditionalData

object PythonSdkUtil {
  /**
   * `.venv` or `venv` holding pyvenv.cfg; its site-packages (lib/python* /site-packages or Lib/site-packages)
   * is the CLASSES root. A module with a Pipfile gets a pipenv SDK.
   */
  @JvmStatic
  fun findPythonSdk(module: Module): Sdk? {
    val dir = module.getBaseDir() ?: return null
    val venv = listOf(".venv", "venv").mapNotNull(dir::findChild).firstOrNull { it.findChild("pyvenv.cfg") != null } ?: return null
    val sitePackages = (venv.findChild("lib")?.children.orEmpty().filter { it.name.startsWith("python") }.mapNotNull { it.findChild("site-packages") } +
                        listOfNotNull(venv.findFileByRelativePath("Lib/site-packages")))
    val data = if (dir.findChild("Pipfile") != null) PyPipEnvSdkAdditionalData(dir.path) else PythonSdkAdditionalData(dir.path)
    return ProjectJdkImpl("Python (${module.name})", venv.path, mapOf(OrderRootType.CLASSES to sitePackages), data)
  }
}

fun Module.getBaseDir(): VirtualFile? = ProjectUtil.guessModuleDir(this)

val Sdk.associatedModulePath: String? get() = (sdkAdditionalData as? PythonSdkAdditionalData)?.associatedModulePath
