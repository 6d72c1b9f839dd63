// Stand-in for the host IDE platform: a group of settings pages (Java, as in the host).
package com.intellij.openapi.options;

public interface ConfigurableGroup {
  String getDisplayName();
  Configurable[] getConfigurables();
}
