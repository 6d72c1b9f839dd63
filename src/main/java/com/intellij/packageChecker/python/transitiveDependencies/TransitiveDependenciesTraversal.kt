/*
 * Rebuilds a dependency tree for each declared Python package by finding its resolved entry by
 * name in a flat list and expanding that entry's children through the same name index.
 * getTransitiveDependencies builds the index once and calls the private depth-first helper for
 * each declaration, which stops at a depth limit read from the registry. Every node in one
 * declaration's tree is given that declaration's DependencyContext, so each node points back to
 * the declaring PSI element.
 */
package com.intellij.packageChecker.python.transitiveDependencies

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.packageChecker.RegistryKeys
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.toolwindow.DependencyContext

internal object TransitiveDependenciesTraversal {
  fun getTransitiveDependencies(
    graph: List<Dependency>,
    packagesDeclaration: List<PackageDeclaration>,
    module: Module,
    buildFile: VirtualFile,
  ): Set<Dependency> {
    // When names repeat, associateBy keeps the last entry, so duplicate names in graph collapse to
    // one.
    val nameToEntryWithDependencies = graph.associateBy { entry -> entry.pkg.name }

    return buildSet {
      packagesDeclaration.forEach { entry ->
        val entryWithDependencies = nameToEntryWithDependencies[entry.pkg.name] ?: return@forEach
        val dependencyContext = DependencyContext(module.project, module, buildFile) { _, _, _ -> entry.psiElement }
        val traversedDependenciesOfEntry = getDependenciesTreeDfs(
          depth = 0,
          graph = entryWithDependencies.children,
          dependencyContext = dependencyContext,
          nameToEntryWithDependencies = nameToEntryWithDependencies,
        )
        val dependency = Dependency(entry.pkg, traversedDependenciesOfEntry, dependencyContext)
        add(dependency)
      }
    }
  }

  private val DEPTH_LIMIT = RegistryKeys.depthLimitOfTransitiveDependencies

  private fun getDependenciesTreeDfs(
    depth: Int,
    graph: Set<Dependency>,
    dependencyContext: DependencyContext,
    nameToEntryWithDependencies: Map<String, Dependency>,
  ): Set<Dependency> {
    // With a limit of 3, calls at depths 0, 1 and 2 expand their children and the call at depth 3
    // returns empty, so a cycle such as a to b to a is cut off there instead of recursing.
    if (depth == DEPTH_LIMIT) return emptySet()

    val dependencies = LinkedHashSet<Dependency>()
    for (entry in graph) {
      val entryWithDependencies = nameToEntryWithDependencies[entry.pkg.name]
      // A child missing from the index is added as it stands, keeping its own children and context
      // rather than this declaration's context.
      if (entryWithDependencies == null) {
        dependencies.add(entry)
        continue
      }

      val traversedDependenciesOfEntry = getDependenciesTreeDfs(
        depth = depth + 1,
        graph = entryWithDependencies.children,
        dependencyContext = dependencyContext,
        nameToEntryWithDependencies = nameToEntryWithDependencies,
      )
      val dependency = Dependency(entry.pkg, traversedDependenciesOfEntry, dependencyContext)
      dependencies.add(dependency)
    }

    return dependencies
  }
}
