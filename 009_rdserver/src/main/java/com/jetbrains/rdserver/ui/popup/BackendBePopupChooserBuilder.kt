package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.GenericListComponentUpdater
import com.intellij.openapi.ui.popup.IPopupChooserBuilder
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.Consumer
import com.intellij.util.Function
import com.intellij.util.Processor
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import com.jetbrains.rdserver.ui.popup.settings.BeListPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings

import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.event.ActionListener

import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.KeyStroke
import javax.swing.ListCellRenderer

@Suppress("ACCIDENTAL_OVERRIDE")
class BackendBePopupChooserBuilder<T> : PopupChooserBuilder<T> {

    private val settings: BePopupSettings

    private val contentProvider: BeListPopupContentProvider<T>

    constructor(session: ClientAppSession, table: JTable) : super(table) {
        contentProvider = BeListPopupContentProvider(table)
        settings = BePopupSettings(session).apply { contentProvider.modifySettings(this) }
    }

    constructor(session: ClientAppSession, jList: JList<T>) : super(jList) {
        contentProvider = BeListPopupContentProvider(jList)
        settings = BePopupSettings(session).apply { contentProvider.modifySettings(this) }
    }

    constructor(session: ClientAppSession, tree: JTree) : super(tree) {
        contentProvider = BeListPopupContentProvider(tree)
        settings = BePopupSettings(session).apply { contentProvider.modifySettings(this) }
    }


    override fun setTitle(title: String): PopupChooserBuilder<T> {
        settings.title = title
        super.setTitle(title)
        return this
    }

    override fun setItemChosenCallback(callback: Consumer<in T>): IPopupChooserBuilder<T> {
        contentProvider.itemChosenCallBack = callback
        val builder = super.setItemChosenCallback(callback)
        return builder
    }

    override fun setItemsChosenCallback(callback: Consumer<in Set<T?>>): IPopupChooserBuilder<T> {
        contentProvider.itemsChosenCallBack = callback
        val builder = super.setItemsChosenCallback(callback)
        return builder
    }

    override fun setItemChosenCallback(runnable: Runnable): PopupChooserBuilder<T>  {
        contentProvider.itemChosenRunnable = runnable
        val builder = super.setItemChosenCallback(runnable)
        return builder
    }

    override fun setSouthComponent(cmp: JComponent): PopupChooserBuilder<T> {
        settings.footer = cmp
        val builder =  super.setSouthComponent(cmp)
        return builder
    }

    override fun setCouldPin(callback: Processor<in JBPopup?>?): PopupChooserBuilder<T> {
        settings.pinCallback = callback
        val builder =  super.setCouldPin(callback)
        return builder
    }

    override fun setRequestFocus(requestFocus: Boolean): PopupChooserBuilder<T> {
        settings.requestFocus = requestFocus
        val builder =  super.setRequestFocus(requestFocus)
        return builder
    }

    override fun setResizable(forceResizable: Boolean): PopupChooserBuilder<T> {
        settings.resizable = forceResizable
        val builder =  super.setResizable(forceResizable)
        return builder
    }

    override fun setMovable(forceMovable: Boolean): PopupChooserBuilder<T> {
        settings.movable = forceMovable
        val builder =  super.setMovable(forceMovable)
        return builder
    }

    override fun setDimensionServiceKey(key: String?): PopupChooserBuilder<T> {
        settings.dimensionServiceKey = key
        val builder =  super.setDimensionServiceKey(key)
        return builder
    }

    override fun setUseDimensionServiceForXYLocation(use: Boolean): PopupChooserBuilder<T> {
        settings.useKeyForXYLocation = use
        val builder =  super.setUseDimensionServiceForXYLocation(use)
        return builder
    }

    override fun setCommandButton(commandButton: ActiveComponent): PopupChooserBuilder<T> {
        settings.rightToolbarComponent = commandButton
        val builder =  super.setCommandButton(commandButton)
        return builder
    }

    override fun setModalContext(modalContext: Boolean): PopupChooserBuilder<T> {
        settings.modal = modalContext
        val builder =  super.setModalContext(modalContext)
        return builder
    }

