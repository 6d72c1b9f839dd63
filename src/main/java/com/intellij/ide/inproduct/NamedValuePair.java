/*
 * Immutable pair of a name string and a value string.
 */
package com.intellij.ide.inproduct;

public class NamedValuePair {
  private final String name;
  private final String value;

  public NamedValuePair(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
