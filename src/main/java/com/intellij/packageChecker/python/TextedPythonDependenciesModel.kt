/*
 * Builds one dependency model per module of a Python project from its TOML build file, and lists
 * the packages installed in the module's Python SDK. Subclasses choose the build-file provider and
 * say where each module's build file is, and the support checks and declaration lookups hand off
 * to that provider. getAllModules reads each build file as TOML PSI inside a read action and gets
 * its declarations from the provider. getDependenciesTree, which subclasses may override, turns
 * those declarations into dependencies. A dependency becomes a SourcedDependency when matching
 * source directories exist under the module's source roots.
 */
package com.intellij.packageChecker.python

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.packageChecker.api.BuildFileProvider
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.model.LibraryDependency
import com.intellij.packageChecker.model.SourcedDependency
import com.intellij.packageChecker.model.impl.MutableModuleModel
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelBase
import com.intellij.packageChecker.python.utils.sourceDirectories
import com.intellij.packageChecker.python.utils.sourceRootDirectories
import com.intellij.packageChecker.toolwindow.DependencyContext
import com.intellij.psi.PsiFile
import com.jetbrains.python.extensions.toPsi
import com.jetbrains.python.packaging.management.PythonPackageManager
import com.jetbrains.python.sdk.PythonSdkUtil
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob
import org.toml.lang.psi.TomlFile

/**
 * A builder of declared package dependencies.
 */
abstract class TextedPythonDependenciesModel(private val project: Project) : ProjectDependenciesModelBase<MutableModuleModel>(
    SupervisorJob() + CoroutineName(ProjectDependenciesModelBase.javaClass.name)), Disposable {

    /**
     * Looked up again on every call that delegates to it, since no instance is cached here.
     */
    abstract fun findCorrespondingBuildFileProvider(): BuildFileProvider
    /**
     * Returning null makes getAllModules skip the module entirely rather than give it an empty
     * model.
     */
    abstract fun findBuildFile(module: Module): VirtualFile?

    override fun supports(project: Project): Boolean {
        val modules = ProjectUtil.getModules(project)
        // True as soon as one module is supported, so a project with no modules is never
        // supported.
        return modules.any { module ->
            findCorrespondingBuildFileProvider().supports(module)
        }
    }

    override fun supports(psiFile: PsiFile): Boolean {
        return findCorrespondingBuildFileProvider().supports(psiFile)
    }

    override fun supports(module: Module): Boolean {
        return findCorrespondingBuildFileProvider().supports(module)
    }

    override fun declaredDependencies(psiFile: PsiFile): List<PackageDeclaration> {
        return findCorrespondingBuildFileProvider().declaredDependencies(psiFile)
    }

    override fun copyModule(module: MutableModuleModel, newDependencies: Iterable<Dependency>): MutableModuleModel  =
        module.withDependencies(newDependencies)

    override fun getAllModules(): Iterable<MutableModuleModel> {
        // PSI conversion and module-root reads require read access, so the whole per-module loop
        // runs inside one read action.
        return ReadAction.compute<List<MutableModuleModel>, RuntimeException> {
            ModuleManager.getInstance(project).modules.mapNotNull { module ->
                ProgressManager.checkCanceled()

                // Modules without a build file, or whose file does not resolve to TomlFile PSI,
                // are dropped by mapNotNull.
                val virtualBuildFile = findBuildFile(module) ?: return@mapNotNull null
                val psiBuildFile = (virtualBuildFile.toPsi(project) as? TomlFile) ?: return@mapNotNull null

                val sourceRoots = sourceRootDirectories(module)

                val packageDeclarations = findCorrespondingBuildFileProvider().declaredDependencies(psiBuildFile)
                val dependencies = getDependenciesTree(packageDeclarations, module, virtualBuildFile)

                // Without source roots the set is kept as-is; otherwise each dependency whose
                // package maps to at least one source directory is wrapped in a SourcedDependency
                // and the rest are kept unchanged.
                val moduleDependencies = if (sourceRoots.isNotEmpty()) {
                    dependencies.map { dependency ->
                        val packageSourceDirectory = sourceDirectories(sourceRoots, dependency.pkg)
                        if (packageSourceDirectory.isNotEmpty()) {
                            SourcedDependency(dependency, packageSourceDirectory)
                        } else {
                            dependency
                        }
                    }.toSet()
                } else {
                    dependencies
                }

                MutableModuleModel(module.name, module, virtualBuildFile, moduleDependencies, project)
            }
        }
    }

    /**
     * By default the tree is flat: one Dependency per declaration, with no children, and a context
     * whose lambda ignores its three arguments and returns the declaration's PSI element.
     */
    protected open fun getDependenciesTree(packageDeclarations: List<PackageDeclaration>, module: Module, virtualBuildFile: VirtualFile): Set<Dependency> {
        return packageDeclarations.map {
            Dependency(
                    it.pkg,
                    emptySet(),
                    DependencyContext(project, module, virtualBuildFile, null) { _, _, _ -> it.psiElement }
            )
        }.toSet()
    }

    override fun libraryDependencies(module: Module): List<LibraryDependency> {
        val project = module.project
        // A module without a Python SDK reports no library dependencies.
        val sdk = PythonSdkUtil.findPythonSdk(module) ?: return emptyList()
        val pm = PythonPackageManager.forSdk(project, sdk)
        return pm.installedPackages.map { PythonLibraryDependency(it) }
    }

    /**
     * Runs while this base class is being constructed, before any subclass property initializers
     * have run.
     */
    init {
        init()
    }
}
