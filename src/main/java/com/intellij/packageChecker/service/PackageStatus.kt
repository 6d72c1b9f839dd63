package com.intellij.packageChecker.service

import com.intellij.openapi.util.NlsSafe
import com.intellij.packageChecker.PackageCheckerBundle
import com.intellij.packageChecker.model.RemoteConfigService
import com.intellij.packageChecker.toolwindow.preview.PackageHtmlRenderer
import org.jetbrains.security.VulnerablePackage

@NlsSafe
internal fun VulnerablePackage.generateInspectionMessage(property: String, safeVersion: String? = null, moduleName: String? = null, tree: String? = null): String {
  // The caller supplies the bundle key, so the template sets the wording. The details argument
  // joins whichever of safe version, module name and dependency tree are non-null, in that order,
  // and always ends with the vulnerability list.
  return PackageCheckerBundle.message(property,
      pkg.humanReadableCoordinates,
      buildString {
        if (safeVersion != null) {
          append(PackageCheckerBundle.message("inspection.template.safe.version", safeVersion))
        }
        if (moduleName != null) {
          append(PackageCheckerBundle.message("inspection.template.module.name", moduleName))
        }
        if (tree != null) {
          append(PackageCheckerBundle.message("inspection.template.tree", tree))
        }
        append(PackageHtmlRenderer.getVulnerabilityList(vulnerabilities))
      },
      RemoteConfigService.getInstance().copyrightOrEmpty)
}

@NlsSafe
internal fun MaliciousPackage.generateInspectionMessage(): String {
  val vulnerabilityList = PackageHtmlRenderer.getVulnerabilityList(vulnerablePackage.vulnerabilities)
  return PackageCheckerBundle.message("malicious.inspection.template",
      vulnerablePackage.pkg.humanReadableCoordinates,
      vulnerabilityList,
      RemoteConfigService.getInstance().copyrightOrEmpty)
}
