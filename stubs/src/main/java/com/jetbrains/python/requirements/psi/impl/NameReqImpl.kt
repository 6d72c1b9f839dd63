// Stand-in for the host Python plug-in: a requirement line and its version clauses in requirements.txt PSI.
package com.jetbrains.python.requirements.psi.impl

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.python.requirements.RequirementsFile

/** A piece of a requirements file, from its offset in the file. */
abstract class RequirementsPsiElement(protected val file: RequirementsFile, val startOffset: Int, private val text: String) : PsiElement {
  override fun getProject(): Project = file.project
  override fun getText(): String = text
  override fun getContainingFile(): PsiFile = file

  override fun replace(newElement: PsiElement): PsiElement {
    file.replaceText(startOffset, startOffset + text.length, newElement.text)
    return newElement
  }
}

class NameReqImpl(file: RequirementsFile, startOffset: Int, text: String) : RequirementsPsiElement(file, startOffset, text) {
  val versionspec: VersionspecImpl?
    get() {
      val clauses = CLAUSE.findAll(text.substringBefore(';').substringBefore(" #")).map { m ->
        val version = m.groups[2]!!
        VersionOneImpl(file, startOffset + m.range.first, m.value, VersionStmtImpl(file, startOffset + version.range.first, version.value))
      }.toList()
      return if (clauses.isEmpty()) null else VersionspecImpl(clauses)
    }

  private companion object {
    val CLAUSE = Regex("""(===|==|!=|<=|>=|~=|<|>)\s*([^\s,;]+)""")
  }
}

class VersionspecImpl(val versionOneList: List<VersionOneImpl>)

class VersionOneImpl(file: RequirementsFile, startOffset: Int, text: String, val versionStmt: VersionStmtImpl) :
  RequirementsPsiElement(file, startOffset, text)

class VersionStmtImpl(file: RequirementsFile, startOffset: Int, text: String) : RequirementsPsiElement(file, startOffset, text)
