// Stand-in for the host IDE platform: a builder of chooser popups (Java, as in the host).
package com.intellij.openapi.ui.popup;

public interface IPopupChooserBuilder<T> {
  JBPopup createPopup();
}
