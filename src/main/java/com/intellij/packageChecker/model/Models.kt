package com.intellij.packageChecker.model

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.toolwindow.DependencyContext
import com.intellij.psi.PsiFile
import org.jetbrains.security.package_.Package
import org.jetbrains.security.problems.vulnerabilities.Severity

class SourcedDependency(
  pkg: Package,
  dependencySources: Set<Dependency>,
  declaringContext: DependencyContext?,
  localSourcesRoots: List<VirtualFile>,
) : Dependency(pkg, dependencySources, declaringContext) {
  val sourceDirectories: List<VirtualFile> = localSourcesRoots

  /**
   * Takes pkg, children and context from an existing dependency, so its children become the new
   * object's dependencySources.
   */
  constructor(dependency: Dependency, localSourcesRoots: List<VirtualFile>) :
    this(dependency.pkg, dependency.children, dependency.context, localSourcesRoots)
}

/** A package installed for a module, whether declared or not. */
open class LibraryDependency(val pkg: Package)

interface ProjectDependenciesModel {
  fun supports(project: Project): Boolean
  fun supports(psiFile: PsiFile): Boolean
  fun supports(module: Module): Boolean
  fun declaredDependencies(psiFile: PsiFile): List<PackageDeclaration>
  fun declaredDependencies(module: Module): List<PackageDeclaration>
  /**
   * The default reports no library dependencies; only models that override it report any.
   */
  fun libraryDependencies(module: Module): List<LibraryDependency> = emptyList()

  companion object {
    val EP_NAME = ProjectExtensionPointName<ProjectDependenciesModel>("com.intellij.packageChecker.projectDependenciesModel")
  }
}

@Service
class RemoteConfigService {
  /**
   * Volatile so a value set on one thread is seen by readers on other threads without locking.
   */
  @Volatile
  var copyright: String? = null

  val copyrightOrEmpty: String get() = copyright ?: ""

  companion object {
    fun getInstance(): RemoteConfigService = service()
  }
}

/** CVSS v3 bands; scores under 4.0 count as low. */
object SeverityFactory {
  /**
   * Bands are checked from the top down, so the first threshold met wins: 9.0 gives Critical, 8.9
   * gives High, 4.0 gives Medium and 3.9 gives Low. NaN fails every comparison and falls to Low,
   * as do negative scores.
   */
  fun fromScore(score: Double): Severity = Severity(
    when {
      score >= 9.0 -> Severity.Type.Critical
      score >= 7.0 -> Severity.Type.High
      score >= 4.0 -> Severity.Type.Medium
      else -> Severity.Type.Low
    }
  )
}
