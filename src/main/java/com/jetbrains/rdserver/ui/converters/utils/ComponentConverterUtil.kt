/*
 * Converts Swing component state into the remote UI model's BeControl properties, such as
 * visibility, enabled and focus flags, tooltip, margins taken from borders, size constraints and
 * label text with mnemonics. Border and size conversion depend on the BeConversionContext, so the
 * same component can convert differently in a popup, tree grid or scroll pane. It also dispatches
 * synthetic left clicks into the IDE event queue. It decides whether a component sits in a modal
 * or settings-host window by walking the window owner chain. The functions are stateless
 * extensions and share no data.
 */
package com.jetbrains.rdserver.ui.converters.utils

import com.intellij.codeInsight.codeVision.ui.popup.layouter.getCenter
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.ui.ClickListener
import com.intellij.ui.border.IdeaTitledBorder
import com.intellij.ui.border.NamedBorder
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTitledBorder
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withPreferredSize
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import java.awt.Color
import java.awt.Component
import java.awt.Dialog
import java.awt.Dimension
import java.awt.Insets
import java.awt.Point
import java.awt.Rectangle
import java.awt.Window
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.lang.reflect.InvocationTargetException
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities
import javax.swing.plaf.UIResource
import org.jetbrains.annotations.Nls

object ComponentConverterUtil {

    /**
     * Reads the component's current state and sets it once; nothing here keeps the control in sync
     * afterwards. An invisible component maps to invisibleState, which is Hidden by default.
     */
    fun BeControl.initDefaultProperties(
        component: JComponent,
        invisibleState: ControlVisibility = ControlVisibility.Hidden
    ) {
        visible.set(component.getControlVisibility(invisibleState))
        enabled.set(component.isEnabled)
        focusable.set(component.isFocusable)
        tooltip.set(component.toolTipText)
    }

    fun Component.getControlVisibility(
        invisibleState: ControlVisibility = ControlVisibility.Hidden
    ): ControlVisibility {
        // Only the component's own isVisible flag is checked, not whether its parents are showing.
        if (!isVisible) return invisibleState
        return ControlVisibility.Visible
    }

    fun Insets.isEmpty() =
        left == 0 && top == 0 && right == 0 && bottom == 0

    fun BeControl.withMargin(insets: Insets): BeControl {
        // Zero insets return the same control instead of adding an empty margin.
        if (insets.isEmpty()) return this
        // JBInsets are passed through BeUtil.descale side by side; plain Insets are used as given.
        val margin = if (insets is JBInsets)
            BeMarginsBuilder.margin(BeUtil.descale(insets.left),
                BeUtil.descale(insets.top),
                BeUtil.descale(insets.right),
                BeUtil.descale(insets.bottom))
        else
            BeMarginsBuilder.margin(insets.left, insets.top, insets.right, insets.bottom)
        return withMargin(margin)
    }

    /**
     * Not descaled, unlike [withMargin] for [JBInsets].
     */
    fun Insets.toBeMargin() = BeMarginsBuilder.margin(left, top, right, bottom)

    fun String.toBeLabel(): BeLabel {
        return BeLabel(false).also {
            it.text.set(this)
        }
    }

    /**
     * True when the border must be skipped: always for toolbars and editor components, for trees
     * only inside a scroll pane, and for other components only when hidden inside a tree grid.
     */
    private fun Component.doNotConvertBorder(conversionContext: BeConversionContext): Boolean {
        if (this is ActionToolbar) {
            return true
        }
        if (this is EditorComponentImpl) {
            return true
        }
        if (this is JTree) {
            return conversionContext == BeConversionContext.SCROLL_PANE
        }
        return !isVisible && conversionContext == BeConversionContext.TREE_GRID
    }

    fun BeControl.withBorder(component: JComponent, conversionContext: BeConversionContext): BeControl {
        if (component.doNotConvertBorder(conversionContext)) {
            return this
        }
        // A component without a border gets no margin.
        val border = component.border ?: return this
        // Only the left inside inset is kept, and the outside insets go through toBeMargin, so
        // they are not descaled.
        if (border is IdeaTitledBorder) {
            return withBorder(BeTitledBorder(border.title, border.insideInsets.left, border.outsideInsets.toBeMargin()))
        }
        if (border is NamedBorder) {
            // Status bar widget borders, plain or icon, add no margin at all.
            if (border.name == JBUI.CurrentTheme.StatusBar.Widget.borderName()) {
                return this
            }
            if (border.name == JBUI.CurrentTheme.StatusBar.Widget.iconBorderName()) {
                return this
            }
        }
        // Any other border is reduced to its insets, which withMargin descales only when they are
        // JBInsets.
        val insets = border.getBorderInsets(component)
        return withMargin(insets)
    }

    private fun BeConversionContext.shouldConvertSizeConstraints(): Boolean {
        return this == BeConversionContext.POPUP ||
                this == BeConversionContext.TREE_GRID
    }

