// Stand-in for the host IDE platform: a consumer callback (Java, as in the host).
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> {
  void consume(T t);
}
