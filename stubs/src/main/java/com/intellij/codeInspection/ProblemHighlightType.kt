// Stand-in for the host IDE platform: how an inspection problem is highlighted.
package com.intellij.codeInspection

enum class ProblemHighlightType { GENERIC_ERROR_OR_WARNING, WEAK_WARNING, WARNING, ERROR }
