// Stand-in for the host IDE platform: a text editor (Java, as in the host).
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

public interface Editor extends UserDataHolder {
  Project getProject();
  VirtualFile getVirtualFile();
  default javax.swing.JComponent getContentComponent() { return null; }
  /** Without folded regions, a visual position is the logical one. */
  default LogicalPosition visualToLogicalPosition(VisualPosition position) {
    return new LogicalPosition(position.line, position.column, position.leansRight);
  }
}
