/*
 * Checked exception with an optional message, serving as the base of the remote package's record
 * exceptions.
 */
package com.intellij.ide.remote;

public class CacheException extends Exception {
  public CacheException() {
  }

  public CacheException(String message) {
    super(message);
  }
}
