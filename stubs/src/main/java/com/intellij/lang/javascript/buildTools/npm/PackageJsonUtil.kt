// Stand-in for the host JavaScript plug-in: package.json helpers.
package com.intellij.lang.javascript.buildTools.npm

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

object PackageJsonUtil {
  const val FILE_NAME = "package.json"
  val DEPENDENCY_SECTIONS = listOf("dependencies", "devDependencies", "peerDependencies", "optionalDependencies")

  @JvmStatic
  fun isPackageJsonFile(element: PsiElement?): Boolean = element is JsonFile && element.name == FILE_NAME

  @JvmStatic
  fun asPackageJsonFile(element: PsiElement?): JsonFile? = if (isPackageJsonFile(element)) element as JsonFile else null

  /** The properties of every dependency section, in section order. */
  @JvmStatic
  fun getAllDependencies(packageJson: JsonFile): List<JsonProperty> {
    val root = packageJson.topLevelValue as? JsonObject ?: return emptyList()
    return DEPENDENCY_SECTIONS.flatMap { (root.findProperty(it)?.value as? JsonObject)?.propertyList.orEmpty() }
  }

  @JvmStatic
  fun findChildPackageJsonFile(dir: VirtualFile?): VirtualFile? = dir?.findChild(FILE_NAME)?.takeIf { it.isValid && !it.isDirectory }
}
