// Stand-in for the host Python plug-in: call expressions in Python PSI.
package com.jetbrains.python.psi

import com.intellij.psi.PsiElement

interface PyExpression : PsiElement {
  val name: String?
}

interface PyCallExpression : PyExpression {
  val callee: PyExpression?
  fun getKeywordArgument(keyword: String): PyExpression?
}
