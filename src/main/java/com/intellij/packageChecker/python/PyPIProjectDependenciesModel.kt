/*
 * Builds the per-module dependency model for Python projects driven by a single build file,
 * leaving the file name, file lookup, requirement extraction and provider to subclasses.
 * getAllModules walks every project module, skips those without a build file, maps each declared
 * requirement to the package it imports, and attaches the PSI element that declares it. Each
 * requirement becomes a plain Dependency, or a SourcedDependency when local source directories for
 * the package are found under the module's source roots. The walk checks for cancellation between
 * steps and must run off the UI thread.
 */
package com.intellij.packageChecker.python

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.packageChecker.api.BuildFileProvider
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.model.SourcedDependency
import com.intellij.packageChecker.model.impl.MutableModuleModel
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelBase
import com.intellij.packageChecker.python.utils.sourceDirectories
import com.intellij.packageChecker.python.utils.sourceRootDirectories
import com.intellij.packageChecker.python.utils.toPackage
import com.intellij.packageChecker.toolwindow.DependencyContext
import com.intellij.psi.PsiElement
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.python.packaging.PyRequirement
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob
import org.jetbrains.security.package_.Package

internal abstract class PyPIProjectDependenciesModel(private val project: Project) :
  ProjectDependenciesModelBase<MutableModuleModel>(SupervisorJob() + CoroutineName(PyPIProjectDependenciesModel::class.java.name)), Disposable {

  init {
    init()
  }

  abstract val buildFileName: String

  abstract fun findBuildFile(module: Module): VirtualFile?
  abstract fun getBuildFileSpecificRequirements(module: Module): List<PyRequirement>
  abstract fun findCorrespondingBuildFileProvider(): BuildFileProvider

  /**
   * Support is decided only by whether the project has a file named buildFileName.
   */
  override fun supports(project: Project): Boolean = isModelSupportedByProject(project, buildFileName)

  /**
   * Keeps module identity and build file, swapping in only the new dependency set.
   */
  override fun copyModule(module: MutableModuleModel, newDependencies: Iterable<Dependency>): MutableModuleModel =
    module.withDependencies(newDependencies)

  override fun getAllModules(): Iterable<MutableModuleModel> {
    return ModuleManager.getInstance(project).modules.mapNotNull { module ->
      ProgressManager.checkCanceled()
      // Asserted inside the loop, so a project with no modules never checks the thread.
      ThreadingAssertions.assertBackgroundThread()

      // Modules without a build file map to null and are left out of the result.
      val buildFile = findBuildFile(module) ?: return@mapNotNull null
      ProgressManager.checkCanceled()
      val declaredPyRequirements = getBuildFileSpecificRequirements(module)
      val requirementToImportedPackages = BuildFileProvider.EP_NAME.findExtensionOrFail(PythonBuildFileProvider::class.java, project)
        .requirementToImportedPackage(module, declaredPyRequirements)
      // If two declarations resolve to the same package, associate keeps the later one's PSI
      // element.
      val packageDeclarations = ReadAction.compute<Map<Package, PsiElement?>, RuntimeException> {
        declaredDependencies(module).associate { it.pkg to it.psiElement }
      }
      val sourceRoots = sourceRootDirectories(module)

      val dependencies = requirementToImportedPackages.mapNotNullTo(mutableSetOf()) { (requirement, importedPackage) ->
        ProgressManager.checkCanceled()
        // Falls back to the requirement's own package when no imported package is known.
        val declaredPackage = importedPackage ?: requirement.toPackage()
        // The context ignores its three arguments and looks up the declaring element on demand,
        // giving null for packages missing from the declarations.
        val declaring = DependencyContext(project, module, buildFile) { _, _, _ -> packageDeclarations[declaredPackage] }

        when {
          // With no source roots, or no imported package to search for, the dependency carries no
          // local sources.
          sourceRoots.isEmpty() || importedPackage == null -> Dependency(declaredPackage, emptySet(), declaring)

          else -> {
            val sourceDirectories = sourceDirectories(sourceRoots, declaredPackage)
            // A requirement whose package has no matching source directory yields null and is
            // dropped, so it does not appear in the module at all.
            sourceDirectories.takeIf { it.isNotEmpty() }?.let {
              SourcedDependency(declaredPackage, dependencySources = emptySet(), declaringContext = declaring, localSourcesRoots = it)
            }
          }
        }
      }

      // Dependencies were collected into a set, so duplicate equal entries from repeated
      // requirements appear once.
      MutableModuleModel(module.name, module, buildFile, dependencies, project)
    }
  }
}
