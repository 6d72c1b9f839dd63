// Stand-in for the host IDE platform: a PSI directory.
package com.intellij.psi;

public interface PsiDirectory extends PsiFileSystemItem {
  PsiFile findFile(String name);

  @Override
  default boolean isDirectory() { return true; }
}
