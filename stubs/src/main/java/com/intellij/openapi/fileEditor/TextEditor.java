// Stand-in for the host IDE platform: a file editor showing text (Java, as in the host).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;

public interface TextEditor extends FileEditor {
  Editor getEditor();
}
