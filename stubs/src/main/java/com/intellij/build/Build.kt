// Stand-in for the host IDE platform: the build tool window's build descriptors and navigation.
package com.intellij.build

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.pom.Navigatable

interface BuildDescriptor {
  val id: Any
  val title: String
  val workingDir: String
  val startTime: Long
}

open class DefaultBuildDescriptor(override val id: Any, override val title: String, override val workingDir: String, override val startTime: Long) : BuildDescriptor {
  var isActivateToolWindowWhenAdded: Boolean = false
  var isActivateToolWindowWhenFailed: Boolean = true
  var isAutoFocusContent: Boolean = false
}

/** Navigates to a place in a file. */
interface FileNavigatable : Navigatable {
  val fileDescriptor: OpenFileDescriptor?
}
