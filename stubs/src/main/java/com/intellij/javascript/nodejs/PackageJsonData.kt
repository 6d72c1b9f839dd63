// Stand-in for the host JavaScript plug-in: the parsed content of a package.json.
package com.intellij.javascript.nodejs

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.vfs.VirtualFile

class PackageJsonData(val allDependencyEntries: Map<String, PackageJsonDependencyEntry>) {
  class PackageJsonDependencyEntry(val name: String, val versionRange: String, val type: String)

  companion object {
    @JvmStatic
    fun getOrCreate(packageJson: VirtualFile): PackageJsonData {
      // Parses the file again on every call; the host caches parsed data per file.
      val root = runCatching { ObjectMapper().readTree(packageJson.contentsToByteArray()) }.getOrNull()
      val entries = linkedMapOf<String, PackageJsonDependencyEntry>()
      for (section in PackageJsonUtil.DEPENDENCY_SECTIONS) {
        root?.path(section)?.properties()?.forEach { (name, range) ->
          entries.putIfAbsent(name, PackageJsonDependencyEntry(name, range.asText(), section))
        }
      }
      return PackageJsonData(entries)
    }
  }
}
