// Stand-in for the host IDE platform: a kind of file.
package com.intellij.openapi.fileTypes

import javax.swing.Icon

interface FileType {
  val name: String
  val description: String
  val defaultExtension: String
  val icon: Icon?
  val isBinary: Boolean
}
