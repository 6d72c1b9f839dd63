package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.util.messages.Topic
import com.intellij.util.text.nullize
import java.nio.file.Files
import java.nio.file.Path

enum class ForwardingType { LocalAgent, SpecifiedKey }

enum class ProvideAccessType { AllowForSession, AllowForThisRequest }

/** How the client answers forwarded agent requests: through its own agent, or with one key. */
class ConnectionParams {
  var forwardingType: ForwardingType = ForwardingType.LocalAgent
  var keyPath: String = ""

  val filePath: String get() = keyPath

  /** The user's default private key, when there is one. */
  val autodetectedKeyPath: String?
    get() = listOf("id_ed25519", "id_ecdsa", "id_rsa")
      .map { Path.of(System.getProperty("user.home"), ".ssh", it) }
      .firstOrNull { Files.isRegularFile(it) }?.toString()

  val resolvedKeyPath: String get() = filePath.nullize(true) ?: autodetectedKeyPath ?: ""

  override fun toString(): String = "ConnectionParams($forwardingType, $keyPath)"
}

interface SshAgentForwardingSettingsListener {
  fun enableStateChanged(enabled: Boolean)

  companion object {
    @JvmField val TOPIC: Topic<SshAgentForwardingSettingsListener> =
      Topic.create("SshAgentForwardingSettingsListener", SshAgentForwardingSettingsListener::class.java)
  }
}
