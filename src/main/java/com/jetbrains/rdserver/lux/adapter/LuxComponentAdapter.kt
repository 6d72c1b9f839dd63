/*
 * Keeps an AWT Window and a remote LxPanel model in sync in both directions. The init block
 * subscribes to the model's position, size, visibility, events, graphics configuration and repaint
 * requests for the adapter's lifetime, and applies each one to the window. The send methods and
 * setVisible push window state back into the model. One reenterLock flag, shared by both
 * directions, stops a change that is being applied from one side from being echoed back to it.
 * Painting, fonts and colours go through a LuxGraphicsAdapter that exists only from bindTo until
 * the binding lifetime ends; without it, graphics fall back to a 1x1 image.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.rdserver.lux.adapter

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.platform.impl.toolkit.IdeGraphicsEnvironment
import com.intellij.platform.impl.toolkit.IdeKeyboardFocusManagerPeer
import com.intellij.platform.impl.toolkit.IdeMouseInfoPeer
import com.intellij.util.ui.ImageUtil
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxLocalComponentId
import com.jetbrains.rd.ide.model.LxMouseEvent
import com.jetbrains.rd.ide.model.LxMouseEventType
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.platform.codeWithMe.lux.fromLxInt
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdserver.lux.awt.graphics.LuxGraphicsConfiguration
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBindingManager
import com.jetbrains.rdserver.lux.services.LuxHostConnection
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.lux.util.fromModel
import com.jetbrains.rdserver.unattendedHost.UnattendedHostEventHelper
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.Image
import java.awt.KeyboardFocusManager
import java.awt.Point
import java.awt.Window
import java.awt.event.ComponentEvent
import java.awt.event.FocusEvent
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.awt.image.ColorModel
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener
import java.util.function.Consumer
import javax.swing.RootPaneContainer
import sun.awt.AWTAccessor

/**
 * Adapter between a component (Window) and LuxHost protocol (LuxPanel)
 * Keep both peers in sync
 */
@Suppress("LeakingThis")
abstract class LuxComponentAdapter(outerLifetime: Lifetime, protected val model: LxPanel, val window: Window) {
    companion object {
        /**
         * One counter for every instance, so each addLocalComponent call on any adapter takes the
         * next value.
         */
        private var localComponentCounter = 0
    }

    protected val logger = Logger.getInstance(LuxComponentAdapter::class.java)
    protected val paranoidLogger = Logger.getInstance("" + LuxComponentAdapter::class.java.name)

    /**
     * True between notifyLayoutStarts and notifyLayoutFinish; while it is set, repaint does
     * nothing and runOrQueueAfterLayout defers its runnable.
     */
    private var isInLayout = false
    private val afterLayoutActions = ArrayList<() -> Unit>()
    /**
     * Set while a change from either side is being applied. The model handlers and the send
     * methods return early while it is set, so if applying a value leads to a
     * sendPositionToClientIfNeeded call, that call does not write back.
     */
    internal var reenterLock = false

    /**
     * Terminating this ends the model subscriptions, the focus listener and the LuxHostService
     * registration. It also ends any binding, because the binding lifetime is intersected with it.
     */
    val lifetime = outerLifetime.createNested()
    /**
     * Holds the current binding's lifetime; the closing action registered in bindTo sets it back
     * to null.
     */
    private var bindingLifetime: LifetimeDefinition? = null
    val disposable = lifetime.createNestedDisposable()
    val luxId = LuxHostService.getInstance().register(lifetime, this)

    /**
     * Non-null exactly while bound; isBound, session, painting and the font and colour setters all
     * depend on it.
     */
    private var graphicsAdapter: LuxGraphicsAdapter? = null

