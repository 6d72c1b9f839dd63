/*
 * Defines the result of a vulnerability lookup for one package. Also defines the repository
 * contract, which fetches such results for a batch of packages and reports a false positive for a
 * package and vulnerability.
 */
package org.jetbrains.security

import org.jetbrains.security.package_.Package
import org.jetbrains.security.problems.vulnerabilities.Vulnerability

data class ClientData(val anonymousToken: String)

data class VulnerablePackage(
  val pkg: Package,
  val vulnerabilities: List<Vulnerability>,
  val nearestSafeVersion: String?,
  val latestSafeVersion: String?,
  val message: String,
  val status: String,
)

interface VulnerabilitiesRepository {
  suspend fun getVulnerabilities(pkgs: Iterable<Package>): List<VulnerablePackage>
  suspend fun reportFalsePositive(pkg: Package, vulnerability: Vulnerability)
}
