/*
 * Locates Python project files and installed package directories for a module, and turns
 * requirements into Package values. The three project-file lookups check only the module's base
 * directory. sourceRootDirectories supplies the site-packages roots from the module SDK's class
 * roots, and sourceDirectories searches those roots for a package, preferring the directory names
 * listed in the package's dist-info top_level.txt and falling back to a directory named like the
 * package. declaredVersion and toPackage map a requirement to a version string, which is exact
 * only for a single equality spec.
 */
package com.intellij.packageChecker.python.utils

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findDirectory
import com.jetbrains.python.packaging.PyRequirement
import com.jetbrains.python.packaging.requirement.PyRequirementRelation
import com.jetbrains.python.sdk.getBaseDir
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType

internal val Module.poetryLock: VirtualFile?
  get() {
    val baseDir = this.getBaseDir()
    return baseDir?.findChild("poetry.lock")
  }

internal fun Module.getPipFile(): VirtualFile? {
  val baseDir = this.getBaseDir()
  return baseDir?.findChild("Pipfile")
}

internal fun Module.getPyProjectToml(): VirtualFile? {
  val baseDir = this.getBaseDir()
  return baseDir?.findChild("pyproject.toml")
}

internal fun sourceRootDirectories(module: Module): List<VirtualFile> {
  val sdk = SdkUtils.getSdk(module) ?: return emptyList()
  // Only roots named exactly site-packages are kept, so an SDK without one yields an empty list.
  return sdk.rootProvider.getFiles(OrderRootType.CLASSES).filter { it.name == "site-packages" }
}

internal fun sourceDirectories(sourceRoots: List<VirtualFile>, pkg: Package): List<VirtualFile> {
  if (sourceRoots.isEmpty()) return emptyList()

  return ApplicationManager.getApplication().runReadAction(Computable {
    sourceRoots.mapNotNull { sourceRoot ->
      // The package's installed metadata directory, e.g. "my_pkg-1.0.dist-info"
      val possibleFolderName = pkg.name.replace("-", "_") + "-" + pkg.version + ".dist-info"
      val metadataDirectory: VirtualFile? = sourceRoot.findDirectory(possibleFolderName)
      val topLevelFile = metadataDirectory?.findChild("top_level.txt")
      if (metadataDirectory == null || topLevelFile == null || !topLevelFile.exists()) {
        // The fallback yields at most one directory, named exactly pkg.name with any hyphens kept.
        return@mapNotNull sourceRoot.findDirectory(pkg.name)?.let { listOf(it) }
      }

      // top_level.txt lists the top-level directories the package installs
      val directoryNames = topLevelFile.inputStream.bufferedReader().useLines { lines ->
        lines.filterNot { it.isBlank() }.toList()
      }

      return@mapNotNull directoryNames.mapNotNull { directoryName -> sourceRoot.findDirectory(directoryName) }
    }.flatten()
  })
}

internal fun PyRequirement.declaredVersion(): String {
  val specs = this.versionSpecs
  // A range such as ">=1.0,<2.0" has two specs and gives "0.0.0-ANY", as does a requirement with
  // no spec or a single non-equality spec.
  if (specs.size > 1) return "0.0.0-ANY"

  val spec = specs.firstOrNull() ?: return "0.0.0-ANY"
  if (spec.relation == PyRequirementRelation.EQ) return spec.version

  return "0.0.0-ANY"
}

internal fun PyRequirement.toPackage(): Package = Package(PackageType.pypi, null, this.name, this.declaredVersion())
