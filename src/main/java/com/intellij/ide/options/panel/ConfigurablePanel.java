/*
 * Package-private generic panel over a model of type T and a title. Subclasses build its content
 * panel.
 */
package com.intellij.ide.options.panel;

import javax.swing.JPanel;

abstract class ConfigurablePanel<T> extends JPanel {
  protected final T model;
  private final String title;

  ConfigurablePanel(T model, long key, String title) {
    this.model = model;
    this.title = title;
  }

  abstract JPanel createContentPanel(long key);
}
