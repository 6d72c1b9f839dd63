// Stand-in for the host Python plug-in: an installed package and the package-change listener.
package com.jetbrains.python.packaging.common

import com.intellij.openapi.projectRoots.Sdk

data class PythonPackage(val name: String, val version: String)

interface PythonPackageManagementListener {
  fun packagesChanged(sdk: Sdk)
}
