// Stand-in for the host IDE platform: a settings page with an id (Java, as in the host).
package com.intellij.openapi.options;

public interface SearchableConfigurable extends Configurable {
  String getId();
}
