package com.jetbrains.thinclient.fs

import com.intellij.openapi.fileTypes.FileType
import javax.swing.Icon

/** The type of a backend file whose type is not known yet. */
object ThinClientFileType : FileType {
  override val name: String get() = "ThinClientFile"
  override val description: String get() = "Backend file"
  override val defaultExtension: String get() = ""
  override val icon: Icon? get() = null
  override val isBinary: Boolean get() = false
}
