package com.jetbrains.rdserver.lux.awt

import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.adapter.LuxPanelAdapter
import java.awt.Component
import java.awt.Container
import java.awt.Window
import javax.swing.JDialog
import javax.swing.JWindow

/** A window whose content a client shows through [adapter]. */
interface LuxWindowWithAdapter {
  val adapter: LuxComponentAdapter
}

/** A dialog owned by [owner] that holds [component] (taken from [parent]) while [lifetime] lives. */
class LuxHostPanelDialog(lifetime: Lifetime, owner: Window, component: Component, parent: Container?, layoutSource: LuxLayoutSource) :
  JDialog(owner), LuxWindowWithAdapter {
  override val adapter: LuxComponentAdapter = LuxPanelAdapter(lifetime, LxPanel(layoutSource), this)

  init {
    contentPane.add(component)
    size = (parent ?: component).size
  }
}

/** A plain window owned by [owner] that holds [component] (taken from [parent]) while [lifetime] lives. */
class LuxHostPanelWindow(lifetime: Lifetime, owner: Window, component: Component, parent: Container?, layoutSource: LuxLayoutSource) :
  JWindow(owner), LuxWindowWithAdapter {
  override val adapter: LuxComponentAdapter = LuxPanelAdapter(lifetime, LxPanel(layoutSource), this)

  init {
    contentPane.add(component)
    size = (parent ?: component).size
  }
}
