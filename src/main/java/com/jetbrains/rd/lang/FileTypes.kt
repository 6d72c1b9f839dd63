/*
 * Adapts a backend-described file type into a platform FileType whose name, description, extension
 * and binary flag are read from the model on every access.
 */
package com.jetbrains.rd.lang

import com.intellij.openapi.fileTypes.FileType
import com.jetbrains.rd.ide.model.RdFileType
import javax.swing.Icon

/** The file type the backend describes. */
fun RdFileType.fromModel(): FileType? = object : FileType {
  override val name: String get() = this@fromModel.name
  override val description: String get() = this@fromModel.description
  override val defaultExtension: String get() = this@fromModel.defaultExtension
  // The adapted type always reports no icon.
  override val icon: Icon? get() = null
  override val isBinary: Boolean get() = this@fromModel.isBinary
}
