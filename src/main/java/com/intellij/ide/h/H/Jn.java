/*
 * J_5 returns a new Jn on each call. The class holds no state.
 */
package com.intellij.ide.h.H;

public class Jn {
  public static Jn J_5() {
    return new Jn();
  }
}
