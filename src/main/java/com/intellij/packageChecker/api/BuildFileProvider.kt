/*
 * Implementations are found per project through EP_NAME. Each one tells through supports whether a
 * file or module is its kind, then lists imported packages, declared dependencies with their
 * source elements, and a map from packages to package lists.
 */
package com.intellij.packageChecker.api

import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiFile
import org.jetbrains.security.package_.Package

/** Reads and edits the package declarations of one kind of build file. */
interface BuildFileProvider {
  val id: String

  fun supports(file: PsiFile): Boolean
  fun supports(module: Module): Boolean
  fun importedPackages(file: PsiFile): List<Package>
  fun importedPackages(module: Module): List<Package>
  fun declaredDependencies(file: PsiFile): List<PackageDeclaration>
  fun getRoots(file: PsiFile, pkgs: List<Package>): Map<Package, List<Package>>
  fun updatePackageDeclaration(file: PsiFile, pkg: Package, version: String)

  companion object {
    // NpmProjectDependenciesModel and RequirementsTxtDependenciesModel fetch their provider from
    // here by class with findExtensionOrFail.
    val EP_NAME = ProjectExtensionPointName<BuildFileProvider>("com.intellij.packageChecker.buildFileProvider")
  }
}
