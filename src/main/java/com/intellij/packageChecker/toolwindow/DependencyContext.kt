package com.intellij.packageChecker.toolwindow

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.packageChecker.model.Dependency
import com.intellij.psi.PsiElement

/** Where a dependency was declared; findPsiElement resolves the declaring element on demand. */
class DependencyContext(
  val project: Project,
  val module: Module,
  val buildFile: VirtualFile,
  val graph: Set<Dependency>? = null,
  val findPsiElement: (Project, Module, VirtualFile) -> PsiElement?,
)
