/*
 * Adapts a raw Consumer to AppReadyCallback: run passes the Application straight to the consumer.
 * The Runnable is kept in a final field that run does not touch.
 */
package com.intellij.ide.inproduct;

import com.intellij.openapi.application.Application;
import java.util.function.Consumer;

public class ConsumerReadyCallback implements AppReadyCallback {
  private final Consumer consumer;
  private final Runnable onDisposed;

  public ConsumerReadyCallback(Consumer consumer, Runnable onDisposed) {
    this.consumer = consumer;
    this.onDisposed = onDisposed;
  }

  @Override
  public void run(Application application) {
    consumer.accept(application);
  }
}
