// Stand-in for the host IDE platform: notifications of changed UI settings and look and feel.
package com.intellij.ide.ui

import com.intellij.util.messages.Topic

fun interface UISettingsListener {
  fun uiSettingsChanged(uiSettings: Any?)

  companion object {
    @JvmField
    val TOPIC: Topic<UISettingsListener> = Topic(UISettingsListener::class.java)
  }
}

fun interface LafManagerListener {
  fun lookAndFeelChanged(source: Any?)

  companion object {
    @JvmField
    val TOPIC: Topic<LafManagerListener> = Topic(LafManagerListener::class.java)
  }
}
