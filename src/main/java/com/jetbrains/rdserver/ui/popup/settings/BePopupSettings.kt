/*
 * Collects, in mutable fields, the options a client popup is configured with, and turns them into
 * the popup model on request. getBeModel asks the content provider to build the content for these
 * settings and pairs it with the position context, so the context must be set before that call; a
 * null context is passed on as it is.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.util.Processor
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.ui.popup.BackendBeAbstractPopup
import java.awt.Component
import java.awt.Dimension
import javax.swing.Icon
import javax.swing.JComponent

/**
 * Title icons for the active and inactive states, both unset at first.
 */
class TitleIcon(var regular: Icon? = null, var inactive: Icon? = null)

/** Everything a popup for the client of [session] was configured with; the client shows the popup from it. */
class BePopupSettings(val session: ClientAppSession) {
  /**
   * The setter is renamed for JVM callers so it does not clash with setTitle below, which takes
   * only a non-null title.
   */
  @set:JvmName("updateTitle")
  var title: String? = null
  val titleIcon = TitleIcon()
  var adText: String? = null
  var modal = false
  /**
   * Read-only view of modal.
   */
  val isModal: Boolean get() = modal
  var requestFocus = true
  var minimumSize: Dimension? = null
  var size: Dimension? = null
  var cancelOnClickOutside = true
  var cancelOnOtherWindowOpen = false
  var cancelOnWindowDeactivation = true
  var cancelKeyEnabled = true
  var cancelCallback: Computable<Boolean>? = null
  var focusable = true
  var ok = false
  var owner: Component? = null
  var context: BePopupPositionContext? = null
  /**
   * Filled by callers; the element type allows null entries.
   */
  val popupListeners: MutableList<JBPopupListener?> = mutableListOf()
  var footer: JComponent? = null
  var pinCallback: Processor<in JBPopup?>? = null
  var resizable = false
  var movable = false
  var dimensionServiceKey: String? = null
  var useKeyForXYLocation = false
  var leftToolbarComponent: Component? = null
  var rightToolbarComponent: ActiveComponent? = null

  fun setTitle(title: String) {
    this.title = title
  }

  /**
   * The lifetime goes to the content provider, so the content it builds lives as long as that
   * definition.
   */
  fun getBeModel(lifetime: LifetimeDefinition, popup: BackendBeAbstractPopup, provider: BePopupContentProvider): BeAbstractPopup =
    BeAbstractPopup(provider.createBeContent(this, lifetime), context)
}
