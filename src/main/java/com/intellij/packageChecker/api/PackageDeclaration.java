package com.intellij.packageChecker.api;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.security.package_.Package;

/** A package as a build file declares it, with the declaring element and its range in that element. */
public final class PackageDeclaration {
  private final Package pkg;
  private final PsiElement psiElement;
  private final TextRange range;

  public PackageDeclaration(Package pkg, PsiElement psiElement, TextRange range) {
    this.pkg = pkg;
    this.psiElement = psiElement;
    this.range = range;
  }

  public Package getPkg() { return pkg; }

  public PsiElement getPsiElement() { return psiElement; }

  public TextRange getRange() { return range; }
}
