// Stand-in for the host Python plug-in: the installed packages of an SDK, read from its *.dist-info folders.
package com.jetbrains.python.packaging.management

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.vfs.readText
import com.intellij.util.messages.Topic
import com.jetbrains.python.packaging.common.PythonPackage
import com.jetbrains.python.packaging.common.PythonPackageManagementListener

class PythonPackageManager(val project: Project, val sdk: Sdk) {
  /** Name and version from METADATA when present, else from the folder name `<name>-<version>.dist-info`. */
  val installedPackages: List<PythonPackage>
    get() = sdk.rootProvider.getFiles(OrderRootType.CLASSES).flatMap { root -> root.children.toList() }
      .filter { it.isDirectory && it.name.endsWith(".dist-info") }
      .map { info ->
        val meta = info.findChild("METADATA")?.readText()?.lines().orEmpty()
        fun field(key: String) = meta.firstOrNull { it.startsWith("$key: ") }?.substringAfter(": ")?.trim()
        val base = info.name.removeSuffix(".dist-info")
        PythonPackage(field("Name") ?: base.substringBeforeLast('-'), field("Version") ?: base.substringAfterLast('-'))
      }

  companion object {
    @JvmField
    val PACKAGE_MANAGEMENT_TOPIC: Topic<PythonPackageManagementListener> =
      Topic("Python package management", PythonPackageManagementListener::class.java)

    @JvmStatic
    fun forSdk(project: Project, sdk: Sdk): PythonPackageManager = PythonPackageManager(project, sdk)
  }
}
