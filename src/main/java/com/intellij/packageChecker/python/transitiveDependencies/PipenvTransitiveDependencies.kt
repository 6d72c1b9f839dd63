/*
 * Builds a package graph for modules whose SDK is pipenv-based by running pipenv's graph command
 * with JSON output. The output is parsed into two-level Dependency trees of pypi packages. Any
 * other SDK, or no SDK, yields an empty list.
 */
package com.intellij.packageChecker.python.transitiveDependencies

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.python.utils.SdkUtils
import com.jetbrains.python.packaging.pipenv.PyPipEnvPackageManager
import com.jetbrains.python.sdk.associatedModulePath
import com.jetbrains.python.sdk.pipenv.PyPipEnvSdkAdditionalData
import com.jetbrains.python.sdk.pipenv.runPipEnv
import java.nio.file.Path
import org.jetbrains.annotations.TestOnly
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType

object PipenvTransitiveDependencies : PythonTransitiveDependencies() {

  private val logger = Logger.getInstance(PipenvTransitiveDependencies::class.java)

  override fun obtainGraph(module: Module): List<Dependency> {
    val sdk = SdkUtils.getSdk(module)
    if (sdk == null || sdk.sdkAdditionalData !is PyPipEnvSdkAdditionalData) return emptyList()

    // Blocks the calling thread until the command completes, while still honouring cancellation;
    // the working path is null when the SDK has no associated module path.
    val output = runBlockingCancellable { 
      val associatedModulePath = sdk.associatedModulePath
      val path = if (associatedModulePath != null) Path.of(associatedModulePath) else null
      runPipEnv(path, "graph", "--json")
    }.getOrElse {
        logger.warn(it.message)
        ""
    }

    return convertCommandOutputToPackagesWithDeps(output)
  }

  /**
   * Each parsed top-level entry becomes a Dependency whose children are its direct dependencies,
   * each with an empty child set, so only two levels are kept.
   */
  private fun convertCommandOutputToPackagesWithDeps(input: String): List<Dependency> {
    return PyPipEnvPackageManager.parsePipEnvGraph(input).map {
      Dependency(
        Package(PackageType.pypi, null, it.pkg.packageName, it.pkg.installedVersion),
        it.dependencies.map {
          Dependency(
            Package(PackageType.pypi, null, it.packageName, it.installedVersion),
            emptySet(),
          )
        }.toSet()
      )
    }
  }

  @TestOnly
  fun getGraphForTests(input: String): List<Dependency> { 
    return convertCommandOutputToPackagesWithDeps(input)
  }
}
