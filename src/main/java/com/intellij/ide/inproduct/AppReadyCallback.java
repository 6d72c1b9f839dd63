/*
 * Callback with one method, run, which receives the Application.
 */
package com.intellij.ide.inproduct;

import com.intellij.openapi.application.Application;

public interface AppReadyCallback {
  void run(Application application);
}
