/*
 * Serves composer.json files. Declared packages are read straight from the file's PSI JSON tree,
 * and the imported packages are the same list, so the versions are the constraints as written,
 * such as "^7.2", rather than installed ones. getRoots maps every declared package to an empty
 * list.
 */
package com.intellij.packageChecker.php

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.module.Module
import com.intellij.packageChecker.api.BuildFileProvider
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.php.ComposerUtils.COMPOSER_BUILD_FILE
import com.intellij.packageChecker.php.ComposerUtils.COMPOSER_REQUIRE_DEV_LITERAL
import com.intellij.packageChecker.php.ComposerUtils.COMPOSER_REQUIRE_LITERAL
import com.intellij.psi.PsiFile
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType

/** composer.json: the packages under `require` and `require-dev`, with their version constraints. */
class ComposerBuildFileProvider : BuildFileProvider {
  override val id: String = "composer"

  /**
   * Matches by file name only, so a composer.json in any directory counts.
   */
  override fun supports(file: PsiFile): Boolean = file.name == COMPOSER_BUILD_FILE

  override fun supports(module: Module): Boolean = ComposerUtils.findComposerVirtualFile(module) != null

  override fun importedPackages(file: PsiFile): List<Package> = declaredDependencies(file).map { it.pkg }

  override fun importedPackages(module: Module): List<Package> =
    ComposerUtils.findComposerPsiFile(module)?.let(::importedPackages).orEmpty()

  override fun declaredDependencies(file: PsiFile): List<PackageDeclaration> {
    // A file that is not JSON, or whose top-level value is not an object, gives no declarations.
    val root = (file as? JsonFile)?.topLevelValue as? JsonObject ?: return emptyList()
    // require entries come before require-dev ones, so a package listed in both sections appears
    // twice.
    return listOf(COMPOSER_REQUIRE_LITERAL, COMPOSER_REQUIRE_DEV_LITERAL).flatMap { section ->
      (root.findProperty(section)?.value as? JsonObject)?.propertyList.orEmpty().map { property ->
        val version = (property.value as? JsonStringLiteral)?.value ?: ""
        // A value that is not a string literal, such as a number, yields an empty version instead
        // of skipping the entry. The declaring element is the whole property, the range is null
        // and the second Package argument is null.
        PackageDeclaration(Package(PackageType.composer, null, property.name, version), property, null)
      }
    }
  }

  /**
   * Ignores pkgs and builds the map from the file's declarations, each mapped to an empty list;
   * equal packages from both sections collapse to one key.
   */
  override fun getRoots(file: PsiFile, pkgs: List<Package>): Map<Package, List<Package>> =
    importedPackages(file).associateWith { emptyList() }

  override fun updatePackageDeclaration(file: PsiFile, pkg: Package, version: String) {}
}
