// Stand-in for the host IDE platform: the text of a file being edited (Java, as in the host).
package com.intellij.openapi.editor;

public interface Document {
  CharSequence getText();
  long getModificationStamp();
}
