/*
 * Finds a module's composer.json, as a virtual file or a PSI file, inside read actions.
 */
package com.intellij.packageChecker.php

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiFile

internal object ComposerUtils {
  const val COMPOSER_REQUIRE_LITERAL = "require"
  const val COMPOSER_REQUIRE_DEV_LITERAL = "require-dev"
  const val COMPOSER_BUILD_FILE = "composer.json"

  /**
   * Returns null when the module directory cannot be guessed or is invalid, or when the child is
   * missing, invalid or a directory.
   */
  fun findComposerVirtualFile(module: Module): VirtualFile? = ReadAction.compute<VirtualFile?, Throwable> {
    ProjectUtil.guessModuleDir(module)?.takeIf { it.isValid }?.let { dir ->
      dir.findChild(COMPOSER_BUILD_FILE)?.takeIf { composer -> composer.isValid && !composer.isDirectory }
    }
  }

  /**
   * Builds on findComposerVirtualFile, so any null there also gives null here.
   */
  fun findComposerPsiFile(module: Module): PsiFile? = ReadAction.compute<PsiFile?, Throwable> {
    findComposerVirtualFile(module)?.let { composer ->
      val project = module.project
      composer.findPsiFile(project)
    }
  }
}
