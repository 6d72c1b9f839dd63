/*
 * Overlays a status pane and, while following or syncing a leader, four coloured border lines on
 * the root layered pane of a given component, following a reactive state property. start resolves
 * the layered pane, then for each state value picks the matching pane, adds it, and keeps it in
 * place as the component is resized or as the leader, followers or resumable user change. When the
 * state's lifetime ends, the listener is removed along with the pane.
 */
package com.intellij.cwm.plugin.common.control.following

import com.intellij.cwm.plugin.common.control.getBackgroundColor
import com.intellij.cwm.plugin.common.toolbar.startFullSync
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.ui.awt.RelativeRectangle
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

import java.awt.Graphics
import java.awt.Rectangle
import java.awt.event.ComponentEvent
import java.awt.event.ComponentListener

import javax.swing.JComponent
import javax.swing.JLayeredPane

class StatePaneController(
  val userManager: UserManager,
  val state: IProperty<State>,
  val getTabThickness: () -> Int,
  private val userForResume: IProperty<RdUserModel?>,
) {

  private val statePane: Property<StatePane?> = Property(null)
  private val layeredPane: Property<JLayeredPane?> = Property(null)

  /**
   * The resume action is ignored unless the chosen user is still among the current users.
   */
  private val followingStoppedPane = FollowingStoppedPane { user ->
    if (user in userManager.users) {
      userManager.startFollowing(user)
    }
  }
  private val fullSyncStoppedPane = FullSyncStoppedPane { user ->
    if (user in userManager.users) {
      startFullSync(userManager, user)
    }
  }

  private val followingPane = FollowingPane({ userManager.stopFollowingOrSync() })

  // Lines framing the component while following or syncing someone
  private val top = createBorderLine()
  private val bottom = createBorderLine()
  private val left = createBorderLine()
  private val right = createBorderLine()
  /**
   * A plain JComponent does not fill its background, so each line paints its own background colour
   * as a solid rectangle.
   */
  private fun createBorderLine(): JComponent = object : JComponent() {
    override fun paintComponent(g: Graphics) {
      g.color = background
      g.fillRect(0, 0, width, height)
    }
  }

  private val fullSyncPane = FullSyncPane { userManager.stopFollowingOrSync() }

  private val followedByPane = FollowedByPane()

  /**
   * Border width and the inset used for placing the pane, scaled for the screen's pixel density.
   */
  private val thickness = JBUI.scale(3)

  fun start(component: JComponent, lifetime: Lifetime) {
    // A component with no root pane leaves the property null, and the layered-pane view below then
    // adds nothing.
    if (layeredPane.value != UIUtil.getRootPane(component)?.layeredPane) {
      layeredPane.set(UIUtil.getRootPane(component)?.layeredPane)
    }

    state.view(lifetime) { stateLt, state ->
      statePane.set(
        when (state) {
          State.FOLLOWING_STOPPED -> followingStoppedPane
          State.FULL_SYNC_STOPPED -> fullSyncStoppedPane
          State.FULL_SYNC -> fullSyncPane
          State.FOLLOWING -> followingPane
          State.FOLLOWED_BY -> followedByPane
          else -> null
        }
      )
    }
    layeredPane.view(lifetime) { layerLt, layer ->
      if (layer == null) return@view
      state.view(lifetime) { leaderLt, state ->
        val statePane = when (state) {
          State.FOLLOWING_STOPPED -> followingStoppedPane
          State.FULL_SYNC_STOPPED -> fullSyncStoppedPane
          State.FULL_SYNC -> fullSyncPane
          State.FOLLOWING -> followingPane
          State.FOLLOWED_BY -> followedByPane
          else -> null
        }
        // States without a matching pane show nothing and register no cleanup.
        if (statePane == null) return@view

        val view = statePane.view
        val listener = object : ComponentListener {
          override fun componentResized(e: ComponentEvent) {
            updatePaneBounds(component, layer, view)
            updateBorderBounds(component, layer)
            layer.repaint()
          }

          override fun componentMoved(e: ComponentEvent) { }

          override fun componentShown(e: ComponentEvent) { }

          override fun componentHidden(e: ComponentEvent) { }
        }

        // The first block runs when the state takes this value; the second runs when the state
        // changes or the lifetime ends.
        leaderLt.bracket({
          // Layers are taken in order. With a known leader, top and bottom get 12, left 13, right
          // 14, and the pane 15, so the pane sits above the lines.
          var z = 12
          when (state) {
            State.FULL_SYNC, State.FOLLOWING ->
              userManager.lead.view(leaderLt) { lt, leader ->
                if (leader == null) return@view
                // The lines take the leader's colour and are re-added each time the leader
                // changes.
                top.background = getBackgroundColor(leader)
                bottom.background = getBackgroundColor(leader)
                left.background = getBackgroundColor(leader)
                right.background = getBackgroundColor(leader)
                layer.add(top, Integer(z))
                layer.add(bottom, Integer(z++))
                layer.add(left, Integer(z++))
                layer.add(right, Integer(z++))
                updateBorderBounds(component, layer)
                // The lines are removed when the leader changes, so the next leader's pass can add
                // them again.
                lt.onTermination {
                  layer.remove(top)
                  layer.remove(bottom)
                  layer.remove(left)
                  layer.remove(right)
                }
              }
            else -> Unit
          }
          layer.add(view, Integer(z++))

          when (statePane) {
            is FollowingPane -> {
              // Any change of the leader updates the pane's user and repositions it, since its
              // preferred size may have changed.
              userManager.lead.advise(leaderLt) {
                statePane.setUser(userManager.lead.value)
                updatePaneBounds(component, layer, view)
              }
            }
            is FollowedByPane -> {
              userManager.followers.advise(leaderLt) {
                statePane.setFollowers(userManager.followers)
                updatePaneBounds(component, layer, view)
              }
            }
            is FollowingStoppedPane -> {
              userForResume.advise(leaderLt) {
                statePane.setUser(it)
                updatePaneBounds(component, layer, view)
              }
            }
            is FullSyncStoppedPane -> {
              userForResume.advise(leaderLt) {
                statePane.setUser(it)
                updatePaneBounds(component, layer, view)
              }
            }
          }

          // Only resizes move the overlays; the listener ignores moves, shows and hides.
          component.addComponentListener(listener)
        }, {
          component.removeComponentListener(listener)
          layer.remove(view)
          layer.repaint()
        })
      }
    }
  }

  /**
   * Converts the component's area to layered-pane coordinates and shrinks it by the line width, so
   * the right and bottom lines fall inside the component.
   */
  private fun getBounds(component: JComponent, layer: JLayeredPane): Rectangle =
    RelativeRectangle(component).getRectangleOn(layer).apply {
      width -= thickness
      height -= thickness
    }

  // Places the pane at the bottom right corner of the component
  private fun updatePaneBounds(component: JComponent, layer: JLayeredPane, view: JComponent) {
    // Example: a 100×50 component at (0,0) with thickness 3 gives bounds 97×47. A 40×20 pane then
    // lands at x = 97 − 40 + 3 = 60 and y = 47 − 20 + 3 = 30, flush with the component's corner.
    val bounds = getBounds(component, layer)
    val paneSize = view.preferredSize
    view.bounds = Rectangle(
      (bounds.maxX - paneSize.width + thickness).toInt(),
      (bounds.maxY - paneSize.height + thickness).toInt(),
      paneSize.width,
      paneSize.height
    )
  }

  private fun updateBorderBounds(component: JComponent, layer: JLayeredPane) {
    val bounds = getBounds(component, layer)
    top.setBounds(bounds.x, bounds.y, bounds.width, thickness)
    // The bottom line starts at y + height, which is 47 in the example above, and ends at the
    // component's bottom edge; the right line works the same way horizontally.
    bottom.setBounds(bounds.x, bounds.y + bounds.height, bounds.width, thickness)
    left.setBounds(bounds.x, bounds.y, thickness, bounds.height)
    right.setBounds(bounds.x + bounds.width, bounds.y, thickness, bounds.height)
  }

}
