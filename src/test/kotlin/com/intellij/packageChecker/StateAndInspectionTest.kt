/*
 * Tests that a project's saved package set survives an XML round trip into another project. It
 * also checks how inspection messages and highlight levels are built from a vulnerable package.
 * The highlight level follows the highest score among the package's vulnerabilities, and a
 * malicious package has a message of its own.
 */
package com.intellij.packageChecker

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.packageChecker.service.MaliciousPackage
import com.intellij.packageChecker.service.ProjectDependenciesModelState
import com.intellij.packageChecker.service.Vulnerable
import com.intellij.packageChecker.service.generateInspectionMessage
import com.intellij.util.xmlb.XmlSerializer
import org.jdom.input.SAXBuilder
import org.jdom.output.XMLOutputter
import org.jetbrains.security.VulnerablePackage
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType
import org.jetbrains.security.problems.vulnerabilities.Vulnerability
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.Date

class StateAndInspectionTest {
  @TempDir
  lateinit var dir: Path

  private val pkg = Package(PackageType.pypi, null, "requests", "2.19.0")

  @Test
  fun `package set is saved and read back`() {
    // Includes a pypi package without a group and an npm package with one, so both forms must
    // serialize.
    val packages = setOf(pkg, Package(PackageType.npm, "@scope", "a", "1.0.0"))
    val first = openProject(Files.createDirectory(dir.resolve("one")), emptyMap())
    ProjectDependenciesModelState.getInstance(first).updateState(packages)

    val saved = dir.resolve("state.xml").toFile()
    // Serializes the state to XML text in a file, which is then parsed back into an element.
    saved.writeText(XMLOutputter().outputString(XmlSerializer.serialize(ProjectDependenciesModelState.getInstance(first).state)))
    val element = SAXBuilder().build(saved).rootElement

    val second = ProjectDependenciesModelState.getInstance(openProject(Files.createDirectory(dir.resolve("two")), emptyMap()))
    // A second, separate project loads the parsed element, so the check cannot pass through shared
    // memory.
    second.loadState(XmlSerializer.deserialize(element, ProjectDependenciesModelState.State::class.java))
    assertEquals(packages, second.state.packages)
  }

  @Test
  fun `inspection text and highlight level follow the worst vulnerability`() {
    // Two vulnerabilities are scored 5.0 and 9.8. The highest score, 9.8, gives ERROR.
    val vulnerable = VulnerablePackage(pkg, listOf(Vulnerability("CVE-1", 5.0), Vulnerability("CVE-2", 9.8)), "2.20.0", null, "", "VULNERABLE")
    val checked = Vulnerable(vulnerable, Date())
    assertEquals(ProblemHighlightType.ERROR, checked.problemHighlightType)
    // The message names the package coordinates, the given safe version and each CVE id.
    val text = checked.generateInspectionMessage("vulnerable.inspection.template", "2.20.0")
    listOf("requests:2.19.0", "Safe version: 2.20.0", "CVE-1", "CVE-2").forEach { assertTrue(it in text, text) }

    // A single vulnerability scored 4.0 drops the level to WEAK_WARNING.
    val medium = Vulnerable(vulnerable.copy(vulnerabilities = listOf(Vulnerability("CVE-3", 4.0))), Date())
    assertEquals(ProblemHighlightType.WEAK_WARNING, medium.problemHighlightType)

    // Called with no arguments, the malicious-package message still names the coordinates, group
    // omitted.
    val malicious = MaliciousPackage(vulnerable).generateInspectionMessage()
    assertTrue("requests:2.19.0 is malicious" in malicious, malicious)
  }
}