    init {
        if (logger.isTraceEnabled)
            logger.trace("$this")
        if (paranoidLogger.isTraceEnabled)
            paranoidLogger.trace(Throwable())

        // Termination started from outside still runs dispose, so focus is restored however the
        // adapter ends.
        lifetime.onTermination { dispose() }

        model.position.advise(lifetime) {
            if (logger.isTraceEnabled)
                logger.trace("$it${model.location}")
            receivePosition(it.fromLxInt())
        }
        model.size.advise(lifetime) {
            if (logger.isTraceEnabled)
                logger.trace("$it${model.location}")
            receiveSize(it.width, it.height)
        }
        model.events.advise(lifetime) {
            if (logger.isTraceEnabled)
                logger.trace("$it${model.location}")
            receiveEvent(it)
        }
        model.visible.advise(lifetime) {
            if (logger.isTraceEnabled)
                logger.trace("$it${model.location}")
            receiveVisibilityChange(it)
        }
        model.graphicsConfiguration.advise(lifetime) {
            // This has no effect until the adapter is bound, because setGraphicsConfiguration
            // returns false when there is no graphicsAdapter.
            setGraphicsConfiguration(fromModel(it))
        }
        // The handler is assigned rather than advised, so a later assignment to requestRepaint
        // replaces it.
        model.requestRepaint.set { _ ->
            if (logger.isTraceEnabled)
                logger.trace("")
            repaint()
        }

        trackInputLocation()
    }

    /**
     * For Swing root pane containers this is the content pane, otherwise the window itself;
     * receiveSize and sendSizeToClientIfNeeded measure and size this component.
     */
    protected val contentPane: Container
        get() = (window as? RootPaneContainer)?.contentPane ?: window

    /**
     * Null while unbound; in that case receiveEvent logs the event and drops it.
     */
    val session: ClientAppSession?
        get() = graphicsAdapter?.connection?.session

    val isBound: Boolean
        get() = graphicsAdapter != null

    /**
     * Applies the model's visibility to the window; it is skipped while setVisible or another
     * update holds reenterLock. The window is repainted only when shown and bound.
     */
    private fun receiveVisibilityChange(v: Boolean) {
        if (reenterLock) {
            return
        }
        reenterLock = true
        try {
            window.isVisible = v

            if (v && isBound) {
                window.repaint()
            }
        } finally {
            reenterLock = false
        }
    }

    /**
     * A true result means the key event was not handled by the toolkit, which makes receiveEvent
     * fire it on unprocessedKeyEvents. This base version always returns false, so only subclasses
     * can report it.
     */
    protected open fun runWithKeyEventCatching(action: () -> Unit): Boolean {
        action()
        return false
    }

    /**
     * The last MOUSE_PRESSED produced by dispatch; Dragged events are converted together with it
     * so that a drag is tied to the press that began it.
     */
    private var lastMousePressedEvent: MouseEvent? = null

    private fun receiveEvent(event: LxEvent) {
        val session = session
        if (session == null) {
            logger.error("$event$this")
            return
        }

        runWithKeyEventCatching {
            val dragged = (event as? LxMouseEvent)?.type == LxMouseEventType.Dragged
            // Conversion and dispatch run under the session's client id.
            val awtEvent = ClientId.withClientId(session.clientId) {
                UnattendedHostEventHelper.convertAndDispatchLxEvent(
                    session, event, window,
                    if (dragged) lastMousePressedEvent else null
                )
            }

            // Only a press replaces the remembered event; the id check implies a MouseEvent, which
            // makes the cast hold.
            if (awtEvent?.id == MouseEvent.MOUSE_PRESSED) {
                lastMousePressedEvent = awtEvent as MouseEvent
            }
        }.also {
            if (it && event is LxKeyEvent) {
                //if the keyEvent was not dispatched by Toolkit, then we fire it in model.
                model.unprocessedKeyEvents.fire(event)
            }
        }
    }

    /**
     * Returns early when the window is already showing at p. When it is not showing, the location
     * is still set, but no move event or repaint follows; the finally block still releases the
     * lock.
     */
    private fun receivePosition(p: Point) {
        if (window.isShowing && window.location == p) return

        if (reenterLock) return

        reenterLock = true
        try {
            window.location = p

            if (!window.isShowing) return
            // The move is dispatched through IdeEventQueue explicitly so that component listeners
            // see it.
            val event = ComponentEvent(window, ComponentEvent.COMPONENT_MOVED)
            IdeEventQueue.getInstance().dispatchEvent(event)

            window.repaint()
        } finally {
            reenterLock = false
        }
    }

