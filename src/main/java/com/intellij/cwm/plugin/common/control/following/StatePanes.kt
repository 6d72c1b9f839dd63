/*
 * Swing panes that show the current following state as a label and a single button. Each subclass
 * fills the label from the message bundle. The following and full-sync panes stop on click, and
 * the followed-by pane hides its button. The stopped panes remember the last user given to them so
 * that Resume can call back with that user.
 */
package com.intellij.cwm.plugin.common.control.following

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle.message
import com.jetbrains.codeWithMe.model.RdUserModel
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/** A small pane naming the following state, with one button. */
abstract class StatePane(buttonText: String, onClick: () -> Unit) {
  /**
   * Protected so that subclasses set its text; the base class never does.
   */
  protected val label = JLabel()
  val view: JComponent = JPanel(FlowLayout(FlowLayout.LEFT, 4, 2)).apply {
    add(label)
    add(JButton(buttonText).apply { addActionListener { onClick() } })
  }
}

class FollowingPane(stop: () -> Unit) : StatePane(message("action.stop.following"), stop) {
  /**
   * A null user leaves the name placeholder empty.
   */
  fun setUser(user: RdUserModel?) { label.text = message("state.following", user?.name ?: "") }
}

class FullSyncPane(stop: () -> Unit) : StatePane(message("action.stop.following"), stop) {
  init { label.text = message("state.full.sync") }
}

class FollowedByPane : StatePane(message("action.stop.following"), {}) {
  // Index 1 is the button that StatePane added after the label at index 0, so this pane shows only
  // text.
  init { view.getComponent(1).isVisible = false }
  // Names are joined with ", ", and an empty list leaves the placeholder empty.
  fun setFollowers(followers: List<RdUserModel>) { label.text = message("state.followed.by", followers.joinToString { it.name }) }
}

abstract class StoppedPane(resume: (RdUserModel) -> Unit) : StatePane(message("action.resume"), {}) {
  private var user: RdUserModel? = null
  // The base listener does nothing. This one reads the user at click time, so a click before
  // setUser, or after setUser(null), has no effect.
  init { (view.getComponent(1) as JButton).addActionListener { user?.let(resume) } }
  fun setUser(user: RdUserModel?) {
    this.user = user
    // The field is stored before the label is updated, so the label and what Resume would pass
    // always describe the same user.
    label.text = message("state.stopped", user?.name ?: "")
  }
}

class FollowingStoppedPane(resume: (RdUserModel) -> Unit) : StoppedPane(resume)

class FullSyncStoppedPane(resume: (RdUserModel) -> Unit) : StoppedPane(resume)
