/*
 * Picks a UI component to mark while collaborating users follow each other and runs a
 * StatePaneController on it. checkState derives a State from UserManager's users, lead and
 * followers, and sets active when that state is not NONE. While active, a 200 ms timer keeps
 * re-resolving the marked component, preferring a tool window decorator over the editor tab area.
 * The controller runs on that component whenever the state is FULL_SYNC, FOLLOWING or FOLLOWED_BY.
 * When the lead drops but the former lead stays connected, a stopped state is shown for up to five
 * seconds.
 */
package com.intellij.cwm.plugin.common.control.following

import com.intellij.cwm.plugin.common.users.CWMUserFocusHost
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.ComponentUtil
import com.intellij.ui.tabs.impl.JBEditorTabs
import com.intellij.ui.tabs.impl.JBTabsImpl
import com.intellij.util.ui.JBUI
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.focus.UserFocusManager
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import javax.swing.JComponent
import javax.swing.Timer
import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener

@Service(Service.Level.PROJECT)
class CodeWithMeEditorMarkService(project: Project) {
  private val userFocusManager = UserFocusManager.getInstance(project)
  private val toolWindowManager = ToolWindowManager.getInstance(project)
  private val userManager = UserManager.getInstance(project)
  private val cwmUserFocusHost = CWMUserFocusHost.getInstance(project)
  /**
   * The cast is needed for splitters, used in the border-thickness lambda in init.
   */
  private val fileEditorManager = FileEditorManager.getInstance(project) as FileEditorManagerImpl

  /**
   * Written only by checkState and by the lead-loss handler in init.
   */
  private val state = Property(State.NONE)
  private val active = Property(false)
  /**
   * Created each time active turns true and cleared when that lifetime ends.
   */
  private var activeComponentUpdater: Timer? = null

  /**
   * A tool window component wins, so the editor area is marked only when no tool window resolves.
   */
  private fun checkMarkedComponent() {
    markedComponent.set(getToolWindowComponent() ?: getEditorComponent())
  }

  /**
   * Returns the parent of the JBEditorTabs that encloses the chosen editor's scroll pane. In the
   * FOLLOWED_BY and stopped states the selected text editor is used. Otherwise the selected editor
   * is used if it is a lead editor, else the first lead editor among all open text editors.
   */
  private fun getEditorComponent(): JComponent? {
    val editor = (fileEditorManager.selectedEditor as? TextEditor)?.editor
    val markedEditor = run {
      if (isSelectedEditorActive())
        return@run editor
      if (editor == null)
        return@run null
      if (cwmUserFocusHost.isLeadEditor(editor))
        return@run editor
      val editors = fileEditorManager.allEditors.filterIsInstance<TextEditor>().map { it.editor }
      editors.filter { cwmUserFocusHost.isLeadEditor(it) }.firstOrNull()
    } ?: return null
    val scrollPane = (markedEditor as? EditorEx)?.scrollPane ?: return null
    val editorTabs = ComponentUtil.getParentOfType(JBEditorTabs::class.java, scrollPane)
    return editorTabs?.parent as? JComponent
  }

  private fun isSelectedEditorActive(): Boolean {
    return state.value == State.FOLLOWED_BY || state.value == State.FOLLOWING_STOPPED || state.value == State.FULL_SYNC_STOPPED
  }

  /**
   * Picks the lead's active tool window when following, or the local one when followed or stopped.
   * In FOLLOWING and FULL_SYNC, a hidden tool window is opened through
   * CodeWithMeToolWindowCookie.autoOpen. NONE yields null.
   */
  private fun getToolWindowComponent(): JComponent? {
    val toolWindowId: String? = when (state.value) {
      State.FULL_SYNC, State.FOLLOWING -> {
        cwmUserFocusHost.getLeadActiveToolWindowId()
      }
      State.FOLLOWED_BY, State.FOLLOWING_STOPPED, State.FULL_SYNC_STOPPED -> {
        userFocusManager.getCurrentActiveToolWindowId()
      }
      else -> return null
    }
    val toolWindow = toolWindowId?.let { toolWindowManager.getToolWindow(it) }
    if (toolWindow != null) {
      if (!toolWindow.isVisible) {
        if (state.value == State.FOLLOWING) {
          CodeWithMeToolWindowCookie.autoOpen {
            toolWindow.show()
          }
        }

        if (state.value == State.FULL_SYNC) {
          CodeWithMeToolWindowCookie.autoOpen {
            toolWindow.show()
          }
        }
      }

      return toolWindow.component.parent as? InternalDecoratorImpl
    }
    else {
      return null
    }

  }

