package com.intellij.packageChecker

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import java.nio.file.Files
import java.nio.file.Path

/** Writes the files (relative path to text) under the folder. */
fun writeFiles(dir: Path, files: Map<String, String>) =
  files.forEach { (path, text) -> dir.resolve(path).also { Files.createDirectories(it.parent) }.toFile().writeText(text) }

/** Writes the files and opens the folder as a project. */
fun openProject(dir: Path, files: Map<String, String>): Project {
  writeFiles(dir, files)
  return ProjectManager.getInstance().loadAndOpenProject(dir)
}

fun Project.file(path: String): VirtualFile = LocalFileSystem.getInstance().findFileByPath("$basePath/$path")!!

fun Project.psi(path: String): PsiFile = PsiManager.getInstance(this).findFile(file(path))!!

/** A virtual environment with the given installed packages (name to version), each with a source folder. */
fun venv(vararg packages: Pair<String, String>): Map<String, String> =
  mapOf(".venv/pyvenv.cfg" to "home = /usr/bin\n") + packages.flatMap { (name, version) ->
    val site = ".venv/lib/python3.11/site-packages"
    listOf("$site/$name-$version.dist-info/top_level.txt" to "$name\n", "$site/$name/__init__.py" to "")
  }
