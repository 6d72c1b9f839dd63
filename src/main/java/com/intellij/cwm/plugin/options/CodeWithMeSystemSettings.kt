package com.intellij.cwm.plugin.options

import com.intellij.ide.util.PropertiesComponent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import java.net.URL

sealed class LobbyServerConfiguration {
  object Loading : LobbyServerConfiguration()
  object Disabled : LobbyServerConfiguration()
  class Enterprise(val url: LobbyUrl) : LobbyServerConfiguration()
  class Public(val url: LobbyUrl) : LobbyServerConfiguration()

  /** The lobby server address and whether the user may change it. */
  class LobbyUrl(val serverURL: String, val isEditable: Boolean)
}

/** The lobby server the sessions use; the address is kept in the application properties. */
class CodeWithMeSystemSettings {
  private val config = MutableStateFlow<LobbyServerConfiguration>(
    LobbyServerConfiguration.Public(LobbyServerConfiguration.LobbyUrl(
      PropertiesComponent.getInstance().getValue(LOBBY_URL_KEY, DEFAULT_LOBBY_URL), true)))

  val currentConfig: Flow<LobbyServerConfiguration> get() = config

  fun setLobbyUrlToPropertiesComponent(url: URL) {
    PropertiesComponent.getInstance().setValue(LOBBY_URL_KEY, url.toString())
    config.value = LobbyServerConfiguration.Public(LobbyServerConfiguration.LobbyUrl(url.toString(), true))
  }

  companion object {
    private const val LOBBY_URL_KEY = "codeWithMe.lobby.url"

    /** The lobby on this machine unless the `codeWithMe.lobby.url` system property names another. */
    val DEFAULT_LOBBY_URL: String = System.getProperty(LOBBY_URL_KEY, "http://127.0.0.1:8080/")
  }
}
