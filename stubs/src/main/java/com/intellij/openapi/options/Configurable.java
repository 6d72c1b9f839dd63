// Stand-in for the host IDE platform: a settings page (Java, as in the host).
package com.intellij.openapi.options;

import java.awt.Component;

public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();

  /** A page with a header part. */
  interface TopComponentProvider {
    default boolean isAvailable() { return true; }

    Component getCenterComponent(TopComponentController controller);
  }

  interface TopComponentController {
    void setLeftComponent(Component component);
    void showProgress(boolean start);

    default void showProject(boolean hasProject) {}
  }

  /** A page that is project-level for some projects only. */
  interface VariableProjectAppLevel {
    boolean isProjectLevel();
  }

  /** A page that does its own scrolling. */
  interface NoScroll {}

  /** A page that draws its own margins. */
  interface NoMargin {}
}
