/*
 * Wraps one string in a final field.
 */
package com.intellij.ide.remote;

public class EncodedString {
  private final String value;

  public EncodedString(String value) {
    this.value = value;
  }
}
