// Stand-in for the host IDE platform: a popup (Java, as in the host).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import java.awt.Component;
import javax.swing.JComponent;

public interface JBPopup extends Disposable {
  JComponent getContent();
  void show(@org.jetbrains.annotations.NotNull Component owner);
  void cancel();
  boolean isVisible();
  boolean isDisposed();
}
