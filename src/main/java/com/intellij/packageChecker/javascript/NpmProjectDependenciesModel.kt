/*
 * Builds the npm dependency model of a project, with one MutableModuleModel per module that has a
 * build script found by NpmBuildFileProvider. For each such module, the dependency names that
 * package.json declares are resolved, with their transitive packages, against the packages read
 * from the lock file found for it. Module building runs inside a read action and is started lazily
 * by the base class. Declaration queries are passed straight to the provider.
 */
package com.intellij.packageChecker.javascript

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.packageChecker.api.BuildFileProvider
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.javascript.utils.NpmPackageLockParser
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.model.impl.MutableModuleModel
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelBase
import com.intellij.packageChecker.service.PackageCheckerDisposable
import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob
import org.jetbrains.security.package_.Package

/** npm modules: the packages of each package.json's lock file and the declared packages' trees. */
class NpmProjectDependenciesModel(private val project: Project) :
  ProjectDependenciesModelBase<MutableModuleModel>(SupervisorJob() + CoroutineName(NpmProjectDependenciesModel::class.java.name)) {
  init {
    // Ties dispose, and with it the cancelling of the model's coroutine scope, to the project's
    // PackageCheckerDisposable.
    Disposer.register(PackageCheckerDisposable.getInstance(project), this)
    // Only installs a lazy Deferred; getAllModules first runs when modules() is awaited, after
    // this constructor has finished.
    init()
  }

  /**
   * Looked up on every call; findExtensionOrFail throws, rather than returning null, if no
   * NpmBuildFileProvider is registered for the project.
   */
  private fun provider() = BuildFileProvider.EP_NAME.findExtensionOrFail(NpmBuildFileProvider::class.java, project)

  /**
   * A missing lock file gives an empty map rather than null, so callers need no null check.
   */
  private fun lockPackages(packageJson: PsiFile) =
    NpmPackageLockParser.findAndReadLockFile(packageJson)?.let(NpmPackageLockParser::readPackages).orEmpty()

  /** Every package installed through the lock files of the project's modules. */
  val importedPackages: Collection<Package>
    get() = ReadAction.compute<Set<Package>, RuntimeException> {
      // flatMapTo a LinkedHashSet keeps one entry for a package installed by several modules and
      // keeps first-seen order; modules without a build script add nothing.
      ModuleManager.getInstance(project).modules.flatMapTo(LinkedHashSet()) { module ->
        provider().moduleScript(module)?.let { lockPackages(it).values.map { model -> model.pkg } }.orEmpty()
      }
    }

  override fun getAllModules(): Iterable<MutableModuleModel> = ReadAction.compute<List<MutableModuleModel>, RuntimeException> {
    // mapNotNull skips modules with no build script, so the result may be shorter than the module
    // list.
    ModuleManager.getInstance(project).modules.mapNotNull { module ->
      val packageJson = provider().moduleScript(module) ?: return@mapNotNull null
      val nodes = lockPackages(packageJson)
      // The names come from every dependency entry PackageJsonData reports for the file. Each name
      // is resolved against the lock nodes, and names that resolve to null are dropped.
      val dependencies = PackageJsonData.getOrCreate(packageJson.virtualFile).allDependencyEntries.values
        .mapNotNullTo(LinkedHashSet()) { NpmPackageLockParser.dependencyWithTransitives(packageName = it.name, packagesNodes = nodes) }
      // The module keeps the package.json virtual file as its build file.
      MutableModuleModel(module.name, module, packageJson.virtualFile, dependencies, project)
    }
  }

  /**
   * Builds a new model with the given dependencies; the module passed in keeps its own set.
   */
  override fun copyModule(module: MutableModuleModel, newDependencies: Iterable<Dependency>): MutableModuleModel =
    module.withDependencies(newDependencies)

  /**
   * True when at least one module's guessed directory has a package.json as a direct child; deeper
   * files are not seen.
   */
  override fun supports(project: Project): Boolean = isModelSupportedByProject(project, "package.json")

  override fun supports(psiFile: PsiFile): Boolean = PackageJsonUtil.isPackageJsonFile(psiFile)

  override fun supports(module: Module): Boolean = provider().supports(module)

  override fun declaredDependencies(psiFile: PsiFile): List<PackageDeclaration> = provider().declaredDependencies(psiFile)

  /**
   * A module with no build script gives an empty list.
   */
  override fun declaredDependencies(module: Module): List<PackageDeclaration> =
    provider().moduleScript(module)?.let(::declaredDependencies).orEmpty()
}
