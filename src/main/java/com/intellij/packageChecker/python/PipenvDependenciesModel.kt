/*
 * Supplies the Pipenv parts of a text-based Python dependency model: the module's Pipfile, the
 * Pipenv build file provider, and parsing of that file as TOML. Whether the dependency tree
 * includes transitive packages depends on a registry flag. The model is registered under the
 * package checker's disposable and refreshes the whole project whenever the Python package manager
 * reports changes.
 */
package com.intellij.packageChecker.python

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.packageChecker.RegistryKeys
import com.intellij.packageChecker.api.BuildFileProvider
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.python.transitiveDependencies.PipenvTransitiveDependencies
import com.intellij.packageChecker.python.utils.getPipFile
import com.intellij.packageChecker.service.PackageCheckerDisposable
import com.jetbrains.python.extensions.toPsi
import com.jetbrains.python.packaging.common.PythonPackageManagementListener
import com.jetbrains.python.packaging.management.PythonPackageManager
import org.toml.lang.psi.TomlFile

internal class PipenvDependenciesModel(private val project: Project) : TextedPythonDependenciesModel(project), Disposable {
  /**
   * Read once at construction, so a later change to the registry key only affects models created
   * afterwards.
   */
  private val transitiveDependenciesEnabled = RegistryKeys.enablePipEnvTransitiveDependencies

  init {
    Disposer.register(PackageCheckerDisposable.getInstance(project), this)
    project.messageBus.connect(this).subscribe(PythonPackageManager.PACKAGE_MANAGEMENT_TOPIC, object : PythonPackageManagementListener {
      override fun packagesChanged(sdk: Sdk) {
        // The SDK argument is ignored; any package change for any SDK refreshes the entire
        // project.
        refresh(project)
      }
    })
  }

  /**
   * Throws if no PipenvBuildFileProvider extension is registered for the project.
   */
  override fun findCorrespondingBuildFileProvider(): PipenvBuildFileProvider =
    BuildFileProvider.EP_NAME.findExtensionOrFail(PipenvBuildFileProvider::class.java, project)

  override fun findBuildFile(module: Module): VirtualFile? = module.getPipFile()

  override fun getDependenciesTree(packageDeclarations: List<PackageDeclaration>, module: Module, virtualBuildFile: VirtualFile): Set<Dependency> =
    if (transitiveDependenciesEnabled) {
      // Transitive resolution is delegated with the same declarations, module and Pipfile the base
      // method would get.
      PipenvTransitiveDependencies.getAllTransitiveDependencies(packageDeclarations, module, virtualBuildFile)
    }
    else {
      // With the flag off, the base class builds the tree.
      super.getDependenciesTree(packageDeclarations, module, virtualBuildFile)
    }

  /**
   * Only a Pipfile whose PSI is a TomlFile is parsed; a missing file or other PSI type gives an
   * empty list.
   */
  override fun declaredDependencies(module: Module): List<PackageDeclaration> = ReadAction.compute<List<PackageDeclaration>, Throwable> {
    (module.getPipFile()?.toPsi(project) as? TomlFile)?.let(findCorrespondingBuildFileProvider()::declaredDependencies) ?: emptyList()
  }
}
