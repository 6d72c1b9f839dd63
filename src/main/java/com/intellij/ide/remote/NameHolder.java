/*
 * Wraps one name string in a final field.
 */
package com.intellij.ide.remote;

public class NameHolder {
  private final String name;

  public NameHolder(String name) {
    this.name = name;
  }
}
