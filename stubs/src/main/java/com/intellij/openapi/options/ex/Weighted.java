// Stand-in for the host IDE platform: an ordering weight (Java, as in the host).
package com.intellij.openapi.options.ex;

public interface Weighted {
  int getWeight();
}
