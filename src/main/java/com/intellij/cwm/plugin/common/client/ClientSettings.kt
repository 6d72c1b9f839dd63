/*
 * Settings a lobby client needs. Every variant names the server URL, and the full session config
 * also carries the session id and token.
 */
package com.intellij.cwm.plugin.common.client

interface ClientSettings {
  val serverUrl: String
}

class ClientConfig(override val serverUrl: String, val sessionId: String, val sessionToken: String) : ClientSettings

class OneTimeTokenSettings(override val serverUrl: String) : ClientSettings
