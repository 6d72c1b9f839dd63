/*
 * Per-project service for hosting a session. It opens a server socket that closes with the project
 * and builds join links from the lobby address and a session id. The session config, made of lobby
 * URL, random id and random token, is created once on first use and reused by every later link.
 */
package com.intellij.cwm.plugin.session

import com.intellij.cwm.plugin.common.client.ClientConfig
import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.cwm.plugin.options.LobbyServerConfiguration
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.lifetime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage

/** The session this project hosts: the port guests connect to and the link that lets them join. */
class CodeWithMeHost(private val project: Project) {
  /**
   * Id and token are random UUIDs created on first access and kept for the service's lifetime, so
   * every join link of the project names the same session.
   */
  private val session by lazy { ClientConfig(lobbyUrl(), UUID.randomUUID().toString(), UUID.randomUUID().toString()) }

  fun startListening(iface: String, port: Int) {
    // Backlog of 50 pending connections. iface is resolved as a host name or a literal address,
    // and port 0 picks a free port. A port already in use throws an IOException.
    val socket = ServerSocket(port, 50, InetAddress.getByName(iface))
    // Ties the socket to the project lifetime, so the port is freed when the project closes.
    project.lifetime.onTermination { socket.close() }
    LOG.info("Listening for guests on ${socket.localSocketAddress}")
  }

  fun requestJoinLink(): CompletionStage<URI> =
    CompletableFuture.supplyAsync { URI(session.serverUrl).resolve("join/${session.sessionId}") }

  /**
   * Blocks until the settings flow yields its current value. Loading and Disabled fall back to the
   * default lobby URL.
   */
  private fun lobbyUrl(): String = when (val config = runBlocking { service<CodeWithMeSystemSettings>().currentConfig.first() }) {
    is LobbyServerConfiguration.Public -> config.url.serverURL
    is LobbyServerConfiguration.Enterprise -> config.url.serverURL
    else -> CodeWithMeSystemSettings.DEFAULT_LOBBY_URL
  }

  companion object {
    private val LOG = Logger.getInstance(CodeWithMeHost::class.java)
    fun getInstance(project: Project): CodeWithMeHost = project.service()
  }
}
