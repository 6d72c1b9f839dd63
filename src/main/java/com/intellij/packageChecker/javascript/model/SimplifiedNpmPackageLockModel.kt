package com.intellij.packageChecker.javascript.model

/** The `packages` map of a lockfile v2/v3, keyed by install path ("node_modules/a/node_modules/b"). */
data class SimplifiedNpmPackageLockModel(val packages: Map<String, SimplifiedPackageInfoLockModel?>? = null) {
  data class SimplifiedPackageInfoLockModel(
    val version: String? = null,
    val dependencies: Map<String, String>? = null,
    val optionalDependencies: Map<String, String>? = null,
  )
}
