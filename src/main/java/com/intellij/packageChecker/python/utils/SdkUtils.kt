/*
 * Finds the Python SDK of a module through PythonSdkUtil, or null if it has none.
 */
package com.intellij.packageChecker.python.utils

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.sdk.PythonSdkUtil

object SdkUtils {
  fun getSdk(module: Module): Sdk? = PythonSdkUtil.findPythonSdk(module)
}
