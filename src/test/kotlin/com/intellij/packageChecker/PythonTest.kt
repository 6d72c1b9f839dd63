/*
 * Tests the Python package checker across several formats. These are parsing and rewriting
 * requirements.txt, matching requirements against a virtual environment's installed packages, the
 * Poetry and Pipenv models, and Pipenv transitive trees. Projects are built from files on disk,
 * and venv() lays out the installed packages. A requirement that is neither installed nor pinned
 * exactly gets the version "0.0.0-ANY". The Pipenv test points a system property at a shell script
 * and turns a registry flag on, then restores both in a finally block.
 */
package com.intellij.packageChecker

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.registry.Registry
import com.intellij.packageChecker.api.BuildFileProvider
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.model.ForwardDependenciesBuilderResolver
import com.intellij.packageChecker.model.ProjectDependenciesModel
import com.intellij.packageChecker.model.SourcedDependency
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelBase
import com.intellij.packageChecker.model.impl.MutableModuleModel
import com.intellij.packageChecker.python.PipenvDependenciesModel
import com.intellij.packageChecker.python.PoetryDependenciesModel
import com.intellij.packageChecker.python.RequirementsTxtBuildFileProvider
import com.intellij.packageChecker.python.RequirementsTxtDependenciesModel
import com.intellij.packageChecker.python.transitiveDependencies.PipenvTransitiveDependencies
import com.intellij.packageChecker.python.transitiveDependencies.TransitiveDependenciesTraversal
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.python.packaging.management.PythonPackageManager
import com.jetbrains.python.sdk.PythonSdkUtil
import kotlinx.coroutines.runBlocking
import org.jetbrains.security.package_.PackageType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class PythonTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Matches the site-packages folder that venv() writes.
   */
  private val site = ".venv/lib/python3.11/site-packages"

  /**
   * Finds model T among the registered dependency models and returns the dependencies of the
   * project's single module. It blocks until they are computed.
   */
  private inline fun <reified T : ProjectDependenciesModelBase<MutableModuleModel>> modelDeps(project: com.intellij.openapi.project.Project): Set<Dependency> =
    runBlocking { ProjectDependenciesModel.EP_NAME.findExtensionOrFail(T::class.java, project).modules().single().dependencies }

  /**
   * Reduces the dependencies to name and version pairs, so order and other fields are ignored.
   */
  private fun Set<Dependency>.coordinates() = map { it.pkg.name to it.pkg.version }.toSet()

  @Test
  fun `requirements map to installed packages, with ranges, and a pin is rewritten`() {
    // Only requests is installed. flask and numpy exist only in the requirements file.
    val project = openProject(dir, venv("requests" to "2.31.0") + ("requirements.txt" to "# deps\nrequests==2.31.0\nflask>=2.0\nnumpy==1.26.0\n"))
    val provider = BuildFileProvider.EP_NAME.findExtensionOrFail(RequirementsTxtBuildFileProvider::class.java, project)
    val file = project.psi("requirements.txt")

    val declarations = provider.declaredDependencies(file)
    // The exact pin keeps its version, and the range >=2.0 becomes 0.0.0-ANY. The comment line
    // yields no declaration.
    assertEquals(listOf("requests" to "2.31.0", "flask" to "0.0.0-ANY", "numpy" to "1.26.0"), declarations.map { it.pkg.name to it.pkg.version })
    assertEquals("requests==2.31.0", declarations[0].psiElement!!.text)
    // The range is relative to the declaration's element. It runs from 0 to 16, covering the 16
    // characters of "requests==2.31.0", even though that line starts at offset 7 in the file.
    assertEquals(TextRange(0, 16), declarations[0].range)

    provider.updatePackageDeclaration(file, declarations[0].pkg, "2.32.3")
    // Only the version after == changes. The comment line, the other lines and the trailing
    // newline are kept.
    assertEquals("# deps\nrequests==2.32.3\nflask>=2.0\nnumpy==1.26.0\n", String(project.file("requirements.txt").contentsToByteArray()))
  }

  @Test
  fun `installed package sources become the dependency's sources, builders use them, and a package event refreshes`() {
    val project = openProject(dir, venv("requests" to "2.31.0") + ("requirements.txt" to "requests\nflask\n"))
    val dependencies = modelDeps<RequirementsTxtDependenciesModel>(project)
    // The installed package becomes a SourcedDependency that points at its folder in
    // site-packages.
    val requests = dependencies.single { it.pkg.name == "requests" } as SourcedDependency
    assertEquals(listOf(project.file("$site/requests")), requests.sourceDirectories)
    // flask is not installed, so it stays a plain dependency with the any-version marker.
    assertEquals("flask" to "0.0.0-ANY", dependencies.single { it !is SourcedDependency }.let { it.pkg.name to it.pkg.version })

    val module = ModuleManager.getInstance(project).modules.single()
    // Resolves the pypi forward-dependency builders for the module's dependencies. Exactly one
    // builder is expected.
    val builders = ForwardDependenciesBuilderResolver.supportedResolver(project, PackageType.pypi).resolve(project, module, dependencies.toList())
    assertTrue(builders.single().scopeOfInterest!!.contains(project.file("$site/requests/__init__.py")))
    // The builder's scope is a set of files, and it includes the installed package's sources.
    assertTrue(builders.single().scopeOfInterest is GlobalSearchScope.FilesScope)

    writeFiles(dir, venv("flask" to "3.0.0"))
    val sdk = PythonSdkUtil.findPythonSdk(module)!!
    // Publishing packagesChanged for the module's SDK makes the model pick up flask at its
    // installed version, 3.0.0.
    project.messageBus.syncPublisher(PythonPackageManager.PACKAGE_MANAGEMENT_TOPIC).packagesChanged(sdk)
    assertEquals(setOf("requests" to "2.31.0", "flask" to "3.0.0"), modelDeps<RequirementsTxtDependenciesModel>(project).coordinates())
  }

  @Test
  fun `poetry model reads pyproject dependency tables`() {
    // The expected set shows what is read. The standard project table, Poetry's main table, an
    // optional entry and a group table all count. The python entry is skipped. Only an exact
    // version such as 2.31.0 is kept as is.
    val project = openProject(dir, mapOf("pyproject.toml" to """
      [project]
      dependencies = ["numpy>=1.0"]
      [tool.poetry.dependencies]
      python = "^3.10"
      requests = "2.31.0"
      flask = { version = "^2.0", optional = true }
      [tool.poetry.group.dev.dependencies]
      pytest = ">=7"
    """.trimIndent()))
    assertEquals(setOf("numpy" to "0.0.0-ANY", "requests" to "2.31.0", "flask" to "0.0.0-ANY", "pytest" to "0.0.0-ANY"),
                 modelDeps<PoetryDependenciesModel>(project).coordinates())
  }

  /**
   * A dependency graph in JSON. requests has two children, and x and y depend on each other,
   * forming a cycle.
   */
  private val graph = """[
    {"package": {"package_name": "requests", "installed_version": "2.31.0"},
     "dependencies": [{"package_name": "urllib3", "installed_version": "2.2.0"}, {"package_name": "idna", "installed_version": "3.6"}]},
    {"package": {"package_name": "x", "installed_version": "1"}, "dependencies": [{"package_name": "y", "installed_version": "1"}]},
    {"package": {"package_name": "y", "installed_version": "1"}, "dependencies": [{"package_name": "x", "installed_version": "1"}]}]"""

  @Test
  fun `pipfile model declares packages, and with the flag on takes the tree from the pipenv graph`() {
    // Both [packages] and [dev-packages] count. Only requests is pinned exactly.
    val pipfile = "[packages]\nrequests = \"==2.31.0\"\nx = \"*\"\n\n[dev-packages]\npytest = {version = \"*\"}\n"
    val plain = openProject(dir.resolve("plain"), mapOf("Pipfile" to pipfile))
    val declared = modelDeps<PipenvDependenciesModel>(plain)
    assertEquals(setOf("requests" to "2.31.0", "x" to "0.0.0-ANY", "pytest" to "0.0.0-ANY"), declared.coordinates())

    val module = ModuleManager.getInstance(plain).modules.single()
    val declarations = declared.map { PackageDeclaration(it.pkg, null, null) }
    // Builds the trees from the graph string directly, without running any external tool.
    val tree = TransitiveDependenciesTraversal.getTransitiveDependencies(PipenvTransitiveDependencies.getGraphForTests(graph), declarations, module, plain.file("Pipfile"))
    assertEquals(setOf("urllib3", "idna"), tree.single { it.pkg.name == "requests" }.children.map { it.pkg.name }.toSet())
    // The x-y cycle is cut at the depth limit, which gives limit + 1 packages.
    assertEquals(RegistryKeys.depthLimitOfTransitiveDependencies + 1, tree.single { it.pkg.name == "x" }.pkgs().count())

    // An executable shell script that prints the graph JSON. Its path is set as the pipenv.path
    // system property below.
    val pipenv = dir.resolve("pipenv").toFile().apply { writeText("#!/bin/sh\ncat <<'EOF'\n$graph\nEOF\n"); setExecutable(true) }
    System.setProperty("pipenv.path", pipenv.path)
    Registry.get("packageChecker.pipenv.transitive.dependencies").setValue(true)
    // The registry flag and the system property are global, so they are reset in finally even when
    // an assertion fails.
    try {
      val project = openProject(dir.resolve("graph"), venv() + ("Pipfile" to pipfile))
      val requests = modelDeps<PipenvDependenciesModel>(project).single { it.pkg.name == "requests" }
      // With the flag on, the requests dependency carries the children from the script's output.
      assertEquals(setOf("urllib3", "idna"), requests.children.map { it.pkg.name }.toSet())
    }
    finally {
      Registry.get("packageChecker.pipenv.transitive.dependencies").resetToDefault()
      System.clearProperty("pipenv.path")
    }
  }
}
