// Stand-in for the host IDE platform: data a plugin keeps for files and shares with the clients.
package com.intellij.openapi.vfs

import com.intellij.openapi.project.Project

interface VirtualFileCustomDataProvider<TData : Any> {
  val id: String

  /** The data for the file now, or null when there is none. */
  fun getValue(project: Project, file: VirtualFile): TData?
}
