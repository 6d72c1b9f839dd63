// Stand-in for the host IDE platform: a function callback (Java, as in the host).
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> {
  Result fun(Param param);
}
