/*
 * Final package-private class with one static method, token, returning a String.
 */
package com.intellij.ide.options.panel;

final class FlowGuard {
  static String token() {
    return null;
  }
}
