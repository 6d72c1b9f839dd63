/*
 * Generic holder of a Jn status and a value of type T, both fixed at construction.
 */
package com.intellij.ide.h.H;

public class JN<T> {
  private final Jn status;
  private final T value;

  public JN(long key, Jn status, T value) {
    this.status = status;
    this.value = value;
  }
}
