/*
 * Tracks the Poetry dependencies that each module declares in its pyproject.toml and rebuilds the
 * model whenever Python packages change. On construction it ties its own lifetime to the package
 * checker's project-level disposable and then opens a message bus connection owned by itself, so
 * the package-management subscription ends when that disposable goes away. Declared dependencies
 * are read from the TOML PSI under a read action and handed to the Poetry build file provider for
 * parsing.
 */
package com.intellij.packageChecker.python

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.packageChecker.api.BuildFileProvider
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.python.utils.getPyProjectToml
import com.intellij.packageChecker.service.PackageCheckerDisposable
import com.jetbrains.python.extensions.toPsi
import com.jetbrains.python.packaging.common.PythonPackageManagementListener
import com.jetbrains.python.packaging.management.PythonPackageManager
import org.toml.lang.psi.TomlFile

internal class PoetryDependenciesModel(private val project: Project) : TextedPythonDependenciesModel(project), Disposable {

  init {
    // Registration comes before connect(this), so the bus connection parented to this model is
    // closed together with the package checker's disposable.
    Disposer.register(PackageCheckerDisposable.getInstance(project), this)
    project.messageBus.connect(this).subscribe(
      PythonPackageManager.PACKAGE_MANAGEMENT_TOPIC,
      object : PythonPackageManagementListener {
        // The changed SDK is ignored: any package change on any SDK refreshes the whole project.
        override fun packagesChanged(sdk: Sdk) { refresh(project) }
      }
    )
  }

  override fun findCorrespondingBuildFileProvider(): PoetryBuildFileProvider =
    BuildFileProvider.EP_NAME.findExtensionOrFail(PoetryBuildFileProvider::class.java, project)

  override fun findBuildFile(module: Module): VirtualFile? = module.getPyProjectToml()

  override fun declaredDependencies(module: Module): List<PackageDeclaration> = ReadAction.compute<List<PackageDeclaration>, RuntimeException> {
    // A module with no pyproject.toml, or one whose PSI is not a TomlFile, yields an empty list
    // instead of failing.
    val tomlFile = module.getPyProjectToml()?.toPsi(project) as? TomlFile ?: return@compute emptyList()
    return@compute findCorrespondingBuildFileProvider().declaredDependencies(tomlFile)
  }
}
