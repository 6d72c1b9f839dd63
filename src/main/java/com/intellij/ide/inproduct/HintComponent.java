/*
 * Swing component built around a HintText, which is kept in a final field.
 */
package com.intellij.ide.inproduct;

import com.intellij.ide.inproduct.options.model.HintText;
import javax.swing.JComponent;

public class HintComponent extends JComponent {
  private final HintText hint;

  public HintComponent(long key, HintText hint) {
    this.hint = hint;
  }
}
