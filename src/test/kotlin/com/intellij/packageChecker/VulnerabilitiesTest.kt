/*
 * Tests the vulnerability repository client against a loopback server fed from a JSON file, and
 * against a port where nothing listens. withServer starts the server, points the server URL
 * registry key at it, runs the suspend action, then resets the key before the server is closed.
 * repository() is called inside each action, so the client is built only after the key has been
 * set. The first test checks gzip and plain responses alike and the false-positive report path;
 * the second checks that an unreachable server leaves every package unchecked.
 */
package com.intellij.packageChecker

import com.intellij.openapi.util.registry.Registry
import com.intellij.packageChecker.model.ResourceUrl
import com.intellij.packageChecker.model.VulnerabilitiesRepositoryServer
import kotlinx.coroutines.runBlocking
import org.jetbrains.security.ClientData
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType
import org.jetbrains.security.problems.vulnerabilities.Vulnerability
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import vulnerabilityserver.LoopbackVulnerabilityServer
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Path
import java.time.Duration

class VulnerabilitiesTest {
  private val data = Path.of("stubs/src/main/java/vulnerabilityserver/vulnerabilities.json")
  private val lodash = Package(PackageType.npm, null, "lodash", "4.17.20")
  private val safe = Package(PackageType.npm, null, "lodash", "4.17.21")

  /**
   * A fresh client on every call, with two attempts and a five-second timeout per request, aimed
   * at the "/api/packages" path.
   */
  private fun repository(): VulnerabilitiesRepositoryServer =
    VulnerabilitiesRepositoryServer(ClientData("token"), ResourceUrl(RegistryKeys.vulnerabilitiesServerUrl), "/api/packages",
                                    attemptsToCheck = 2, requestTimeout = Duration.ofSeconds(5))

  private fun <T> withServer(gzip: Boolean, action: suspend (LoopbackVulnerabilityServer) -> T): T =
    LoopbackVulnerabilityServer(data, gzip).use { server ->
      Registry.get("packageChecker.vulnerabilities.server.url").setValue(server.url)
      // The reset sits in finally, so a failing action still restores the key, and later tests are
      // not left pointing at this server once it has closed.
      try { runBlocking { action(server) } } finally { Registry.get("packageChecker.vulnerabilities.server.url").resetToDefault() }
    }

  @Test
  fun `server answers gzip or plain, and false positives are reported`() {
    // Both response encodings must give the same result, so every assertion below runs twice.
    for (gzip in listOf(true, false)) {
      val found = withServer(gzip) { repository().getVulnerabilities(listOf(lodash, safe)) }
      // Only lodash 4.17.20 is reported; 4.17.21 is absent from the found list, not present with
      // an empty list.
      assertEquals(listOf(lodash), found.map { it.pkg })
      assertEquals(listOf(Vulnerability("CVE-2021-23337", 7.2)), found.single().vulnerabilities)
      // The nearest safe version the server reports is exactly the version held by `safe`.
      assertEquals("4.17.21", found.single().nearestSafeVersion)
    }
    // The report is sent while the server is still running, and its recorded reports are returned
    // from the action before the server is closed.
    val reports = withServer(true) { server -> repository().reportFalsePositive(lodash, Vulnerability("CVE-2021-23337", 7.2)); server.falsePositiveReports }
    assertEquals("CVE-2021-23337", reports.single()["cve"].asText())
    // The report identifies the package by its searchKey, not by name and version.
    assertEquals(lodash.searchKey, reports.single()["searchKey"].asText())
  }

  @Test
  fun `packages the server cannot answer for come back unchecked`() {
    // Binds an ephemeral loopback port, keeps its number and closes the socket at once, so the
    // port has no listener when the client connects.
    val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    Registry.get("packageChecker.vulnerabilities.server.url").setValue("http://127.0.0.1:$closedPort")
    try {
      val result = runBlocking { repository().getVulnerabilities(listOf(lodash, safe)) }
      assertEquals(listOf(lodash, safe), result.map { it.pkg })
      // Both packages still come back, in input order, and every one of them has status UNCHECKED.
      assertEquals(setOf("UNCHECKED"), result.map { it.status }.toSet())
    }
    finally {
      Registry.get("packageChecker.vulnerabilities.server.url").resetToDefault()
    }
  }
}
