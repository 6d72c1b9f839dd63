/*
 * Turns npm and PyPI dependencies that carry source directories into forward-dependency builders.
 * For each such dependency it collects every file under its directories into a files scope and
 * pairs that with the module's analysis scope.
 */
package com.intellij.packageChecker.model.impl

import com.intellij.analysis.AnalysisScope
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.model.ForwardDependenciesBuilderResolver
import com.intellij.packageChecker.model.SourcedDependency
import com.intellij.packageChecker.util.VirtualFileUtils
import com.intellij.packageDependencies.ForwardDependenciesBuilder
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.security.package_.PackageType

class FileBasedDependenciesBuilderResolver : ForwardDependenciesBuilderResolver {
    override fun supportedPackageTypes(): Set<PackageType> {
        return setOf(PackageType.npm, PackageType.pypi)
    }

    /**
     * Dependencies that are not SourcedDependency, or that list no source directories, map to null
     * and mapNotNull drops them, so the result can be shorter than the input or empty.
     */
    override fun resolve(project: Project, module: Module, dependencies: List<Dependency>): List<ForwardDependenciesBuilder> =
        dependencies.mapNotNull { dependency ->
            if (dependency is SourcedDependency && dependency.sourceDirectories.isNotEmpty()) {
                val sourceDirectories = dependency.sourceDirectories
                // Walking virtual files and building the files scope require read access, so this
                // runs inside a read action.
                val filesScope = ApplicationManager.getApplication().runReadAction(Computable {
                    // Files from all directories are joined into one list, so overlapping
                    // directories can contribute the same file twice.
                    val files = sourceDirectories.flatMap { VirtualFileUtils.collectFilesViaVisitor(it) }
                    GlobalSearchScope.FilesScope.filesScope(project, files)
                })
                // Creates one builder per qualifying dependency, pairing the module scope with
                // that dependency's files.
                ForwardDependenciesBuilder(project, AnalysisScope(module), filesScope)
            } else {
                null
            }
        }
}
