/*
 * A CacheException that carries only a message, passed to the superclass.
 */
package com.intellij.ide.remote;

public class UnsupportedOperation extends CacheException {
  public UnsupportedOperation(String message) {
    super(message);
  }
}
