// Stand-in for the host IDE platform: a comment in a PSI tree.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
}
