// Stand-in for the host IDE platform: a PSI file.
package com.intellij.psi;

public interface PsiFile extends PsiFileSystemItem {
  PsiDirectory getContainingDirectory();

  @Override
  default boolean isDirectory() { return false; }

  @Override
  default PsiFile getContainingFile() { return this; }
}
