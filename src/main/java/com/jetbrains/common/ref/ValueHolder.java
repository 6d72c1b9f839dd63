/*
 * Wraps a single value in a volatile field assigned by the constructor.
 */
package com.jetbrains.common.ref;

public class ValueHolder<T> {
  private volatile T value;

  public ValueHolder(T value, long key) {
    this.value = value;
  }
}
