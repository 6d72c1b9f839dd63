package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.ui.popup.Balloon
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.BePopupsModel
import com.jetbrains.rdserver.ui.popup.settings.RdBalloonSettings
import java.awt.Window

/** Holds the popups and balloons shown by one client; they close with the session. */
class BackendPopupModelHost(private val session: ClientAppSession) : Disposable {
  val uiModel = BePopupsModel()

  /** A balloon the client shows. */
  fun createBalloon(settings: RdBalloonSettings): Balloon = RdBalloon(session, settings)

  override fun dispose() {
    uiModel.activePopups.clear()
    uiModel.beBalloons.clear()
  }

  companion object {
    fun getInstance(session: ClientAppSession): BackendPopupModelHost = session.service()
  }
}

/** The window a client's popup stands for on the host, owned by [owner]. */
class BackendPopupWindow(owner: Window?) : Window(owner)

/** Shows a host popup reflected into a client's popup. */
interface BackendBePopupReflectionHandler {
  fun reflectedPopupWasShown(popup: BackendBeAbstractPopup, model: BeAbstractPopup)
}
