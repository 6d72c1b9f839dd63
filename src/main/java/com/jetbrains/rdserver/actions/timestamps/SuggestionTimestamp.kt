/*
 * Resolves a port-forwarding suggestion for an action from its UUID, which is also the sole
 * content of the model. getData looks the id up in PortForwardingSessionUtils.sessionsMap.
 */
package com.jetbrains.rdserver.actions.timestamps

import com.jetbrains.codeWithMe.model.SuggestionTimestampModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingDataKeys
import com.jetbrains.rd.platform.codeWithMe.portForwarding.Suggestion
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.actions.ActionTimestampKey
import com.jetbrains.rdserver.portForwarding.utils.PortForwardingSessionUtils
import java.util.UUID

class SuggestionTimestamp(private val suggestionId: UUID) :
  ActionTimestamp<SuggestionTimestampModel>(NAME, SuggestionTimestampModel(suggestionId)) {
  override fun getData(): Suggestion? {
    // A missing entry yields null, while an entry of another type throws on the cast.
    return PortForwardingSessionUtils.sessionsMap[suggestionId] as Suggestion?
  }

  companion object {
    /**
     * Named after the SUGGESTION port-forwarding data key.
     */
    val NAME: ActionTimestampKey<SuggestionTimestamp, SuggestionTimestampModel> =
      ActionTimestampKey(PortForwardingDataKeys.SUGGESTION.name)
  }
}
