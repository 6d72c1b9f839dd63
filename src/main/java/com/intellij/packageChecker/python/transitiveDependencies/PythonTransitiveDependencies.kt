/*
 * Base for getting a module's installed package graph and resolving it against the packages
 * declared in a build file. Subclasses supply the graph, and getAllTransitiveDependencies hands it
 * to TransitiveDependenciesTraversal.
 */
package com.intellij.packageChecker.python.transitiveDependencies

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.model.Dependency
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread

abstract class PythonTransitiveDependencies {

    protected abstract fun obtainGraph(module: Module): List<Dependency>

    /**
     * Kept off the UI thread because obtainGraph may run external commands, as the pipenv subclass
     * does.
     */
    @RequiresBackgroundThread
    fun getAllTransitiveDependencies(packageDeclarations: List<PackageDeclaration>, module: Module, virtualBuildFile: VirtualFile): Set<Dependency> {
        val graph = obtainGraph(module)
        return TransitiveDependenciesTraversal.getTransitiveDependencies(graph, packageDeclarations, module, virtualBuildFile)
    }
}
