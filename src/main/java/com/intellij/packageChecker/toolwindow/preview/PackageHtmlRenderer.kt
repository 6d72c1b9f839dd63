/*
 * Builds an HTML bullet list of vulnerabilities, with one item per entry.
 */
package com.intellij.packageChecker.toolwindow.preview

import com.intellij.packageChecker.model.SeverityFactory
import org.jetbrains.security.problems.vulnerabilities.Vulnerability

object PackageHtmlRenderer {
  /**
   * Each item shows the CVE, a severity type derived from the CVSS score, and the score itself. An
   * empty list gives "<ul></ul>".
   */
  fun getVulnerabilityList(vulnerabilities: List<Vulnerability>): String =
    vulnerabilities.joinToString("", "<ul>", "</ul>") {
      "<li>${it.cve} (${SeverityFactory.fromScore(it.cvssScore).type}, CVSS ${it.cvssScore})</li>"
    }
}
