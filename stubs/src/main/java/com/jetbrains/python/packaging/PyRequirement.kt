// Stand-in for the host Python plug-in: requirements parsed from requirement lines (PEP 508 subset).
package com.jetbrains.python.packaging

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.readText
import com.jetbrains.python.packaging.requirement.PyRequirementRelation
import com.jetbrains.python.packaging.requirement.PyRequirementVersionSpec

/** installOptions holds the requirement as written, as pip would be given it. */
data class PyRequirement(val name: String, val versionSpecs: List<PyRequirementVersionSpec>, val installOptions: List<String>)

object PyRequirementParser {
  private val NAME = Regex("""^([A-Za-z0-9][A-Za-z0-9._-]*)\s*(\[[^\]]*])?\s*(.*)$""")
  private val SPEC = Regex("""^(===|==|!=|<=|>=|~=|<|>)\s*(\S+)$""")

  /** A requirement line without its comment and environment marker; null for blank lines, comments and pip options. */
  @JvmStatic
  fun fromLine(line: String): PyRequirement? {
    val text = line.substringBefore(" #").trim()
    if (text.isEmpty() || text.startsWith("#") || text.startsWith("-")) return null
    val match = NAME.find(text.substringBefore(';').trim()) ?: return null
    val specsText = match.groupValues[3].trim().removeSurrounding("(", ")")
    val specs = if (specsText.isEmpty()) emptyList() else specsText.split(',').map { part ->
      val spec = SPEC.find(part.trim()) ?: return null
      PyRequirementVersionSpec(PyRequirementRelation.fromPresentable(spec.groupValues[1]), spec.groupValues[2])
    }
    return PyRequirement(match.groupValues[1], specs, listOf(text))
  }

  @JvmStatic
  fun fromText(text: String): List<PyRequirement> = text.lineSequence().mapNotNull(::fromLine).toList()
}

object PyPackageUtil {
  const val REQUIREMENTS_TXT = "requirements.txt"

  @JvmStatic
  fun findRequirementsTxt(module: Module): VirtualFile? =
    ProjectUtil.guessModuleDir(module)?.findChild(REQUIREMENTS_TXT)?.takeIf { !it.isDirectory }

  @JvmStatic
  fun getRequirementsFromTxt(module: Module): List<PyRequirement>? =
    findRequirementsTxt(module)?.let { PyRequirementParser.fromText(it.readText()) }
}
