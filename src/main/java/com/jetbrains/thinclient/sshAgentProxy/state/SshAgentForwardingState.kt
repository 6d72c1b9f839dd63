/*
 * Holds the client's SSH agent forwarding state. AuthDialogState carries what the consent dialog
 * shows and what the user picked in it. An application service persists the enabled flag and keeps
 * the session's allowed parameters in memory only. The setter for the enabled flag stores the
 * value first and then notifies listeners on the application message bus.
 */
package com.jetbrains.thinclient.sshAgentProxy.state

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.dsl.builder.Cell
import com.intellij.util.application
import com.jetbrains.thinclient.sshAgentProxy.ConnectionParams
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType
import com.jetbrains.thinclient.sshAgentProxy.SshAgentForwardingSettingsListener
import javax.swing.SwingUtilities

/** What the consent dialog shows and the user chose. */
class AuthDialogState {
  val connectionParams = ConnectionParams()
  /**
   * Defaults to granting access for a single request.
   */
  var accessType: ProvideAccessType = ProvideAccessType.AllowForThisRequest

  /** Shows the key that an empty key path stands for. */
  suspend fun keyPathWatcher(cell: Cell<TextFieldWithBrowseButton>) {
    // When none of the default key files exists, the tooltip is left as it is.
    val detected = connectionParams.autodetectedKeyPath ?: return
    // The tooltip is changed on the Swing event thread, because this suspend function may be
    // resumed on another thread.
    SwingUtilities.invokeLater { cell.component.textField.toolTipText = detected }
  }
}

@Service
class SshAgentForwardingSettings {
  /**
   * Stored as the text "true" or "false". An absent value reads as false.
   */
  var forwardingEnabled: Boolean
    get() = PropertiesComponent.getInstance().getValue(ENABLED_KEY, "false").toBoolean()
    set(value) {
      PropertiesComponent.getInstance().setValue(ENABLED_KEY, value.toString())
      // Listeners are called synchronously after the value is stored, even when the new value
      // equals the old one.
      application.messageBus.syncPublisher(SshAgentForwardingSettingsListener.TOPIC).enableStateChanged(value)
    }

  var lastDialogAuthState: AuthDialogState? = null

  /** The parameters the user allowed for this session. */
  var currentSessionParams: ConnectionParams? = null

  /**
   * Returns the same object as currentSessionParams, so it is null until session parameters are
   * set.
   */
  val connectionParams: ConnectionParams? get() = currentSessionParams

  companion object {
    private const val ENABLED_KEY = "thinclient.ssh.agent.forwarding.enabled"

    fun getInstance(): SshAgentForwardingSettings = service()
  }
}