    override fun setMinSize(dimension: Dimension?): PopupChooserBuilder<T> {
        settings.minimumSize = dimension
        val builder =  super.setMinSize(dimension)
        return builder
    }

    override fun registerKeyboardAction(keyStroke: KeyStroke?, actionListener: ActionListener?): PopupChooserBuilder<T> {
        val builder =  super.registerKeyboardAction(keyStroke, actionListener)
        return builder
    }

    override fun setCancelKeyEnabled(enabled: Boolean): PopupChooserBuilder<T> {
        settings.cancelKeyEnabled = enabled
        val builder =  super.setCancelKeyEnabled(enabled)
        return builder
    }

    override fun setCancelCallback(callback: Computable<Boolean>?): PopupChooserBuilder<T> {
        settings.cancelCallback = callback
        val builder =  super.setCancelCallback(callback)
        return builder
    }

    override fun setCancelOnClickOutside(cancelOnClickOutside: Boolean): PopupChooserBuilder<T> {
        settings.cancelOnClickOutside = cancelOnClickOutside
        val builder =  super.setCancelOnClickOutside(cancelOnClickOutside)
        return builder
    }

    override fun setSettingButton(button: Component?): PopupChooserBuilder<T> {
        settings.leftToolbarComponent = button
        val builder =  super.setSettingButton(button)
        return builder
    }

    override fun addListener(listener: JBPopupListener?): PopupChooserBuilder<T> {
        settings.popupListeners.add(listener)
        val builder =  super.addListener(listener)
        return builder
    }

    override fun setFilteringEnabled(namer: Function<Any, String>?): PopupChooserBuilder<T> {
        contentProvider.namerForFiltering = if (namer != null) Function { namer.`fun`(it) } else null
        val builder =  super.setFilteringEnabled(namer)
        return builder
    }

    override fun setNamerForFiltering(namer: Function<in T, String>?): PopupChooserBuilder<T>  {
        contentProvider.namerForFiltering = namer
        val builder =  super.setNamerForFiltering(namer)
        return builder
    }

    override fun setFilterAlwaysVisible(state: Boolean): PopupChooserBuilder<T> {
        contentProvider.filterAlwaysVisible = state
        val builder =  super.setFilterAlwaysVisible(state)
        return builder
    }

    override fun setAutoSelectIfEmpty(autoSelect: Boolean): PopupChooserBuilder<T> {
        contentProvider.autoSelectIfEmpty = autoSelect
        val builder =  super.setAutoSelectIfEmpty(autoSelect)
        return builder
    }

    override fun setSelectionMode(selection: Int): IPopupChooserBuilder<T> {
        val builder =  super.setSelectionMode(selection)
        return builder
    }

    override fun setSelectedValue(preselection: T?, shouldScroll: Boolean): IPopupChooserBuilder<T> {
        contentProvider.shouldScrollToPreselectedValue = shouldScroll
        val builder =  super.setSelectedValue(preselection, shouldScroll)
        return builder
    }

    override fun setItemSelectedCallback(c: Consumer<in T>?): IPopupChooserBuilder<T> {
        contentProvider.itemSelectedCallback = c
        val builder =  super.setItemSelectedCallback(c)
        return builder
    }

    override fun setFont(f: Font?): IPopupChooserBuilder<T>  {
        contentProvider.font = f
        val builder =  super.setFont(f)
        return builder
    }

    override fun setRenderer(renderer: ListCellRenderer<in T>?): IPopupChooserBuilder<T> {
        val builder =  super.setRenderer(renderer)
        return builder
    }

    override fun createPopup(): JBPopup {
        val parentPopup = BackendFeelLuckyUiHelper.getInstance(settings.session).allowComponentPopup { super.createPopup() }
        if (parentPopup is BackendBeAbstractPopup) {
            parentPopup.setPopupContentProvider(contentProvider)
            return parentPopup
        }
        // any other popup is replaced by a backend popup built from the collected settings
        return BackendBeAbstractPopup(settings, contentProvider)
    }

    override fun getBackgroundUpdater(): GenericListComponentUpdater<T>? {
        val updater =  super.getBackgroundUpdater()
        return updater
    }

    override fun withHintUpdateSupply(): IPopupChooserBuilder<T> {
        val builder =  super.withHintUpdateSupply()
        return builder
    }

