/*
 * Package-private JPanel subclass with no members of its own.
 */
package com.intellij.ide.options.panel;

import javax.swing.JPanel;

class Row2 extends JPanel {
}
