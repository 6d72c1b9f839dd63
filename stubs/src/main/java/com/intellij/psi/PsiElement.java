// Stand-in for the host IDE platform: a PSI element.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  Project getProject();

  String getText();

  /**
   * Defaults here; the platform interface leaves children, parent, containing file and validity
   * abstract.
   */
  default PsiElement[] getChildren() { return EMPTY_ARRAY; }

  default PsiElement getParent() { return null; }

  default PsiFile getContainingFile() { return null; }

  default boolean isValid() { return true; }

  default void delete() {
    throw new UnsupportedOperationException("delete is not supported by " + getClass().getName());
  }
  default PsiElement replace(PsiElement newElement) {
    throw new UnsupportedOperationException("replace is not supported by " + getClass().getName());
  }
}
