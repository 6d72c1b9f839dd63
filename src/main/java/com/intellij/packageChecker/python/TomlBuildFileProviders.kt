/*
 * Reads Python requirements from Pipfile and pyproject.toml. The shared base parses the file's
 * text with Jackson's TOML mapper, asks the subclass for requirement lines taken from its tables,
 * and parses each line with PyRequirementParser. tableLines turns table entries into pip-style
 * lines, so both formats end as the same PyRequirement list.
 */
package com.intellij.packageChecker.python

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.dataformat.toml.TomlMapper
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.packageChecker.model.LibraryDependency
import com.intellij.packageChecker.python.utils.getPipFile
import com.intellij.packageChecker.python.utils.getPyProjectToml
import com.intellij.psi.PsiFile
import com.jetbrains.python.extensions.toPsi
import com.jetbrains.python.packaging.PyRequirement
import com.jetbrains.python.packaging.PyRequirementParser
import com.jetbrains.python.packaging.common.PythonPackage
import org.toml.lang.psi.TomlFile

/**
 * Derives the Package from the installed PythonPackage through
 * PythonBuildFileProvider.getPackageFromPyPackage.
 */
class PythonLibraryDependency(val pythonPackage: PythonPackage) :
  LibraryDependency(PythonBuildFileProvider.getPackageFromPyPackage(pythonPackage))

/** Reads the requirements of a TOML build file from the tables that hold them. */
abstract class TomlPythonBuildFileProvider(project: Project) : PythonBuildFileProvider(project) {
  abstract val buildFileName: String

  protected abstract fun requirementLines(toml: JsonNode): List<String>

  /**
   * Matches by name only, so a same-named file in any directory counts.
   */
  override fun supports(file: PsiFile): Boolean = file.name == buildFileName

  override fun getRequirementsFromFile(file: PsiFile): List<PyRequirement> {
    // Only TOML PSI files are read; any other file gives an empty list.
    if (file !is TomlFile) return emptyList()
    // Malformed TOML gives an empty list instead of an exception.
    val toml = runCatching { TomlMapper().readTree(file.text) }.getOrNull() ?: return emptyList()
    // Lines the parser cannot read are dropped.
    return requirementLines(toml).mapNotNull(PyRequirementParser::fromLine)
  }

  /** A table's entries as requirement lines: `name = "spec"` or `name = { version = "spec" }`. */
  protected fun tableLines(table: JsonNode?): List<String> = table?.properties().orEmpty().map { (name, value) ->
    val spec = (if (value.isObject) value.path("version") else value).asText("*").trim()
    // Examples: "*" or "" gives "flask"; "2.31" gives "requests==2.31"; ">=2,<3" gives
    // "requests>=2,<3"; "~=1.4" gives "x~=1.4". Poetry's "^1.2" or "~1.2" falls to the else branch
    // and gives the bare name.
    when {
      spec == "*" || spec.isEmpty() -> name
      spec.first().isDigit() -> "$name==$spec"
      spec.startsWith("~=") || spec.first() in "<>=!" -> "$name$spec"
      else -> name
    }
  }
}

class PipenvBuildFileProvider(project: Project) : TomlPythonBuildFileProvider(project) {
  override val id: String = "python-pipenv"
  override val buildFileName: String get() = "Pipfile"

  /**
   * Null when the module's base directory has no Pipfile or its PSI is not a TomlFile.
   */
  override fun moduleScript(module: Module): PsiFile? = module.getPipFile()?.toPsi(project) as? TomlFile

  /**
   * packages come before dev-packages; a missing table adds nothing.
   */
  override fun requirementLines(toml: JsonNode): List<String> =
    tableLines(toml.get("packages")) + tableLines(toml.get("dev-packages"))
}

class PoetryBuildFileProvider(project: Project) : TomlPythonBuildFileProvider(project) {
  override val id: String = "python-poetry"
  override val buildFileName: String get() = "pyproject.toml"

  override fun moduleScript(module: Module): PsiFile? = module.getPyProjectToml()?.toPsi(project) as? TomlFile

  /** PEP 621 `project.dependencies`, then Poetry's main, dev and group tables; `python` itself is no package. */
  override fun requirementLines(toml: JsonNode): List<String> {
    // path never returns null, so missing tool or poetry tables give missing nodes, and the get
    // calls below then return nulls that tableLines skips.
    val poetry = toml.path("tool").path("poetry")
    val tables = listOf(poetry.get("dependencies"), poetry.get("dev-dependencies")) +
                 poetry.path("group").map { it.get("dependencies") }
    // PEP 621 entries are already requirement strings and skip the python filter. Only
    // table-derived lines are parsed here and dropped when named python.
    return toml.path("project").path("dependencies").map { it.asText() } +
           tables.flatMap(::tableLines).filter { PyRequirementParser.fromLine(it)?.name != "python" }
  }
}
