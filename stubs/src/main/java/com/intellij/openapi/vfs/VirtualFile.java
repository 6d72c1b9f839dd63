// Stand-in for the host IDE platform: a virtual file (Java, as in the host, so Kotlin code both reads its getters as properties and overrides them as functions).
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public abstract class VirtualFile extends UserDataHolderBase {
  public abstract String getName();
  public abstract String getPath();
  public abstract boolean isDirectory();
  public abstract VirtualFile getParent();
  public abstract boolean isValid();
  public abstract boolean isWritable();
  public abstract byte[] contentsToByteArray() throws IOException;
  public abstract long getLength();
  public abstract VirtualFileSystem getFileSystem();
  /**
   * Empty by default here, whereas the platform declares children abstract.
   */
  public VirtualFile[] getChildren() { return new VirtualFile[0]; }
  /**
   * Always the file scheme here; the platform builds the URL from the file system's protocol.
   */
  public String getUrl() { return "file://" + getPath(); }
  public String getExtension() {
    int dot = getName().lastIndexOf('.');
    return dot < 0 || dot == getName().length() - 1 ? null : getName().substring(dot + 1);
  }
  public String getNameWithoutExtension() {
    int dot = getName().lastIndexOf('.');
    return dot < 0 ? getName() : getName().substring(0, dot);
  }
  /**
   * Fixed to UTF-8 here; the platform returns the file's detected or configured charset.
   */
  public Charset getCharset() { return StandardCharsets.UTF_8; }
  public long getTimeStamp() { return 0; }
  public long getModificationStamp() { return getTimeStamp(); }
  public String getPresentableUrl() { return getPath(); }
  public boolean isInLocalFileSystem() { return false; }
  public InputStream getInputStream() throws IOException { return new java.io.ByteArrayInputStream(contentsToByteArray()); }
  public boolean exists() { return isValid(); }
  public VirtualFile findChild(String name) {
    for (VirtualFile child : getChildren()) if (child.getName().equals(name)) return child;
    return null;
  }
  public VirtualFile findFileByRelativePath(String relativePath) {
    VirtualFile file = this;
    for (String part : relativePath.split("/")) {
      if (file == null) return null;
      if (!part.isEmpty()) file = part.equals("..") ? file.getParent() : file.findChild(part);
    }
    return file;
  }
  public Path toNioPath() { return Path.of(getPath()); }
  public OutputStream getOutputStream(Object requestor) throws IOException { throw new UnsupportedOperationException("read-only file " + getPath()); }
  public void setBinaryContent(byte[] content) throws IOException {
    try (OutputStream out = getOutputStream(null)) { out.write(content); }
  }
  public void refresh(boolean asynchronous, boolean recursive) {}
  /**
   * No refresh happens here, so the callback runs at once; the platform reloads the file first.
   */
  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    refresh(asynchronous, recursive);
    if (postRunnable != null) postRunnable.run();
  }
  public void rename(Object requestor, String newName) throws IOException { throw new IOException("cannot rename " + getPath()); }
  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException { return getOutputStream(requestor); }
  public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp) throws IOException {
    setBinaryContent(content, newModificationStamp, newTimeStamp, this);
  }
  public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp, Object requestor) throws IOException {
    try (OutputStream out = getOutputStream(requestor, newModificationStamp, newTimeStamp)) { out.write(content); }
  }
  @Override
  public String toString() { return "file://" + getPath(); }
}
