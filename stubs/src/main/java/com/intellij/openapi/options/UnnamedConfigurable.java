// Stand-in for the host IDE platform: a settings page without a name (Java, as in the host).
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface UnnamedConfigurable {
  JComponent createComponent();
  boolean isModified();
  void apply() throws ConfigurationException;
  default void reset() {}
  default void disposeUIResources() {}
}
