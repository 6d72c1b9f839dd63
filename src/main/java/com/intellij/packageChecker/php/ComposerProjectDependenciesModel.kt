/*
 * Builds the Composer dependency model for a project: each module whose guessed directory holds a
 * valid composer.json becomes a module model, and each package declared in that file becomes a
 * Dependency. Declared packages are read through the registered Composer build file provider
 * inside a read action. The model lives under the package checker's disposable and listens for
 * Composer package-manager updates, calling refresh for the project each update names. The base
 * class's init() runs only after that subscription is in place.
 */
package com.intellij.packageChecker.php

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.packageChecker.api.BuildFileProvider
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.model.impl.MutableModuleModel
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelBase
import com.intellij.packageChecker.php.ComposerUtils.COMPOSER_BUILD_FILE
import com.intellij.packageChecker.service.PackageCheckerDisposable
import com.intellij.packageChecker.toolwindow.DependencyContext
import com.intellij.psi.PsiFile
import com.jetbrains.php.composer.actions.update.ComposerInstalledPackagesService
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob

internal class ComposerProjectDependenciesModel(private val project: Project) : ProjectDependenciesModelBase<MutableModuleModel>(SupervisorJob() + CoroutineName(ProjectDependenciesModelBase.javaClass.name)), Disposable {
  init {
    // The message bus connection below uses this model as its parent, so disposing the package
    // checker's disposable also drops the subscription.
    Disposer.register(PackageCheckerDisposable.getInstance(project), this)
    project.messageBus.connect(this).subscribe(
      ComposerInstalledPackagesService.PACKAGE_MANAGER_TOPIC,
      ComposerInstalledPackagesService.ComposerUpdateListener { updatedProject -> refresh(updatedProject) }
    )
    // Runs last, once the listener is subscribed and the instance is registered for disposal.
    init()
  }

  override fun copyModule(module: MutableModuleModel, newDependencies: Iterable<Dependency>): MutableModuleModel = module.withDependencies(newDependencies)

  /**
   * mapNotNull drops modules without a usable composer.json, so they never appear in the model.
   */
  override fun getAllModules(): Iterable<MutableModuleModel> = ModuleManager.getInstance(project).modules.mapNotNull { module ->
    ComposerUtils.findComposerVirtualFile(module)?.let { buildFile ->
      val dependencies = declaredDependencies(module)
        .map {
          // No dependency graph is attached, and the PSI lookup ignores its three arguments and
          // returns the declaration's captured psiElement.
          val context = DependencyContext(
            project = project,
            module = module,
            buildFile = buildFile,
            graph = null,
            findPsiElement = { _, _, _ -> it.psiElement }
          )
          // Each dependency gets an empty set of children, so only direct packages are modelled;
          // toSet merges equal dependencies.
          Dependency(it.pkg, emptySet(), context)
        }
        .toSet()

      MutableModuleModel(module.name, module, buildFile, dependencies, project)
    }
  }

  override fun supports(project: Project): Boolean = ProjectDependenciesModelBase.isModelSupportedByProject(project, COMPOSER_BUILD_FILE)

  override fun supports(psiFile: PsiFile): Boolean = psiFile.name == COMPOSER_BUILD_FILE

  override fun supports(module: Module): Boolean = ComposerUtils.findComposerVirtualFile(module) != null

  /**
   * A null result from the read action is turned into an empty list; findExtensionOrFail throws
   * when no ComposerBuildFileProvider is registered.
   */
  override fun declaredDependencies(psiFile: PsiFile): List<PackageDeclaration> = ReadAction.compute<List<PackageDeclaration>?, Throwable> {
    BuildFileProvider.EP_NAME.findExtensionOrFail(ComposerBuildFileProvider::class.java, project).declaredDependencies(psiFile)
  } ?: emptyList()

  /**
   * A module with no composer.json PSI file yields an empty list rather than null.
   */
  override fun declaredDependencies(module: Module): List<PackageDeclaration> =
    ComposerUtils.findComposerPsiFile(module)?.let { composerPsiFile -> declaredDependencies(composerPsiFile) } ?: emptyList()
}
