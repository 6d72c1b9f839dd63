// Stand-in for the host Python plug-in: version relations of a requirement.
package com.jetbrains.python.packaging.requirement

enum class PyRequirementRelation(val presentableText: String) {
  LT("<"), LTE("<="), GT(">"), GTE(">="), EQ("=="), NE("!="), COMPATIBLE("~="), STR_EQ("===");

  companion object {
    @JvmStatic
    fun fromPresentable(text: String): PyRequirementRelation = entries.first { it.presentableText == text }
  }
}

data class PyRequirementVersionSpec(val relation: PyRequirementRelation, val version: String)
