// Stand-in for the host IDE platform: an editor shown for a file (Java, as in the host, so Kotlin code overrides its getters as functions).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import java.beans.PropertyChangeListener;
import javax.swing.JComponent;

public interface FileEditor extends UserDataHolder, Disposable {
  JComponent getComponent();
  JComponent getPreferredFocusedComponent();
  String getName();
  FileEditorState getState(FileEditorStateLevel level);
  void setState(FileEditorState state);
  boolean isModified();
  boolean isValid();
  void addPropertyChangeListener(PropertyChangeListener listener);
  void removePropertyChangeListener(PropertyChangeListener listener);
  default VirtualFile getFile() { return null; }
}
