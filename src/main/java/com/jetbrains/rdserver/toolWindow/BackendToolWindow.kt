/*
 * Presents one client session's tool window on the server as a ToolWindowEx. Anchor, visibility,
 * side-tool flag, stripe title and close permission are read from a BeToolWindow model, while
 * show, hide, activate and remove go to the project's BackendServerToolWindowManager under the
 * session's client id. An optional ToolWindowFactory runs lazily: init() runs its availability
 * check, init and manage steps once, and content is built only when the content manager or title
 * is first requested. Many setters do nothing, the type is always DOCKED and the content UI is
 * always TABBED. Callbacks passed to show, hide and setAvailable are queued with invokeLater after
 * the call returns.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.ide.impl.ContentManagerWatcher
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowContentUiType
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ToolWindowType
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.impl.InternalDecorator
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.cancelOnDispose
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.toolWindows.toIdeaAnchor
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import java.awt.Rectangle
import java.awt.event.InputEvent
import java.util.function.Supplier
import javax.swing.Icon
import javax.swing.JComponent
import kotlinx.coroutines.launch

class BackendToolWindow(
    private val _id: String,
    val session: ClientProjectSession,
    private val _model: BeToolWindow,
    internal val toolWindowFactory: ToolWindowFactory?,
    private val lifetime: Lifetime
) : ToolWindowEx {

    /**
     * Parent disposable for this window: the content manager is registered under it in the init
     * block, isDisposed checks it, and the factory's manage coroutine is cancelled when it is
     * disposed.
     */
    private val _disposable = Disposer.newDisposable()
    private val _contentManager = BackendContentManager(this)
    private val _decorator = BackendToolwindowHeaderDecorator(this)
    /**
     * Starts true; setAvailable changes it and also hides the window when it turns false.
     */
    private var _available = true

    private var _icon: Icon? = null
    /**
     * Cached conversion of _icon, built by getIconModel and cleared by setIcon whenever the icon
     * changes.
     */
    private var _iconModel: IconModel? = null

    /**
     * One-shot guards for init() and createContentIfNeeded(); they are set before the factory null
     * check, so a window without a factory is still marked as done.
     */
    private var _initialized = false
    private var _contentCreated = false
    private var additionalGearActions: ActionGroup? = null
    internal var titleActions: List<AnAction>? = null

    init {
        Disposer.register(_disposable, _contentManager)
        // The component is the content manager's component, so the header decorator wraps the
        // content panel.
        _decorator.add(component)
    }

    private val westActionGroup = DefaultActionGroup()

    /**
     * The cast throws ClassCastException if the project's ToolWindowManager is not the backend
     * implementation.
     */
    val toolWindowManager: BackendServerToolWindowManager
        get() = ToolWindowManager.getInstance(project) as BackendServerToolWindowManager

    /**
     * Repeated calls return at once. With a factory, availability is set from shouldBeAvailable
     * before the factory's init runs.
     */
    internal fun init() {
        if (_initialized) return
        _initialized = true
        if (toolWindowFactory == null) return
        // Runs the factory calls as this session's client, so they see its client id rather than
        // the caller's.
        ClientId.withClientId(session.clientId) {
            isAvailable = toolWindowFactory.shouldBeAvailable(project)
            toolWindowFactory.init(this)
            // manage runs in the lifetime's coroutine scope with the client id in its context, and
            // it stops when this window's disposable is disposed.
            lifetime.coroutineScope.launch(session.clientId.asContextElement()) {
                toolWindowFactory.manage(this@BackendToolWindow, toolWindowManager)
            }.cancelOnDispose(disposable)
        }
    }

    /**
     * Runs createToolWindowContent at most once, on the first call to getContentManager or
     * getTitle.
     */
    internal fun createContentIfNeeded() {
        if (_contentCreated) return
        _contentCreated = true
        if (toolWindowFactory == null) return
        ClientId.withClientId(session.clientId) {
            toolWindowFactory.createToolWindowContent(project, this)
        }
    }

    override fun getId() = _id

    override fun getDisposable() = _disposable

    override fun getProject() = session.project

    override fun isDisposed() = Disposer.isDisposed(_disposable)

    override fun getComponent(): JComponent = _contentManager.component

    override fun getContentManager(): ContentManager {
        createContentIfNeeded()
        return _contentManager
    }

    /**
     * Unlike getContentManager, this never triggers content creation and returns null until
     * content exists.
     */
    override fun getContentManagerIfCreated(): ContentManager? {
        if (!_contentCreated) return null
        return _contentManager
    }

    override fun getDecorator(): InternalDecorator = _decorator

    override fun getDecoration(): ToolWindowEx.ToolWindowDecoration {
        return ToolWindowEx.ToolWindowDecoration(_icon, additionalGearActions)
    }

    override fun getAnchor() = _model.position.toIdeaAnchor()

    override fun setAnchor(anchor: ToolWindowAnchor, runnable: Runnable?) {
    }

    override fun canCloseContents() = _model.canCloseContents

    override fun isSplitMode() = _model.sideTool

    override fun setSplitMode(isSplit: Boolean, runnable: Runnable?) {
    }

    override fun getReady(requestor: Any): ActionCallback {
        return ActionCallback.DONE
    }

    /**
     * A model with no state value counts as Hidden, so the window is only visible once the model
     * reports another state.
     */
    override fun isVisible() = _model.state.valueOrDefault(BeToolWindowState.Hidden) != BeToolWindowState.Hidden

    override fun isActive(): Boolean {
        // Hidden windows return false without asking the manager.
        if (!isVisible) return false
        return ClientId.withClientId(session.clientId) {
            toolWindowManager.isActiveToolWindow(id)
        }
    }

    override fun activate(runnable: Runnable?, autoFocusContents: Boolean, forced: Boolean) {
        ClientId.withClientId(session.clientId) {
            toolWindowManager.activateToolWindow(id, runnable, autoFocusContents)
        }
    }

    /**
     * The runnable is not tied to the window actually showing; it is queued to run later on the UI
     * thread after the request.
     */
    override fun show(runnable: Runnable?) {
        ClientId.withClientId(session.clientId) {
            toolWindowManager.showToolWindow(id)
        }
        callLater(runnable)
    }

    override fun hide(runnable: Runnable?) {
        ClientId.withClientId(session.clientId) {
            toolWindowManager.hideToolWindow(id, false)
        }
        callLater(runnable)
    }

    override fun remove() {
        ClientId.withClientId(session.clientId) {
            toolWindowManager.unregisterToolWindow(id)
        }
    }

    override fun isAutoHide() = false

    override fun setAutoHide(state: Boolean) {
    }

    override fun getType() = ToolWindowType.DOCKED

    override fun setType(type: ToolWindowType, runnable: Runnable?) {
    }

    override fun getInternalType() = ToolWindowType.DOCKED

    override fun getIcon() = _icon

    override fun setIcon(icon: Icon) {
        if (icon == _icon) return
        _icon = icon
        _iconModel = null
    }

    /**
     * Converts the current icon on first use and caches it; returns null while no icon is set.
     */
    fun getIconModel(): IconModel? {
        if (_iconModel != null) return _iconModel
        val icon = _icon ?: return _iconModel
        _iconModel = icon.toModel()
        return _iconModel
    }

    override fun getTitle(): String? {
        // Reading contentManager here creates the content if needed; the title is the selected
        // content's display name, or null when nothing is selected.
        val selectedContent = contentManager.selectedContent ?: return null
        return selectedContent.displayName
    }

    override fun setTitle(title: String?) {
    }

    override fun getStripeTitle(): String = _model.title.text.value

    /**
     * The supplier reads stripeTitle on each call, so it follows later changes to the model's
     * title.
     */
    override fun getStripeTitleProvider(): Supplier<String> = Supplier { stripeTitle }

    override fun setStripeTitle(title: String) {
    }

    override fun setStripeTitleProvider(title: Supplier<String>) {
    }

    override fun isAvailable() = _available

    override fun setAvailable(value: Boolean) {
        setAvailable(value, null)
    }

    /**
     * Only a change from true to false hides the window. This hide call runs under the current
     * client id, not the session's. The runnable is queued even when the value does not change.
     */
    override fun setAvailable(value: Boolean, r: Runnable?) {
        if (_available != value) {
            _available = value
            if (!value) {
                toolWindowManager.hideToolWindow(id, false)
            }
        }
        callLater(r)
    }

    override fun setContentUiType(value: ToolWindowContentUiType, r: Runnable?) {
    }

    override fun setDefaultContentUiType(value: ToolWindowContentUiType) {
    }

    override fun getContentUiType() = ToolWindowContentUiType.TABBED

    override fun installWatcher(contentManager: ContentManager) {
        ContentManagerWatcher.watchContentManager(this, contentManager)
    }

    override fun addContentManagerListener(listener: ContentManagerListener) {
        _contentManager.addContentManagerListener(listener)
    }

    override fun setDefaultState(anchor: ToolWindowAnchor?, type: ToolWindowType?, floatingBounds: Rectangle?) {
    }

    override fun setToHideOnEmptyContent(hideOnEmpty: Boolean) {
    }

    override fun isShowStripeButton(): Boolean {
        // Without a host tool window the stripe button is reported as shown.
        val hostToolWindow = toolWindowManager.getHostToolWindow(id) ?: return true
        return hostToolWindow.isShowStripeButton //TODO: Who sets it? Semantics?
    }

    override fun setShowStripeButton(shown: Boolean) {
    }

    override fun showContentPopup(inputEvent: InputEvent) {
    }

    override fun setTitleActions(actions: MutableList<out AnAction>) {
        this.titleActions = actions
    }

    override fun stretchWidth(value: Int) {
    }

    override fun stretchHeight(value: Int) {
    }

    override fun setAdditionalGearActions(additionalGearActions: ActionGroup?) {
        this.additionalGearActions = additionalGearActions
    }

    internal fun getWestActionGroup(): DefaultActionGroup {
        return westActionGroup
    }

    /**
     * Replaces all actions in the west group with the given ones, in the given order.
     */
    override fun setTabActions(vararg actions: AnAction) {
        westActionGroup.removeAll()
        westActionGroup.addAll(*actions)
    }

    override fun setTabDoubleClickActions(actions: List<AnAction>) {
    }

    /**
     * A null runnable is ignored; otherwise it is queued on the application's UI thread and never
     * runs synchronously.
     */
    private fun callLater(r: Runnable?) {
        if (r != null) {
            ApplicationManager.getApplication().invokeLater(r)
        }
    }
}
