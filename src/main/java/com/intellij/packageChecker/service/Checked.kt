/*
 * Pairs a checked package with its check time and offers a per-project disposable, the project
 * service returned by getInstance, whose own dispose does nothing.
 */
package com.intellij.packageChecker.service

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import org.jetbrains.security.VulnerablePackage
import org.jetbrains.security.package_.Package
import java.util.Date

/** The result of checking one package. */
open class Checked(open val pkg: Package, open val checkTime: Date)

/**
 * The package comes from vulnerablePackage.pkg, and checkTime defaults to the construction time.
 * Equality compares only vulnerablePackage and checkTime.
 */
data class MaliciousPackage(val vulnerablePackage: VulnerablePackage, override val checkTime: Date = Date()) :
  Checked(vulnerablePackage.pkg, checkTime)

/** Parent of the package checker's project-level disposables. */
@Service(Service.Level.PROJECT)
class PackageCheckerDisposable : Disposable {
  override fun dispose() {}

  companion object {
    fun getInstance(project: Project): Disposable = project.service<PackageCheckerDisposable>()
  }
}
