/*
 * Each get calls the supplier again. Nothing is cached, so the supplier runs once for every call.
 */
package com.intellij.ide.remote;

import java.util.function.Supplier;

public class LazyHolder {
  private final Supplier<?> supplier;

  public LazyHolder(Supplier<?> supplier) {
    this.supplier = supplier;
  }

  public Object get() {
    return supplier.get();
  }
}
