/*
 * Application lifecycle listener that runs the given Runnable when appStarted is called.
 */
package com.intellij.ide.inproduct;

import com.intellij.ide.AppLifecycleListener;

public class RunnableAppListener implements AppLifecycleListener {
  private final Runnable runnable;

  public RunnableAppListener(Runnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void appStarted() {
    runnable.run();
  }
}
