/*
 * Defines the data shapes exchanged with the vulnerability service. A false-positive report
 * carries a CVE, a package search key and the client's token. In a package result, every field
 * except pkg defaults to empty or null.
 */
package org.jetbrains.security.dto

import org.jetbrains.security.VulnerablePackage
import org.jetbrains.security.package_.Package
import org.jetbrains.security.problems.vulnerabilities.Vulnerability

data class FalsePositiveReport(val cve: String, val searchKey: String, val anonymousToken: String)

data class VulnerablePackageDto(
  val pkg: Package,
  val vulnerabilities: List<Vulnerability> = emptyList(),
  val nearestSafeVersion: String? = null,
  val latestSafeVersion: String? = null,
  val message: String = "",
  val status: String = "",
) {
  /**
   * Copies every field one to one into the domain type, which has no defaults.
   */
  fun toVulnerablePackage(): VulnerablePackage =
    VulnerablePackage(pkg, vulnerabilities, nearestSafeVersion, latestSafeVersion, message, status)
}
