/*
 * Package-private U that wraps another U passed to its constructor.
 */
package com.intellij.ide.h.H;

import com.intellij.ide.inproduct.U;

class J8 implements U {
  private final U info;

  J8(byte keyTag, int keyMid, U info, int keyLow) {
    this.info = info;
  }
}