    /**
     * Ignores non-positive sizes such as 0x300 and sizes equal to the content pane's current size.
     * Otherwise it sets the preferred size on both the content pane and the window, then packs, so
     * that pack settles on the requested size.
     */
    protected open fun receiveSize(width: Int, height: Int) {
        val dimension = Dimension(width, height)
        if (width <= 0 || height <= 0) return
        if (contentPane.size == dimension) return

        if (reenterLock) return
        reenterLock = true
        try {
            contentPane.preferredSize = dimension
            window.preferredSize = dimension

            contentPane.revalidate()
            window.pack()

            if (window.isVisible) {
                window.repaint()
            }
        } finally {
            reenterLock = false
        }
    }

    /**
     * Writes the window's location to model.position, but only while the window is showing and no
     * other update holds the lock.
     */
    fun sendPositionToClientIfNeeded() {
        if (reenterLock) return
        reenterLock = true
        try {
            if (!window.isShowing) return
            val point = window.location.toLx()

            if (logger.isTraceEnabled)
                logger.trace("${model.position.valueOrNull}$point${model.location}")
            if (paranoidLogger.isTraceEnabled)
                paranoidLogger.trace(Throwable())

            model.position.set(point)
        } finally {
            reenterLock = false
        }
    }

    /**
     * initialSize, when given, replaces contentPane.size; bindTo passes window.size. It compares
     * against model.size but writes model.preferredSize. For example, with a model size of 800x600
     * and a content size of 800x580, preferredSize becomes 800x580; when the two sizes are equal,
     * nothing is written.
     */
    open fun sendSizeToClientIfNeeded(initialSize: Dimension?) {
        if (reenterLock) return
        reenterLock = true
        try {
            val oldSize = model.size.valueOrNull
            val currentSize = initialSize ?: contentPane.size
            if (oldSize == null || oldSize.width != currentSize.width || oldSize.height != currentSize.height) {
                if (window.isShowing) {
                    window.revalidate()
                }

                if (logger.isTraceEnabled)
                    logger.trace("${model.preferredSize.valueOrNull}${currentSize.toLx()}${model.location}")
                if (paranoidLogger.isTraceEnabled)
                    paranoidLogger.trace(Throwable())

                model.preferredSize.set(currentSize.toLx())
            }
        } finally {
            reenterLock = false
        }
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    open fun adjustWindowSizeIfNeeded() {
    }

    /**
     * A second bind while already bound is only logged. Position and size are pushed before the
     * graphics adapter is created, so the model describes the window first.
     */
    fun bindTo(connection: LuxHostConnection) {
        if (logger.isTraceEnabled)
            logger.trace("$this$connection")
        if (paranoidLogger.isTraceEnabled)
            paranoidLogger.trace(Throwable())

        if (isBound) {
            logger.warn("")
            return
        }

        if (window.isShowing) {
            sendPositionToClientIfNeeded()
            sendSizeToClientIfNeeded(window.size)
        }

        // This lifetime ends when either the adapter or the connection ends, or when unbind
        // terminates it. The closing action disposes the graphics adapter, so isBound becomes
        // false again.
        val definition = LifetimeDefinition(lifetime.intersect(connection.lifetime))
        definition.bracketIfAlive({
            graphicsAdapter = connection.bindAdapter(definition, this, model)
            LuxBackendLocalBindingManager.bindLocalComponentsIfNeeded(definition, this)
        }, {
            graphicsAdapter?.dispose()
            graphicsAdapter = null
            bindingLifetime = null
        })
        bindingLifetime = definition

        // This must follow the bracket: setGraphicsConfiguration needs graphicsAdapter to be set
        // already.
        guessInitialGraphicsConfiguration()

        repaint()
    }

    /**
     * Terminating the binding lifetime runs the closing action registered in bindTo.
     */
    fun unbind() {
        if (logger.isTraceEnabled)
            logger.trace("$this")

        if (!isBound) {
            logger.warn("")
            return
        }

        bindingLifetime?.terminate()
    }

    /**
     * When unbound, each access allocates a new 1x1 image.
     */
    val imageProxy: Image
        get() = graphicsAdapter?.backBuffer ?: createMockBuffer()

    fun getGraphicsConfiguration() = window.graphicsConfiguration

    val colorModel: ColorModel
        get() = window.graphicsConfiguration.colorModel

    /**
     * Each access creates a new Graphics2D, from the adapter when bound and otherwise from a 1x1
     * image.
     */
    val graphics: Graphics2D
        get() {
            return graphicsAdapter?.createGraphics() ?: createMockBuffer().createGraphics()
        }

    /**
     * Returns null while unbound; the colour and font setters below likewise do nothing until
     * bound.
     */
    fun getFontMetrics(font: Font): FontMetrics? {
        return graphicsAdapter?.getFontMetrics(font)
    }

    fun setForeground(c: Color) {
        graphicsAdapter?.setColor(c)
    }

    fun setBackground(c: Color) {
        graphicsAdapter?.setBackground(c)
    }

    fun setFont(f: Font) {
        graphicsAdapter?.setFont(f)
    }

    /**
     * This is also reached from the lifetime's termination callback. Focus is restored after the
     * subscriptions have ended.
     */
    fun dispose() {
        if (logger.isTraceEnabled)
            logger.trace("$this")
        lifetime.terminate()

        restoreFocus()
    }

    /**
     * Asks for default focus only when the window itself owns focus, or when the current focus
     * owner has the window on its path to the root. Focus held elsewhere is left alone.
     */
    private fun restoreFocus() {
        val focusManager = IdeFocusManager.getGlobalInstance()
        if (!window.isFocusOwner) {
            val owner = focusManager.focusOwner

            val goBack = owner?.pathToRoot()?.any { it == window } ?: false
            if (!goBack) {
                return
            }
        }

        focusManager.requestDefaultFocus(false)
    }

    /**
     * The lookup uses the window's bounds with the location taken from locationOnScreen, which
     * here is window.location.
     */
    private fun guessInitialGraphicsConfiguration() {
        val rectangle = window.bounds
        rectangle.location = locationOnScreen

        setGraphicsConfiguration(IdeGraphicsEnvironment.getInstance().findGraphicsConfigurationFor(rectangle))
    }

    /**
     * Returns true only when bound, gc is a non-null LuxGraphicsConfiguration and gc differs from
     * the window's current one. The configuration is then set on the AWT component through
     * AWTAccessor and on the adapter, followed by a repaint.
     */
    fun setGraphicsConfiguration(gc: GraphicsConfiguration?): Boolean {
        val adapter = graphicsAdapter ?: return false
        if (gc == null) return false

        if (gc !is LuxGraphicsConfiguration || gc == window.graphicsConfiguration) {
            return false
        }

        if (logger.isTraceEnabled)
            logger.trace("$this$gc")
        if (paranoidLogger.isTraceEnabled)
            paranoidLogger.trace(Throwable())

        AWTAccessor.getComponentAccessor().setGraphicsConfiguration(window, gc)
        adapter.setGraphicsConfiguration(gc)

        if (window.isVisible) {
            window.repaint()
        }

        repaint()

        return true
    }

    /**
     * Showing a window first tries to bind it. The method returns early only when the window and
     * the model both already hold v; an unset model value counts as false.
     */
    fun setVisible(v: Boolean) {
        if (v) {
            if (!isBound)
                LuxHostService.getInstance().bindIfPossible(this)
        }

        if (v == window.isVisible && v == model.visible.valueOrDefault(false)) return

        if (logger.isTraceEnabled)
            logger.trace("${model.visible.valueOrNull}$v${model.location}")
        if (paranoidLogger.isTraceEnabled)
            paranoidLogger.trace(Throwable())

        window.isVisible = v

        // The model is written under the lock so that receiveVisibilityChange does not apply the
        // same value again. If the lock is already held, the model is left unchanged.
        if (!reenterLock) {
            reenterLock = true
            try {
                model.visible.set(v)
            } finally {
                reenterLock = false
            }
        }

        if (v) {
            repaint()
        }
    }

    /**
     * Returns true at once when lightweightChild already owns focus; otherwise the result comes
     * from deliverFocus.
     */
    fun requestFocus(
        lightweightChild: Component, temporary: Boolean,
        focusedWindowChangeAllowed: Boolean, time: Long, cause: FocusEvent.Cause
    ): Boolean {
        val currentFocused = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner
        if (currentFocused == lightweightChild) return true
        return IdeKeyboardFocusManagerPeer.deliverFocus(currentFocused, lightweightChild,
            window, temporary, focusedWindowChangeAllowed, time, cause)
    }

    fun flush() {
        graphicsAdapter?.flush()
    }

    /**
     * Paints the window into a fresh Graphics from the adapter, then flushes it. This is skipped
     * during layout, and notifyLayoutFinish repaints the window afterwards.
     */
    fun repaint() {
        if (isInLayout) return
        if (!isBound) return

        paint(graphicsAdapter?.createGraphics())
        graphicsAdapter?.flush()
    }

    /**
     * Uses the cursor of the component under the mouse, or the default cursor when there is none.
     */
    fun updateCursor() {
        val componentUnderCursor = IdeMouseInfoPeer.getComponentUnderCursor()
        val cursor = componentUnderCursor?.cursor ?: Cursor.getDefaultCursor()

        model.cursor.set(cursor.toLx())
    }

    fun paint(g: Graphics?) {
        window.paint(g)
    }

    fun print(g: Graphics?) {
        window.print(g)
    }

    /**
     * This is the window's plain location, with no conversion to screen coordinates.
     */
    val locationOnScreen
        get() = window.location

    /**
     * This reports the window's current size.
     */
    val minimumSize
        get() = window.size

    fun notifyLayoutStarts() {
        isInLayout = true
    }

    /**
     * Queued actions run in the order they were added and are then cleared.
     */
    fun notifyLayoutFinish() {
        isInLayout = false
        afterLayoutActions.forEach { it() }
        afterLayoutActions.clear()

        if (window.isVisible) {
            window.repaint()
        }
    }

    fun runOrQueueAfterLayout(runnable: () -> Unit) {
        if (!isInLayout) {
            runnable()
            return
        }
        afterLayoutActions.add(runnable)
    }

    /**
     * The entry is registered under the caller's lifetime, not the adapter's.
     */
    fun addLocalComponent(lifetime: Lifetime, localComponentModel: LxLocalComponent): LxLocalComponentId {
        val id = LxLocalComponentId(localComponentCounter++)
        model.localComponents.addUnique(lifetime, id, localComponentModel)

        if (logger.isTraceEnabled)
            logger.trace("${localComponentModel.javaClass.name}$id$this")

        return id
    }

    /**
     * Follows focus changes inside the window for the lifetime of this adapter.
     */
    private fun trackInputLocation() {
        trackFocusedComponentInWindow(window, lifetime, Consumer { })
    }

    /**
     * The listener receives the new value of each property change on the current
     * KeyboardFocusManager, or null when that value is not a Component. When the lifetime ends,
     * the listener is removed and receives null once.
     */
    private fun trackFocusedComponentInWindow(window: Window, lifetime: Lifetime, listener: Consumer<Component?>) {
        val keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager()
        val kfmListener = object : PropertyChangeListener {
            override fun propertyChange(evt: PropertyChangeEvent) {
                listener.accept(evt.newValue as? Component)
            }
        }
        lifetime.bracketIfAlive({
            keyboardFocusManager.addPropertyChangeListener(kfmListener)
        }, {
            keyboardFocusManager.removePropertyChangeListener(kfmListener)
            listener.accept(null)
        })
    }

    /**
     * Returns 0 while unbound.
     */
    fun drawOperationsCollected(): Int = graphicsAdapter?.drawOperationsCollected() ?: 0

    fun clearDrawOperations() = graphicsAdapter?.clear()

    /**
     * A 1x1 RGB image built with the window's graphics configuration; it is used whenever no
     * graphics adapter is bound.
     */
    private fun createMockBuffer(): BufferedImage {
        return ImageUtil.createImage(getGraphicsConfiguration(), 1, 1, BufferedImage.TYPE_INT_RGB)
    }

    override fun toString(): String {
        val bound = if (isBound) "" else ""
        return "${javaClass.simpleName}$bound$luxId${window.javaClass.simpleName}"
    }
}
