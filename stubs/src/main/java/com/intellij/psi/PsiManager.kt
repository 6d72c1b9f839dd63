// Stand-in for the host IDE platform: the PSI manager, file-based PSI and PSI made from text.
package com.intellij.psi

import com.intellij.json.psi.JsonFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.readText
import com.jetbrains.python.requirements.RequirementsFile
import org.toml.lang.psi.TomlFile

class PsiManager(private val project: Project) {
  /** Picks the PSI kind by file name, as the registered file types would. */
  fun findFile(file: VirtualFile): PsiFile? {
    if (!file.isValid || file.isDirectory) return null
    val name = file.name
    return when {
      name.endsWith(".json") -> JsonFile(project, file)
      name.endsWith(".toml") || name == "Pipfile" -> TomlFile(project, file)
      name.endsWith(".txt") && name.startsWith("requirements") -> RequirementsFile(project, file)
      else -> PsiFileImpl(project, file)
    }
  }

  fun findDirectory(file: VirtualFile): PsiDirectory? = if (file.isValid && file.isDirectory) PsiDirectoryImpl(project, file) else null

  companion object {
    /**
     * Each call makes a new manager here, where the platform hands out the project's one service.
     */
    @JvmStatic
    fun getInstance(project: Project): PsiManager = PsiManager(project)
  }
}

/** A file's PSI; the text is the file's current content. */
open class PsiFileImpl(private val project: Project, private val file: VirtualFile) : PsiFile {
  override fun getProject(): Project = project
  override fun getName(): String = file.name
  override fun getVirtualFile(): VirtualFile = file
  override fun getText(): String = file.readText()
  override fun getContainingDirectory(): PsiDirectory? = file.parent?.let { PsiManager.getInstance(project).findDirectory(it) }
  override fun isValid(): Boolean = file.isValid
  override fun equals(other: Any?) = other is PsiFileImpl && other.javaClass == javaClass && other.file == file
  override fun hashCode() = file.hashCode()
  override fun toString() = "${javaClass.simpleName}:${file.name}"

  /** Replaces the text between the offsets and saves the file. */
  fun replaceText(start: Int, end: Int, replacement: String) {
    file.setBinaryContent(getText().replaceRange(start, end, replacement).toByteArray(file.charset))
  }
}

class PsiDirectoryImpl(private val project: Project, private val file: VirtualFile) : PsiDirectory {
  override fun getProject(): Project = project
  override fun getName(): String = file.name
  override fun getVirtualFile(): VirtualFile = file
  override fun getText(): String = ""
  override fun findFile(name: String): PsiFile? = file.findChild(name)?.let { PsiManager.getInstance(project).findFile(it) }
  override fun getChildren(): Array<PsiElement> =
    file.children.mapNotNull { PsiManager.getInstance(project).run { findFile(it) ?: findDirectory(it) } }.toTypedArray()
  override fun equals(other: Any?) = other is PsiDirectoryImpl && other.file == file
  override fun hashCode() = file.hashCode()
}

/** PSI made from text alone, with no file behind it. */
class LightPsiElement(private val project: Project, private val text: String) : PsiElement {
  override fun getProject(): Project = project
  override fun getText(): String = text
}

class PsiFileFactory(private val project: Project) {
  /**
   * The name is ignored and no file is built here, unlike the platform, which parses the text by
   * the name's file type into a PsiFile.
   */
  fun createFileFromText(name: String, text: String): PsiElement = LightPsiElement(project, text)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiFileFactory = PsiFileFactory(project)
  }
}
