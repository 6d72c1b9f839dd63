/*
 * A Settings type that can perform one action, which takes no arguments and returns nothing.
 */
package com.intellij.ide.inproduct.options.model;

public interface SettingsModel extends Settings {
  void performAction();
}
