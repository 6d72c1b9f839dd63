// Stand-in for the host IDE platform: a settings page that shows a marker text (Java, as in the host).
package com.intellij.openapi.options.newEditor;

public interface ConfigurableMarkerProvider {
  String getMarkerText();

  void setMarkerText(String text);
}
