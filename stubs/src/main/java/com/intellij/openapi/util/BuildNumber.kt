// Stand-in for the host IDE platform: a build number such as "XX-251.1234.5".
package com.intellij.openapi.util

class BuildNumber(private val productCode: String, private vararg val components: Int) {
  fun getProductCode(): String = productCode
  fun asStringWithoutProductCodeAndSnapshot(): String = components.joinToString(".")
  override fun toString(): String = if (productCode.isEmpty()) asStringWithoutProductCodeAndSnapshot() else "$productCode-${asStringWithoutProductCodeAndSnapshot()}"

  companion object {
    @JvmStatic
    fun fromString(text: String): BuildNumber {
      val code = text.substringBefore('-', "")
      // SNAPSHOT parts are dropped here, while the platform keeps them as a snapshot component.
      val numbers = text.substringAfter('-').split('.').filter { it != "SNAPSHOT" }.map { it.toInt() }
      return BuildNumber(code, *numbers.toIntArray())
    }
  }
}
