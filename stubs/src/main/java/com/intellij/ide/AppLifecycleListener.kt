// Stand-in for the host IDE platform: application lifecycle events.
package com.intellij.ide

import com.intellij.util.messages.Topic

interface AppLifecycleListener {
  fun appStarted() {}

  companion object {
    @JvmField val TOPIC: Topic<AppLifecycleListener> = Topic("Application lifecycle notifications", AppLifecycleListener::class.java)
  }
}
