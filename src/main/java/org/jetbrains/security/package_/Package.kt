/*
 * Identifies a package by ecosystem, optional group, name and version. Two derived strings are
 * excluded from JSON.
 */
package org.jetbrains.security.package_

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

enum class PackageType { npm, pypi, composer }

@JsonIgnoreProperties(ignoreUnknown = true)
data class Package(val type: PackageType, val group: String? = null, val name: String, val version: String) {
  @get:JsonIgnore
  val humanReadableCoordinates: String get() = listOfNotNull(group, name, version).joinToString(":")

  /**
   * Prefixes the type name, for example "npm:react:18.2.0".
   */
  @get:JsonIgnore
  val searchKey: String get() = "${type.name}:$humanReadableCoordinates"
}
