package com.jetbrains.thinclient.projectView

/** A row of a backend tree. */
interface PathItem {
  val isLeaf: Boolean
  val isOpenable: Boolean
  fun openInDefaultApp()
  fun triggerNavigate()
}
