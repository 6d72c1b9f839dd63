/*
 * Emits the split-mode icon into an icon flow only when EnterMonolithModeAction reports non-null
 * timestamps.
 */
package com.jetbrains.rdserver.unattendedHost.customization.splitMode

import com.intellij.icons.AllIcons
import javax.swing.Icon
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Icon?>.emitSplitIcon() {
  // On null timestamps this call emits nothing at all, not even a null icon.
  if (EnterMonolithModeAction.actionTimestamps() != null) {
    emit(AllIcons.Modules.Split)
  }
}
