/*
 * Lets project extensions turn a module's dependencies into forward dependency builders; callers
 * find a resolver for a package type with supportedResolver, then call resolve on it.
 */
package com.intellij.packageChecker.model

import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.packageDependencies.ForwardDependenciesBuilder
import org.jetbrains.security.package_.PackageType

interface ForwardDependenciesBuilderResolver {

    fun supportedPackageTypes(): Set<PackageType>

    fun resolve(project: Project, module: Module, dependencies: List<Dependency>): List<ForwardDependenciesBuilder>

    companion object {
        val EP_NAME = ProjectExtensionPointName<ForwardDependenciesBuilderResolver>("com.intellij.packageChecker.forwardDependenciesResolver")

        // Picks the first registered resolver whose supported types include packageType; throws
        // NoSuchElementException if none does.
        fun supportedResolver(project: Project, packageType: PackageType): ForwardDependenciesBuilderResolver {
            return EP_NAME.getExtensions(project).first {
                // Runs once per extension examined, so a cancelled progress aborts the lookup with
                // ProcessCanceledException.
                ProgressManager.checkCanceled()
                it.supportedPackageTypes().contains(packageType)
            }
        }
    }
}
