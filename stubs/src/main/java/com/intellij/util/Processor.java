// Stand-in for the host IDE platform: a processor callback that may stop the processing (Java, as in the host).
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
