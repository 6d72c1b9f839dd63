// Stand-in for the host Python plug-in: pipenv SDKs and running the pipenv executable.
package com.jetbrains.python.sdk.pipenv

import com.jetbrains.python.sdk.PythonSdkAdditionalData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Path

class PyPipEnvSdkAdditionalData(associatedModulePath: String?) : PythonSdkAdditionalData(associatedModulePath)

/** Runs pipenv (the `pipenv.path` system property, else `pipenv` on PATH) in the folder; its output, or the failure. */
suspend fun runPipEnv(projectPath: Path?, vararg args: String): Result<String> = withContext(Dispatchers.IO) {
  runCatching {
    val process = ProcessBuilder(listOf(System.getProperty("pipenv.path") ?: "pipenv") + args)
      .directory(projectPath?.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start()
    val output = process.inputStream.bufferedReader().readText()
    val exitCode = process.waitFor()
    if (exitCode != 0) throw IllegalStateException("pipenv ${args.joinToString(" ")} exited with $exitCode")
    output
  }
}
