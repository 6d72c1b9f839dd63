/*
 * Queries a vulnerabilities server for the status of packages and sends false-positive reports to
 * it. getVulnerabilities hands the inherited getStatusForPackages three things: a body handler
 * that parses each response into DTOs, a mapper to VulnerablePackage, and a fallback for each
 * package left unchecked. reportFalsePositive posts a JSON report to dbBaseUrl plus
 * falsePositiveUrl and only logs failures.
 */
package com.intellij.packageChecker.model

import com.fasterxml.jackson.core.type.TypeReference
import com.intellij.packageChecker.util.GzipUtils
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.HttpTimeoutException
import java.time.Duration
import org.jetbrains.security.ClientData
import org.jetbrains.security.VulnerabilitiesRepository
import org.jetbrains.security.VulnerablePackage
import org.jetbrains.security.dto.FalsePositiveReport
import org.jetbrains.security.dto.VulnerablePackageDto
import org.jetbrains.security.package_.Package
import org.jetbrains.security.problems.vulnerabilities.Vulnerability

class VulnerabilitiesRepositoryServer(
    private val clientData: ClientData,
    private val dbBaseUrl: ResourceUrl,
    packagesUrlString: String,
    private val falsePositiveUrl: String = "/report",
    attemptsToCheck: Int = 3,
    requestTimeout: Duration = Duration.ofMinutes(5)
) : GeneralRepositoryServer(clientData, packagesUrlString, dbBaseUrl, attemptsToCheck, requestTimeout), VulnerabilitiesRepository {

    override suspend fun getVulnerabilities(pkgs: Iterable<Package>): List<VulnerablePackage> {
        val bodyHandler = HttpResponse.BodyHandler {
            // The byte array is passed through GzipUtils.decompressFromGzipOrGetString and parsed
            // as a JSON list of VulnerablePackageDto before reaching getStatusForPackages.
            HttpResponse.BodySubscribers.mapping(
                HttpResponse.BodySubscribers.ofByteArray()
            ) { decompressAndParse(it) }
        }
        // Packages that could not be checked are reported with the "UNCHECKED" status
        return getStatusForPackages(pkgs, bodyHandler, VulnerablePackageDto::toVulnerablePackage) {
            unchecked(it)
        }
    }

    override suspend fun reportFalsePositive(pkg: Package, vulnerability: Vulnerability) {
        // The report pairs the vulnerability's CVE with the package search key and carries the
        // client's anonymous token rather than other client data.
        val falsePositiveReport = FalsePositiveReport(vulnerability.cve, pkg.searchKey, clientData.anonymousToken)

        try {
            val falsePositiveReportJson = objectMapper.writeValueAsString(falsePositiveReport)
            val response = httpClient.post(
                "${dbBaseUrl.url}${falsePositiveUrl}",
                HttpRequest.BodyPublishers.ofString(falsePositiveReportJson),
                HttpResponse.BodyHandlers.ofString()
            )
            // A non-success status is only logged, so the caller gets no signal that the report
            // was rejected.
            if (!isSuccess(response.statusCode())) {
                logger.warn("Error during reporting FP, errorCode: ${response.statusCode()}")
            }
        } catch (e: HttpTimeoutException) {
            logger.warn("Error during reporting FP, timeout reached")
        }
    }

    private fun decompressAndParse(bytes: ByteArray): List<VulnerablePackageDto> =
        objectMapper.readValue(
            GzipUtils.decompressFromGzipOrGetString(bytes),
            object : TypeReference<List<VulnerablePackageDto>>() {}
        )

    /**
     * The fallback carries an empty vulnerability list, so an unchecked package shows no findings.
     */
    private fun unchecked(pkg: Package): VulnerablePackage =
        VulnerablePackage(pkg, emptyList(), null, null, "Failed to check", "UNCHECKED")
}
