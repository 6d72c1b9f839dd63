/*
 * Keeps one value of any type, set at construction and never changed.
 */
package com.intellij.ide.remote;

public class ResultHolder {
  private final Object value;

  public ResultHolder(long key, Object value) {
    this.value = value;
  }
}