    override fun addAdditionalChooseKeystroke(keyStroke: KeyStroke?): PopupChooserBuilder<T> {
        val builder =  super.addAdditionalChooseKeystroke(keyStroke)
        return builder
    }

    override fun setContentSplitter(splitter: JBSplitter): PopupChooserBuilder<T> {
        val builder =  super.setContentSplitter(splitter)
        return builder
    }

    override fun setAdText(ad: String?): PopupChooserBuilder<T> {
        val builder =  super.setAdText(ad)
        return builder
    }

    override fun setAccessibleName(title: String?): IPopupChooserBuilder<T> {
        val builder =  super.setAccessibleName(title)
        return builder
    }

    public override fun getVisibleRowCount(): Int {
        return super.getVisibleRowCount()
    }

    override fun setVisibleRowCount(visibleRowCount: Int): IPopupChooserBuilder<T> {
        val builder =  super.setVisibleRowCount(visibleRowCount)
        return builder
    }

    override fun setCloseOnEnter(closeOnEnter: Boolean): PopupChooserBuilder<T> {
        contentProvider.closeOnEnter = closeOnEnter
        val builder =  super.setCloseOnEnter(closeOnEnter)
        return builder
    }

    override fun setFocusOwners(focusOwners: Array<Component>): PopupChooserBuilder<T>  {
        val builder =  super.setFocusOwners(focusOwners)
        return builder
    }

    override fun setAdText(ad: String?, alignment: Int): PopupChooserBuilder<T> {
        settings.adText = ad
        val builder =  super.setAdText(ad, alignment)
        return builder
    }

    override fun getItemsNamer(): Function<in T, String?>? {
        val namer = super.getItemsNamer()
        return namer
    }

    fun getScrollPane(): JScrollPane {
        return JBScrollPane()
    }

    override fun getChooserComponent(): JComponent {
        val component =  super.getChooserComponent()
        return component
    }

    override fun setEastComponent(cmp: JComponent): PopupChooserBuilder<T> {
        val builder =  super.setEastComponent(cmp)
        return builder
    }

    override fun setAlpha(alpha: Float): PopupChooserBuilder<T> {
        val builder =  super.setAlpha(alpha)
        return builder
    }

    override fun setMayBeParent(mayBeParent: Boolean): PopupChooserBuilder<T>  {
        val builder =  super.setMayBeParent(mayBeParent)
        return builder
    }

    override fun getPreferableFocusComponent(): JComponent {
        return super.getPreferableFocusComponent()
    }

    override fun addCenterComponentToContentPane(contentPane: JPanel?, component: JComponent?) {
        super.addCenterComponentToContentPane(contentPane, component)
    }

    override fun setAutoselectOnMouseMove(doAutoSelect: Boolean): PopupChooserBuilder<T> {
        contentProvider.autoselectOnMove = doAutoSelect
        val builder =  super.setAutoselectOnMouseMove(doAutoSelect)
        return builder
    }

    override fun isAutoselectOnMouseMove(): Boolean {
        val onMouseMove = super.isAutoselectOnMouseMove()
        return onMouseMove
    }

    override fun setCancelOnWindowDeactivation(cancelOnWindowDeactivation: Boolean): PopupChooserBuilder<T> {
        settings.cancelOnWindowDeactivation = cancelOnWindowDeactivation
        val builder =  super.setCancelOnWindowDeactivation(cancelOnWindowDeactivation)
        return builder
    }

    override fun setCancelOnOtherWindowOpen(cancelOnWindow: Boolean): IPopupChooserBuilder<T> {
        settings.cancelOnOtherWindowOpen = cancelOnWindow
        val builder =  super.setCancelOnOtherWindowOpen(cancelOnWindow)
        return builder
    }

    override fun setAutoPackHeightOnFiltering(autoPackHeightOnFiltering: Boolean): IPopupChooserBuilder<T> {
        val builder =  super.setAutoPackHeightOnFiltering(autoPackHeightOnFiltering)
        return builder
    }

    override fun isAutoPackHeightOnFiltering(): Boolean {
        val onFiltering = super.isAutoPackHeightOnFiltering()
        return onFiltering
    }
}