  /**
   * Stopped states stick unless clear is true, so follower changes can't end the stopped display
   * early. Only lead changes and the end of the stopped period pass true.
   */
  private fun checkState(clear: Boolean = false) {
    if (state.value == State.FOLLOWING_STOPPED && !clear) {
      return
    }
    if (state.value == State.FULL_SYNC_STOPPED && !clear) {
      return
    }
    val newState = when {
      // No users means NONE even when a lead or followers are still set.
      userManager.users.size <= 0 -> State.NONE
      userManager.lead.value != null ->
        if (userManager.isFullSyncWith(userManager.lead.value!!)) {
          State.FULL_SYNC
        }
        else {
          State.FOLLOWING
        }
      userManager.followers.isNotEmpty() -> State.FOLLOWED_BY
      else -> State.NONE

    }
    state.set(newState)
    active.set(state.value != State.NONE)
  }

  companion object {
    fun getInstance(project: Project): CodeWithMeEditorMarkService = project.service()
  }

  /**
   * Declared before the init block, which views it, so it is already initialized when that block
   * runs.
   */
  private val markedComponent: Property<JComponent?> = Property(null)

  private val statePaneController: StatePaneController

  init {
    // Tracks whether any user exists, so every subscription below lives only while users are
    // present.
    val start = Property(false)
    val lifetime = project.lifetime
    userManager.users.advise(lifetime) {
      start.set(userManager.users.isNotEmpty())
    }
    val userForResume = Property<RdUserModel?>(null)
    // The lambda supplies the border thickness of the current editor tabs, falling back to one
    // scaled pixel.
    statePaneController = StatePaneController(userManager, state, {
      (fileEditorManager.splitters.currentWindow?.tabbedPane?.tabs as? JBTabsImpl)?.borderThickness ?: JBUI.scale(1)
    }, userForResume)
    start.view(lifetime) { startLifetime, started ->
      if (!started) return@view
      userManager.followers.advise(startLifetime) {
        checkState()
      }
      // Each lead change starts a new lifetime and ends the previous one, so a pending stopped
      // display ends when the lead changes again.
      val leadSLT = SequentialLifetimes(startLifetime)
      userManager.lead.adviseWithPrev(startLifetime) { prev, curr ->
        val leadLifetime = leadSLT.next()
        val prevLead = prev.asNullable
        if (curr == null && prevLead != null) {
          // The former lead is still connected: show the stopped state on the marked component
          // until the timeout, the component's removal or the user's disconnection.
          if (userManager.users.contains(prevLead)) {
            val component = markedComponent.value
            if (component != null) {
              // FULL_SYNC_STOPPED if the former lead is also among the followers.
              if (userManager.followers.contains(prevLead)) {
                state.set(State.FULL_SYNC_STOPPED)
              }
              else {
                state.set(State.FOLLOWING_STOPPED)
              }
              userForResume.set(prevLead)
              // Ends the current lead lifetime after 5000 ms, which runs the cleanup below.
              val timer = Timer(5000) { leadSLT.terminateCurrent() }
              val ancestorListener = object : AncestorListener {
                override fun ancestorAdded(event: AncestorEvent?) {}

                override fun ancestorRemoved(event: AncestorEvent?) {
                  leadSLT.terminateCurrent()
                }

                override fun ancestorMoved(event: AncestorEvent?) {}
              }
              component.addAncestorListener(ancestorListener)
              // Cleanup detaches the listener, stops the timer, recomputes the state with clear so
              // the stopped state is left, and drops the resume user.
              leadLifetime.onTermination {
                component.removeAncestorListener(ancestorListener)
                timer.stop()
                checkState(true)
                userForResume.set(null)
              }
              // Started here because the stopped states are excluded from the state view at the
              // end of init.
              statePaneController.start(component, leadLifetime)
              timer.start()
              // The stopped display also ends if the former lead disconnects.
              userManager.users.adviseAddRemove(leadLifetime) { addRemove, _, user ->
                if (addRemove == AddRemove.Remove && user == prevLead) {
                  leadSLT.terminateCurrent()
                }
              }
              return@adviseWithPrev
            }
          }
        }
        // Any other lead change, or a lead loss with no marked component, recomputes the state
        // directly.
        checkState(true)
      }
      active.view(startLifetime) { activeLT, value ->
        if (value) {
          // Each tick re-resolves the marked component.
          activeComponentUpdater = Timer(200) {
            checkMarkedComponent()
            activeComponentUpdater?.start()
          }
          activeComponentUpdater?.start()
          activeLT.onTerminationIfAlive {
            activeComponentUpdater?.stop()
            activeComponentUpdater = null
            markedComponent.set(null)
          }
        }
        // A new component ends the previous compLT, which moves the pane controller to the new
        // component.
        markedComponent.view(activeLT) { compLT, comp ->
          if (comp != null) {
            state.view(compLT) { slt, st ->
              when (st) {
                State.FULL_SYNC, State.FOLLOWING, State.FOLLOWED_BY -> statePaneController.start(comp, slt)
                else -> {}
              }
            }
          }
        }
      }
    }
  }

}
