/*
 * Holds one string, set at construction and never changed.
 */
package com.intellij.ide.remote;

public class StringWrapper {
  private final String value;

  public StringWrapper(String value) {
    this.value = value;
  }
}
