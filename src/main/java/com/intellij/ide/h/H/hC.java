/*
 * Final package-private class whose static h is declared to return an array of p.
 */
package com.intellij.ide.h.H;

import com.intellij.ide.h.p;

final class hC {
  static p[] h() {
    return null;
  }
}
