// Stand-in for the host Python plug-in: the JSON of `pipenv graph --json`.
package com.jetbrains.python.packaging.pipenv

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

class PyPipEnvPackageManager {
  @JsonIgnoreProperties(ignoreUnknown = true)
  data class PipEnvPackage(
    @JsonProperty("package_name") val packageName: String,
    @JsonProperty("installed_version") val installedVersion: String,
    @JsonProperty("required_version") val requiredVersion: String? = null,
  )

  @JsonIgnoreProperties(ignoreUnknown = true)
  data class PipEnvGraphEntry(@JsonProperty("package") val pkg: PipEnvPackage, val dependencies: List<PipEnvPackage> = emptyList())

  companion object {
    /** Blank output (pipenv gave nothing) is an empty graph. */
    @JvmStatic
    fun parsePipEnvGraph(input: String): List<PipEnvGraphEntry> =
      if (input.isBlank()) emptyList() else jacksonObjectMapper().readValue(input)
  }
}
