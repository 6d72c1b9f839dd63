package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service

/** Marks UI work a client started with a control interaction. */
open class BeControlsFeelLuckyUiMarker

/** Runs UI work of one client under a marker, and lets chosen code build host (component) popups. */
class BackendFeelLuckyUiHelper {
  @Volatile
  var currentMarker: BeControlsFeelLuckyUiMarker? = null
    private set

  @Volatile
  var isComponentPopupAllowed: Boolean = false
    private set

  fun tryExecuteWithUiInteractionMarker(marker: BeControlsFeelLuckyUiMarker, action: () -> Unit) {
    val old = currentMarker
    currentMarker = marker
    try {
      action()
    }
    finally {
      currentMarker = old
    }
  }

  fun <T> allowComponentPopup(action: () -> T): T {
    val old = isComponentPopupAllowed
    isComponentPopupAllowed = true
    try {
      return action()
    }
    finally {
      isComponentPopupAllowed = old
    }
  }

  companion object {
    fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper = session.service()
  }
}
