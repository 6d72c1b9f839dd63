/*
 * Tests npm support in three parts. First, package-lock.json is parsed into packages keyed by
 * their node_modules path. Second, a package's transitive tree is built from those nodes. Third,
 * the dependencies declared in package.json are read and their versions rewritten. The shared lock
 * file contains a scoped package with nested copies, and a cycle between c and d.
 */
package com.intellij.packageChecker

import com.intellij.packageChecker.api.BuildFileProvider
import com.intellij.packageChecker.javascript.NpmBuildFileProvider
import com.intellij.packageChecker.javascript.utils.NpmPackageLockParser
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class NpmTest {
  @TempDir
  lateinit var dir: Path

  private val lock = """{"lockfileVersion": 3, "packages": {
    "": {"name": "app", "version": "1.0.0"},
    "node_modules/@scope/a": {"version": "1.0.0", "dependencies": {"b": "^2.0.0"}},
    "node_modules/@scope/a/node_modules/b": {"version": "2.0.0", "dependencies": {"e": "^5.0.0"}},
    "node_modules/@scope/a/node_modules/e": {"version": "5.0.0"},
    "node_modules/b": {"version": "1.0.0"},
    "node_modules/c": {"version": "3.0.0", "optionalDependencies": {"d": "*"}},
    "node_modules/d": {"version": "4.0.0", "dependencies": {"c": "*"}}}}"""

  private fun npm(name: String, version: String) = Package(PackageType.npm, null, name, version)

  @Test
  fun `lock file gives scoped and nested packages and a depth-limited tree`() {
    val nodes = NpmPackageLockParser.readPackages(lock)!!
    assertEquals(npm("@scope/a", "1.0.0"), nodes["node_modules/@scope/a"]!!.pkg)

    // Resolves @scope/a's dependency b to the nested 2.0.0. It resolves b's dependency e to the
    // copy under @scope/a, since that is the only e in the lock.
    val tree = NpmPackageLockParser.dependencyWithTransitives(packageName = "@scope/a", packagesNodes = nodes)!!
    val pkgs = tree.pkgs()
    assertEquals(listOf(npm("@scope/a", "1.0.0"), npm("b", "2.0.0"), npm("e", "5.0.0")), pkgs.toList())
    // Iterating the same result twice yields the same list in the same order.
    assertEquals(pkgs.toList(), pkgs.toList())

    // c and d depend on each other: levels 0..limit are kept
    val cycle = NpmPackageLockParser.dependencyWithTransitives(packageName = "c", packagesNodes = nodes)!!
    // The walk stops at the depth limit because d points back to c. A limit of N yields N + 1
    // packages, for example 4 for a limit of 3.
    assertEquals(RegistryKeys.depthLimitOfTransitiveDependencies + 1, cycle.pkgs().count())
  }

  @Test
  fun `package json lists its imported packages and gets a new version`() {
    val project = openProject(dir, mapOf(
      "package.json" to """{"name": "app", "dependencies": {"@scope/a": "^1.0.0"}, "devDependencies": {"c": "^3.0.0"}}""",
      "package-lock.json" to lock))
    val provider = BuildFileProvider.EP_NAME.findExtensionOrFail(NpmBuildFileProvider::class.java, project)
    val packageJson = project.psi("package.json")

    assertTrue(provider.supports(packageJson))
    // Versions come from the lock file, not from the ranges in package.json. Packages under
    // devDependencies are included too.
    assertEquals(setOf(npm("@scope/a", "1.0.0"), npm("c", "3.0.0")), provider.importedPackages(packageJson).toSet())

    provider.updatePackageDeclaration(packageJson, npm("@scope/a", "1.0.0"), "1.2.0")
    // After the rewrite, the entry holds the plain new version, written with a space on each side
    // of the colon.
    assertTrue(project.file("package.json").contentsToByteArray().decodeToString().contains(""""@scope/a" : "1.2.0""""))
  }
}
