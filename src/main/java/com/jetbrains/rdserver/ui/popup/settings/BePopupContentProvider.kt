package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.util.Consumer
import com.intellij.util.Function
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree

/** The content of a client's popup: the Swing component it starts from and its model for the client. */
abstract class BePopupContentProvider(val initialContent: JComponent) {
  var finalRunnable: Runnable? = null

  open fun modifySettings(settings: BePopupSettings) {}

  open fun createBeContent(settings: BePopupSettings, lifetime: Lifetime): BeControl =
    initialContent.toBeModel(TrackOptions(session = settings.session, beConversionContext = BeConversionContext.POPUP), lifetime)
}

/** A popup whose content is transferred as it is drawn. */
class BeLuxPopupContentProvider(content: JComponent) : BePopupContentProvider(content) {
  override fun createBeContent(settings: BePopupSettings, lifetime: Lifetime): BeControl =
    initialContent.toBeModel(TrackOptions(session = settings.session, beConversionContext = BeConversionContext.LUX), lifetime)
}

/** A chooser popup over a list, tree or table, with the chooser's callbacks and options. */
class BeListPopupContentProvider<T> private constructor(component: JComponent) : BePopupContentProvider(component) {
  constructor(list: JList<T>) : this(list as JComponent)
  constructor(tree: JTree) : this(tree as JComponent)
  constructor(table: JTable) : this(table as JComponent)

  var itemChosenCallBack: Consumer<in T>? = null
  var itemsChosenCallBack: Consumer<in Set<T?>>? = null
  var itemChosenRunnable: Runnable? = null
  var itemSelectedCallback: Consumer<in T>? = null
  var namerForFiltering: Function<in T, String>? = null
  var filterAlwaysVisible = false
  var autoSelectIfEmpty = true
  var shouldScrollToPreselectedValue = true
  var font: Font? = null
  var closeOnEnter = true
  var autoselectOnMove = false
}