    /**
     * Only popup and tree grid contexts carry sizes. Preferred, maximum and minimum sizes are each
     * copied only if explicitly set and both sides are positive; for example, a preferred size of
     * 200x0 is skipped.
     */
    fun BeControl.withSizeConstraints(component: JComponent, conversionContext: BeConversionContext): BeControl {
        fun Dimension.isNotEmpty() = width > 0 && height > 0

        if (!conversionContext.shouldConvertSizeConstraints()) {
            return this
        }
        var result = this
        if (component.isPreferredSizeSet) {
            if (component.preferredSize.isNotEmpty()) {
                result = result.withPreferredSize(component.preferredSize.width, component.preferredSize.height)
            }
        }
        if (component.isMaximumSizeSet) {
            if (component.maximumSize.isNotEmpty()) {
                result = result.withMaxSize(component.maximumSize.width, component.maximumSize.height)
            }
        }
        if (component.isMinimumSizeSet) {
            if (component.minimumSize.isNotEmpty()) {
                result = result.withMinSize(component.minimumSize.width, component.minimumSize.height)
            }
        }
        return result
    }

    /**
     * The mnemonic is processed first. For rich text, the foreground is passed on only when it is
     * not a look-and-feel colour. Other BeAbstractText types get no text, although processMnemonic
     * has still set their shortcutIndex.
     */
    internal fun BeAbstractText.setTextFrom(@Nls text: String?, currentForeground: Color? = null, mnemonicIndex: Int = -1) {
        val processedText = processMnemonic(text, mnemonicIndex)
        when (this) {
            is BeLabel -> {
                this.text.set(processedText)
            }
            is BeRichText -> {
                val customForegroundColor = currentForeground.getCustomForeground()
                this.text.set(processedText.toRichText(customForegroundColor))
            }
        }
    }

    private fun BeAbstractText.processMnemonic(
        @Nls text: String?,
        mnemonicIndex: Int
    ): String {
        // Null text is treated as an empty string.
        val processedText = text ?: ""
        // Text starting with HTML_TAG, matched ignoring case, comes back unchanged and leaves
        // shortcutIndex untouched.
        if (processedText.startsWith(HTML_TAG, true)) {
            return processedText
        }
        // With a negative index, both the index and the mnemonic-free text come from UIUtil. With
        // an explicit index such as 2, the text is kept as given and 2 is stored.
        val shortcutIndex = if (mnemonicIndex < 0) UIUtil.getDisplayMnemonicIndex(processedText) else mnemonicIndex
        val removedMnemonic = if (mnemonicIndex < 0)
            UIUtil.removeMnemonic(processedText)
        else
            processedText
        this.shortcutIndex.set(shortcutIndex)
        return removedMnemonic
    }

    /**
     * Returns null for colors supplied by the look and feel ([UIResource]).
     */
    internal fun Color?.getCustomForeground(): Color? {
        if (this is UIResource) return null
        return this
    }

    /**
     * Falls back to the string form of dataId when controlId is empty, and to an empty string when
     * dataId is absent too.
     */
    internal fun BeControl.getControlOrDataId(): String {
        val controlId = controlId.value
        if (controlId.isEmpty()) {
            val dataId = dataId.valueOrNull
            return dataId?.toString() ?: ""
        }
        return controlId
    }

    internal fun JComponent.sendSyntheticClick(clickCount: Int, bounds: Rectangle?) {
        // The click lands at the centre of bounds, or at 0,0 when bounds is null or no centre is
        // returned.
        val clickPoint = if (bounds == null) Point() else (getCenter(bounds) ?: Point())
        // The event time comes from a reflectively resolved call.
        val arguments = ReflectiveCalls.invocationArguments()
        val method = ReflectiveCalls.resolveMethod(1959869856689655484L, 129475283393275L)
        val eventTime = try {
            method.invoke(null, *arguments) as Long
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
        // A left-button click with the requested click count at the computed point, targeted at
        // this component.
        val syntheticEvent: ClickListener.SyntheticClickEvent = ClickListener.SyntheticClickEvent(
            this,
            eventTime,
            InputEvent.BUTTON1_DOWN_MASK,
            clickPoint.x,
            clickPoint.y,
            clickCount,
            false,
            MouseEvent.BUTTON1
        )
        // The event is handed straight to the IDE event queue's dispatchEvent.
        IdeEventQueue.getInstance().dispatchEvent(syntheticEvent)
    }

    /**
     * A null component or one without a window ancestor gives false. Otherwise the window counts
     * when it or any owner is a modal dialog, or when its root pane is marked as a settings host
     * window.
     */
    internal fun isComponentInModalWindowLikeContext(component: Component?): Boolean {
        if (component == null) return false
        val window = SwingUtilities.getWindowAncestor(component) ?: return false
        if (isWindowOrItsAncestorModal(window)) {
            return true
        }
        if (window is RootPaneContainer) {
            val rootPane = window.rootPane
            // Comparing with == true makes a missing root pane or a missing or non-Boolean
            // property count as false.
            val isSettingsHostWindow = rootPane?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true
            if (isSettingsHostWindow) {
                return true
            }
        }
        return false
    }

    /**
     * Recurses up the owner chain, stopping at the first modal Dialog or at a window with no
     * owner.
     */
    internal fun isWindowOrItsAncestorModal(window: Window): Boolean {
        if (window is Dialog && window.isModal) {
            return true
        }
        val parent = window.owner ?: return false
        return isWindowOrItsAncestorModal(parent)
    }
}
