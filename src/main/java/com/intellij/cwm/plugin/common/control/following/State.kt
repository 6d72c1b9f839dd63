package com.intellij.cwm.plugin.common.control.following

enum class State { NONE, FOLLOWING, FULL_SYNC, FOLLOWED_BY, FOLLOWING_STOPPED, FULL_SYNC_STOPPED }

/** Marks tool windows opened by following, as opposed to those the user opens. */
object CodeWithMeToolWindowCookie {
  private val local = ThreadLocal.withInitial { false }
  val isAutoOpen: Boolean get() = local.get()

  fun autoOpen(action: () -> Unit) {
    val previous = local.get()
    local.set(true)
    try { action() } finally { local.set(previous) }
  }
}
