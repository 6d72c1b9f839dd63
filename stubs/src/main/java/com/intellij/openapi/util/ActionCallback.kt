// Stand-in for the host IDE platform: a callback for work done later or already.
package com.intellij.openapi.util

open class ActionCallback(private var done: Boolean = false) {
  private val onDone = ArrayList<Runnable>()

  val isDone: Boolean get() = done

  fun setDone() {
    done = true
    onDone.toList().forEach { it.run() }
  }

  var isRejected: Boolean = false
    private set

  fun setRejected() {
    isRejected = true
  }

  fun doWhenDone(runnable: Runnable): ActionCallback = apply { if (done) runnable.run() else onDone.add(runnable) }

  companion object {
    @JvmField
    val DONE: ActionCallback = ActionCallback(true)

    @JvmField
    val REJECTED: ActionCallback = ActionCallback().apply { setRejected() }
  }
}
