/*
 * Wraps a vulnerable package as a check result and derives, from its vulnerabilities, how strongly
 * the inspection should highlight it.
 */
package com.intellij.packageChecker.service

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.packageChecker.model.SeverityFactory
import org.jetbrains.security.VulnerablePackage
import org.jetbrains.security.problems.vulnerabilities.Severity
import java.util.Date

/**
 * Information about vulnerable dependency
 */
data class Vulnerable(
  val vulnerablePackage: VulnerablePackage,
  override val checkTime: Date
) : Checked(vulnerablePackage.pkg, checkTime) {

  /**
   * Takes the highest CVSS score among the package's vulnerabilities and maps it to a severity. At
   * least one vulnerability is required, because maxOf throws on an empty list.
   */
  val maxSeverity by lazy {
    SeverityFactory.fromScore(vulnerablePackage.vulnerabilities.maxOf { it.cvssScore })
  }

  val problemHighlightType by lazy {
    when (maxSeverity.type) {
      Severity.Type.Low -> ProblemHighlightType.WEAK_WARNING
      Severity.Type.Medium -> ProblemHighlightType.WEAK_WARNING
      Severity.Type.High -> ProblemHighlightType.WARNING
      Severity.Type.Critical -> ProblemHighlightType.ERROR
    }
  }

  /**
   * Equality and hash use only vulnerablePackage, so results for the same package checked at
   * different times compare equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as Vulnerable
    if (vulnerablePackage != other.vulnerablePackage) return false
    return true
  }

  override fun hashCode(): Int {
    return vulnerablePackage.hashCode()
  }

  fun generateInspectionMessage(property: String, safeVersion: String? = null): String {
    return vulnerablePackage.generateInspectionMessage(property, safeVersion)
  }

}
