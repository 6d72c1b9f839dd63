// Stand-in for the host IDE platform: asks the settings dialog to refresh a page's state.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import com.intellij.util.messages.Topic

fun interface ExternalUpdateRequest {
  fun requestUpdate(configurable: Configurable)

  companion object {
    @JvmField val TOPIC: Topic<ExternalUpdateRequest> = Topic.create("ExternalUpdateRequest", ExternalUpdateRequest::class.java)
  }
}
