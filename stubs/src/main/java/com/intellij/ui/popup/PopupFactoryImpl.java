// Stand-in for the host IDE platform: the popup factory implementation (Java, as in the host).
package com.intellij.ui.popup;

import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.util.Key;

public final class PopupFactoryImpl {
  /** Set on an editor to show popups at this position instead of the caret. */
  public static final Key<VisualPosition> ANCHOR_POPUP_POSITION = Key.create("popup.anchor.position");

  private PopupFactoryImpl() {}
}
