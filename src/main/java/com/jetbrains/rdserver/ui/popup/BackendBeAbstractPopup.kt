/*
 * Shows a popup on a client by recording its title, size, focus and position in BePopupSettings
 * and building a BeAbstractPopup model, instead of opening a Swing popup window. Each show entry
 * point turns its argument into one BePopupPositionContext through trySetContext, then calls
 * show(owner), which builds the model under a nested lifetime. For remote sessions, show also
 * registers the model in the session's activePopups map. Removing that map entry triggers cleanup
 * on the UI thread. When a reflection handler is supplied, most overrides defer to AbstractPopup,
 * and show also reports the built model to the handler.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.PopupShowOptionsBuilder
import com.intellij.openapi.ui.popup.StackingPopupDispatcher
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.CaptionPanel
import com.intellij.ui.ComponentUtil
import com.intellij.ui.TitlePanel
import com.intellij.ui.awt.AnchoredPoint
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.AbstractPopup
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.ide.model.uiautomation.UIElementId
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.BeComponentAnchor
import com.jetbrains.rd.ide.model.BeEditorAnchor
import com.jetbrains.rd.ide.model.BePopupPositionActiveWindowContext
import com.jetbrains.rd.ide.model.BePopupPositionComponentContext
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.ide.model.BePopupPositionDataContextContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorAnchorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionFocusContext
import com.jetbrains.rd.ide.model.BePopupPositionScreenPointContext
import com.jetbrains.rd.ide.model.BePopupRelativePoint
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.protocol.PermittedModalityProtocolEntities
import com.jetbrains.rd.ui.bedsl.dsl.getText
import com.jetbrains.rd.ui.bedsl.dsl.util.BeControlSizes
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdserver.editors.textControlId
import com.jetbrains.rdserver.lux.util.isUnderDirectTransfer
import com.jetbrains.rdserver.ui.BeBackendContextProvider
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import com.jetbrains.rdserver.ui.feelLuckUi.BeControlsFeelLuckyUiMarker
import com.jetbrains.rdserver.ui.popup.settings.BeLuxPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings

import java.awt.Component
import java.awt.Dimension
import java.awt.Point
import java.awt.Window
import java.awt.event.InputEvent
import java.util.concurrent.atomic.AtomicInteger

import javax.swing.JComponent
import javax.swing.JWindow
import javax.swing.SwingUtilities

/**
 * The settings object is mutated by almost every override and read when show builds the model. The
 * content provider can be replaced later, but only the provider passed to the constructor gets to
 * call modifySettings.
 */
@Suppress("UnstableApiUsage")
open class BackendBeAbstractPopup(
  private val settings: BePopupSettings,
  private var popupContentProvider: BePopupContentProvider,
  private val reflectionHandler: BackendBePopupReflectionHandler? = null,
) : AbstractPopup() {
  /**
   * Holds process-wide state shared by every popup instance: the id counter and the string tables
   * used for client property keys and trace messages.
   */
  companion object {
    // Strings are stored packed and masked; each one is decoded on first use
    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * Lazy cache with one entry per slot of encodedStrings; decodeString fills a slot on first
     * request and returns the cached string afterwards.
     */
    private val decodedStrings = arrayOfNulls<String>(38)

    /**
     * Each instance takes the next value, so ids start at 1 and are unique within the process; the
     * id keys activePopups and is the fallback data id in show.
     */
    private val idCounter = AtomicInteger()

    /**
     * Has 256 entries, so any low byte of a char's code is a valid index; decodeString takes from
     * it the amount subtracted from both starting keys.
     */
    private val KEY_TABLE = intArrayOf(
      127, 3, 12, 165, 102, 71, 250, 244, 212, 11, 130, 142, 91, 170, 31, 41,
      78, 227, 199, 132, 172, 122, 117, 75, 49, 189, 80, 167, 93, 224, 111, 232,
      101, 183, 229, 42, 197, 155, 35, 235, 52, 190, 44, 149, 218, 223, 48, 226,
      184, 154, 94, 247, 137, 9, 126, 251, 231, 201, 222, 131, 51, 103, 145, 27,
      24, 29, 123, 178, 162, 236, 248, 125, 23, 119, 239, 57, 99, 96, 81, 82,
      163, 168, 171, 202, 108, 5, 139, 147, 159, 240, 249, 152, 53, 61, 209, 16,
      17, 253, 136, 238, 14, 216, 15, 26, 252, 228, 33, 13, 34, 161, 140, 97,
      73, 10, 115, 54, 105, 63, 246, 104, 164, 106, 90, 192, 113, 175, 112, 234,
      116, 219, 129, 21, 120, 43, 141, 79, 95, 241, 83, 179, 39, 74, 243, 173,
      109, 174, 46, 19, 254, 47, 211, 59, 32, 221, 195, 196, 100, 214, 70, 65,
      200, 88, 203, 185, 22, 38, 186, 135, 110, 133, 182, 67, 89, 176, 7, 255,
      146, 177, 64, 76, 77, 134, 158, 8, 181, 160, 193, 121, 25, 237, 45, 204,
      198, 62, 2, 128, 86, 98, 92, 245, 210, 138, 118, 6, 153, 215, 151, 37,
      220, 56, 69, 18, 156, 87, 114, 187, 84, 169, 191, 50, 143, 150, 30, 85,
      206, 40, 66, 225, 205, 36, 4, 20, 148, 107, 28, 144, 180, 68, 242, 55,
      1, 124, 58, 60, 233, 72, 213, 208, 194, 157, 207, 0, 230, 188, 217, 166,
    )

    /**
     * Looks up whatever component the session's ConverterStorage holds under this data id and
     * returns it only if it is a Window, otherwise null.
     */
    fun getPopupWindow(popupId: Int, session: ClientAppSession): Window? {
      return ConverterStorage.getInstance(session).tryGetComponentByDataId(popupId) as? Window
    }

    // Splits the packed sources into length-prefixed chunks and unmasks each chunk
    private fun unpackStrings(): Array<String?> {
      val masks = intArrayOf(30, 28, 67, 93, 3, 127, 35)
      val result = arrayOfNulls<String>(38)
      var count = 0
      // Each source starts with a chunk of the given first length; after every chunk, the next
      // char holds the length of the following chunk.
      for ((packed, firstLength, key) in listOf(Triple("", 8, 84), Triple("", 12, 7))) {
        var index = -1
        var length = firstLength
        while (true) {
          index++
          val chars = packed.substring(index, index + length).toCharArray()
          for (i in chars.indices) {
            // The mask index cycles through the seven masks by position within the chunk, and each
            // is combined with the source's key.
            chars[i] = (chars[i].code xor (key xor masks[i % 7])).toChar()
          }
          result[count++] = String(chars).intern()
          index += length
          if (index >= packed.length) break
          length = packed[index].code
        }
      }
      return result
    }

    /**
     * The slot is the low 16 bits of id xor salt xor a constant, so different id and salt pairs
     * can name the same cached string.
     */
    private fun decodeString(id: Int, seed: Int, salt: Int): String {
      val slot = (id xor salt xor 0x2c5f) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The key table entry is picked by the first stored char, before any char is changed.
      val shift = KEY_TABLE[chars[0].code and 0xff]
      val mixed = seed xor salt
      // Both keys wrap into 0..255: with a low byte of 10 and a table value of 20, evenKey becomes
      // 10 - 20 + 256 = 246.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate keys. After each char, its key is rotated right by 3
      // bits within a byte and xored with the decoded char, so each output depends on every
      // earlier char of the same parity.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }

  /**
   * Fixed at construction, so the id is known before show and stays the same across repeated shows
   * of this instance.
   */
  private val popupId = idCounter.incrementAndGet()

  /**
   * Runs before any override can read settings, so the provider's changes are in place for every
   * later call.
   */
  init {
    popupContentProvider.modifySettings(settings)
  }

  fun getSettings() = settings
  fun getPopupContentProvider() = popupContentProvider
  fun setPopupContentProvider(popupContentProvider: BePopupContentProvider) {
    this.popupContentProvider = popupContentProvider
  }

  /**
   * A non-null handler selects the mode in which the superclass behaviour is used.
   */
  private fun isOriginalWithReflection() = reflectionHandler != null

  private var isShown: Boolean = false
  /**
   * Set by show and cleared by dispose; isVisible also requires the model to exist and be bound.
   */
  private var isVisible: Boolean = false
  private var isDisposed: Boolean = false
  /**
   * Null until show builds the model, and set back to null when the client removes the popup from
   * activePopups.
   */
  private var popupModel: BeAbstractPopup? = null

  /**
   * Does nothing here; subclasses may override it.
   */
  open fun setShowHints(show: Boolean) {
  }

  /**
   * Listeners are kept both in the superclass and in settings, because show notifies only the
   * copies in settings before the model is built.
   */
  override fun addListener(listener: JBPopupListener) {
    super.addListener(listener)
    settings.popupListeners += listener
  }

  override fun setAdText(s: String, alignment: Int) {
    if (isOriginalWithReflection()) return super.setAdText(s, alignment)

    settings.adText = s
  }

  @Suppress("UnstableApiUsage")
  override fun getTitle(): CaptionPanel {
    if (isOriginalWithReflection()) return super.getTitle()

    val titlePanel = CaptionPanel()
    val titleText = settings.title?.getText()
    return if (titleText.isNullOrEmpty()) titlePanel
    else TitlePanel(settings.titleIcon.regular, settings.titleIcon.inactive).apply {
      setText(titleText)
    }
  }

  override fun setCaption(title: String) {
    if (isOriginalWithReflection()) super.setCaption(title)
    settings.setTitle(title)
  }

  override fun isModalContext(): Boolean {
    if (isOriginalWithReflection()) return super.isModalContext()
    return settings.isModal
  }

  /**
   * Stored on the content provider, whose runnable is run at the end of the removal cleanup in
   * show.
   */
  override fun setFinalRunnable(finalRunnable: Runnable?) {
    if (isOriginalWithReflection()) return super.setFinalRunnable(finalRunnable)

    popupContentProvider.finalRunnable = finalRunnable
  }

  override fun setRequestFocus(requestFocus: Boolean) {
    if (isOriginalWithReflection()) super.setRequestFocus(requestFocus)

    settings.requestFocus = requestFocus
  }

  override fun setMinimumSize(size: Dimension?) {
    if (isOriginalWithReflection()) super.setMinimumSize(size)

    settings.minimumSize = size
  }

  /**
   * Returns true only after show has built a model, the popup has not been disposed, and the model
   * reports that it is bound.
   */
  override fun isVisible(): Boolean {
    if (isOriginalWithReflection()) return super.isVisible()

    if (popupModel == null) return false
    if (!isVisible) return false
    return popupModel?.isBound == true
  }

  /**
   * The popup is persistent only when neither cancel-on-click-outside nor
   * cancel-on-other-window-open is set.
   */
  override fun isPersistent(): Boolean {
    if (isOriginalWithReflection()) return super.isPersistent()

    if (settings.cancelOnClickOutside) return false
    if (settings.cancelOnOtherWindowOpen) return false
    return true
  }

  override fun showInCenterOf(aComponent: Component) {
    if (isOriginalWithReflection()) return super.showInCenterOf(aComponent)

    // A component with no id in the session's ConverterStorage cannot be referenced by the client,
    // so the superclass positioning is used instead.
    val anchorComponentId = ConverterStorage.getComponentId(aComponent, settings.session)
    if (anchorComponentId == null) {
      super.showInCenterOf(aComponent)
      return
    }

    val relativePoint = BePopupRelativePoint(
      UIElementId(anchorComponentId.toString()),
      BeComponentAnchor.CENTER,
      BeComponentAnchor.TOP_LEFT
    )
    trySetContext(BePopupPositionComponentContext(relativePoint))
  }

  override fun showUnderneathOf(aComponent: Component, useAlignment: Boolean) {
    if (isOriginalWithReflection()) return super.showUnderneathOf(aComponent)

    val anchorComponentId = ConverterStorage.getComponentId(aComponent, settings.session)
    if (anchorComponentId == null) {
      super.showUnderneathOf(aComponent, useAlignment)
      return
    }

    // Places the popup's top-left corner at the component's bottom-left corner.
    val relativePoint = BePopupRelativePoint(
      UIElementId(anchorComponentId.toString()),
      BeComponentAnchor.BOTTOM_LEFT,
      BeComponentAnchor.TOP_LEFT
    )

    trySetContext(BePopupPositionComponentContext(relativePoint))
    show(aComponent)
  }

  override fun show(point: RelativePoint) {
    if (isOriginalWithReflection()) return super.show(point)

    // Uses the preferred size if one was set explicitly, otherwise the current size, so that
    // getPointContext can take the popup's extent into account.
    val popupSize = if (content.isPreferredSizeSet) content.preferredSize else content.size
    val contextCandidate = BeBackendContextProvider.getPointContext(
      settings.session,
      point,
      popupSize,
    )
    // When no context can be derived from the point, the popup is shown with whatever context
    // settings already hold.
    if (contextCandidate != null) {
      trySetContext(contextCandidate)
    }
    show(point.component)
  }

  override fun showInBestPositionFor(dataContext: DataContext) {
    if (isOriginalWithReflection()) return super.showInBestPositionFor(dataContext)

    val component = dataContext.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)
    // A context component other than the popup's own content that is under direct transfer gets a
    // location computed here; otherwise the client is left to choose from the data context.
    if (component != null && component != content && isUnderDirectTransfer(component)) {
      val relativePoint = JBPopupFactory.getInstance().guessBestPopupLocation(dataContext)
      show(relativePoint)
      return
    }
    trySetContext(BePopupPositionDataContextContext())
    show(component)
  }

  override fun showInBestPositionFor(editor: Editor) {
    if (isOriginalWithReflection()) return super.showInBestPositionFor(editor)

    // An editor without a text control id cannot be referenced by the client, so the popup is not
    // shown at all.
    val textControlId = editor.textControlId ?: return
    val anchorPosition = editor.getUserData(PopupFactoryImpl.ANCHOR_POPUP_POSITION)
    if (anchorPosition == null) {
      trySetContext(BePopupPositionEditorContext(textControlId))
      show(editor.contentComponent)
    }
    else {
      // Visual positions are converted to logical line and column, and leansForward is kept,
      // before being sent as the anchor.
      val logicalPosition = editor.visualToLogicalPosition(anchorPosition)
      val anchor = BeEditorAnchor(logicalPosition.line, logicalPosition.column, logicalPosition.leansForward)
      trySetContext(
        BePopupPositionEditorAnchorContext(anchor, textControlId)
      )
      show(editor.contentComponent)
    }
  }

  override fun showInScreenCoordinates(owner: Component, point: Point) {
    if (isOriginalWithReflection()) return super.showInScreenCoordinates(owner, point)

    trySetContext(BePopupPositionScreenPointContext(point.x, point.y))
    show(owner)
  }

  override fun showInFocusCenter() {
    if (isOriginalWithReflection()) return super.showInFocusCenter()

    trySetContext(BePopupPositionFocusContext())
    show(WindowManager.getInstance().getFocusedComponent(this.project))
  }

  override fun showImpl(showOptions: PopupShowOptionsBuilder) {
    if (isOriginalWithReflection()) super.showImpl(showOptions)

    val options = showOptions.build()
    val owner = options.owner
    val ownerComponentId = ConverterStorage.getComponentId(owner, settings.session)
    val ownerAnchor = options.ownerAnchor
    // Without both an owner id and an owner anchor, the popup falls back to the raw screen
    // coordinates from the options.
    if (ownerComponentId == null || ownerAnchor == null) {
      trySetContext(BePopupPositionScreenPointContext(options.screenX, options.screenY))
      show(options.owner)
      return
    }

    val relativePoint = BePopupRelativePoint(
      UIElementId(ownerComponentId.toString()),
      ownerAnchor.toBeComponentAnchor(),
      options.popupAnchor.toBeComponentAnchor()
    )

    trySetContext(BePopupPositionComponentContext(relativePoint))
    show(options.owner)
  }

  /**
   * Bridges the non-null override to the nullable overload that does the actual work.
   */
  override fun show(owner: Component) {
    show(owner as Component?)
  }

  internal fun show(owner: Component?) {
    // Listeners hear beforeShown before the model exists, so they can still change settings that
    // getBeModel reads.
    for (listener in settings.popupListeners) {
      listener?.beforeShown(LightweightWindowEvent(this))
    }
    // This lifetime bounds the model, the stored window and every subscription made below; it is
    // terminated only in the removal cleanup.
    val lifetimeDefinition = Lifetime.Eternal.createNested()
    settings.owner = owner
    popupModel = settings.getBeModel(lifetimeDefinition, this, popupContentProvider)

    content.putClientProperty(decodeString(-58649427, 58627977, -58640159), true)

    // Captured at show time and reused for protocol pumping and for the deferred removal callback,
    // so that both run in the modality where the popup was opened.
    val modality =
      @Suppress("DEPRECATION", "UnstableApiUsage")
      ModalityState.current()
    if (!settings.session.isLocal) {
      val session = settings.session
      val model = BackendPopupModelHost.getInstance(session).uiModel

      // Only a focusable popup in a controller session gets a BackendPopupWindow stored against
      // the model, which lets getPopupWindow find it later.
      if (settings.focusable && session.isController) {
        ConverterStorage.getInstance(session).storeComponent(
          BackendPopupWindow(ComponentUtil.getWindow(owner)),
          popupModel!!,
          lifetimeDefinition
        )

        popupModel!!.result.advise(lifetimeDefinition) { res ->
          if (res == DialogResult.CLOSE) {
            // Prefers the data id assigned to the model and falls back to popupId when none is
            // set.
            val dataId = popupModel!!.dataId.valueOrNull ?: popupId
            getPopupWindow(dataId, session)?.dispose()
          }
        }
      }

      logger<BackendBeAbstractPopup>().trace(
        decodeString(-58649432, 58636683, -58640159) + popupId + decodeString(-58649431, 58634104, -58640159) + session.clientId)
      PermittedModalityProtocolEntities.getInstance().setModalityForPumping(lifetimeDefinition, popupModel!!, modality)

      // Putting the model into activePopups makes it visible to the client. Removing this key,
      // whether done by the client or by dispose, fires the callback registered next.
      model.activePopups[popupId] = popupModel!!
      model.activePopups.adviseRemoveItem(lifetimeDefinition, popupId, modality) {
        logger<BackendBeAbstractPopup>().trace(
          decodeString(507726585, 507733271, 507733634) + popupId + decodeString(507726584, 507722457, 507733634) + session.clientId)
        // The cleanup order matters. The result is recorded first and the model reference is
        // dropped. Then the lifetime is terminated, ending all subscriptions. Only after that do
        // cancel and the final runnable run.
        setOk(settings.ok)
        popupModel = null
        BackendFeelLuckyUiHelper.getInstance(session).tryExecuteWithUiInteractionMarker(BeControlsFeelLuckyUiMarker()) {
          logger<BackendBeAbstractPopup>().trace(decodeString(-659440417, -659424877, -659451742) + session.clientId)
          lifetimeDefinition.terminate()
          cancel()
          popupContentProvider.finalRunnable?.run()
        }
      }
    }

    // beforeShow runs only in controller sessions, after the model has been registered.
    if (settings.session.isController) {
      this.beforeShow()
    }

    if (isOriginalWithReflection()) {
      reflectionHandler?.reflectedPopupWasShown(this, popupModel!!)
    }

    // Tells the client the content is ready and asks it to size the popup to its default.
    popupModel!!.loaded.fire()
    popupModel!!.resize.fire(BeControlSizes.DefaultSize)

    // Marks the content as showing and parents it to the owner, so code that walks the Swing
    // hierarchy from the content behaves as if the popup were on screen.
    UIUtil.markAsShowing(content, true)
    UIUtil.setFosterParent(content, owner)
    (SwingUtilities.getWindowAncestor(component) as? JWindow)?.rootPane?.putClientProperty(decodeString(-58649434, 58634018, -58640159), this)
    isShown = true
    isVisible = true
  }

  /**
   * Outside reflection mode, the superclass checks are skipped and showing is always allowed.
   */
  override fun canShow(): Boolean {
    if (!isOriginalWithReflection()) return true

    return super.canShow()
  }

  /**
   * Outside reflection mode, the content comes from the provider, so it can differ after
   * setPopupContentProvider.
   */
  override fun getContent(): JComponent {
    if (!isOriginalWithReflection()) return popupContentProvider.initialContent

    return super.getContent()
  }

  override fun showCenteredInCurrentWindow(project: Project) {
    if (isOriginalWithReflection()) super.showCenteredInCurrentWindow(project)

    val projectId = project.rdProjectId
    trySetContext(BePopupPositionActiveWindowContext(projectId))
    show(getCurrentWindow(project))
  }

  /**
   * The first context wins. If settings already held a context before a show call, every later
   * positioning request is ignored for as long as that context stays set.
   */
  private fun trySetContext(popupContext: BePopupPositionContext) {
    if (settings.context != null) return
    settings.context = popupContext
  }

  /**
   * Only a Lux content provider sends the new size to a live model; with other providers the size
   * is just kept in settings.
   */
  override fun setSize(size: Dimension) {
    if (isOriginalWithReflection()) super.setSize(size)

    settings.size = size
    if (popupContentProvider is BeLuxPopupContentProvider) {
      popupModel?.resize?.fire(settings.size?.toBeControlSize() ?: BeControlSizes.DefaultSize)
    }
  }

  private fun Dimension.toBeControlSize(): BeControlSize = BeControlSizeCustom(width, height)

  override fun getSize(): Dimension {
    // Falls back from the size in settings to the superclass size, then to the preferred size of
    // the provider's initial content.
    return settings.size ?: super.getSize() ?: popupContentProvider.initialContent.preferredSize
  }

  override fun cancel(e: InputEvent?) {
    // The cancel result is set on the model before the superclass cancel runs; nothing happens to
    // the model if show was never called.
    popupModel?.result?.set(DialogResult.CANCEL)
    if (ApplicationManager.getApplication() != null) {
      // The stacking dispatcher is notified only while an application instance exists.
      StackingPopupDispatcher.getInstance().onPopupHidden(this)
    }

    super.cancel(e)
  }

  /**
   * Ignores the width and height flags and always asks the client to size the popup to its
   * default.
   */
  override fun pack(width: Boolean, height: Boolean) {
    if (isOriginalWithReflection()) super.pack(width, height)

    popupModel?.resize?.fire(BeControlSizes.DefaultSize)
  }

  /**
   * The guard makes repeated calls harmless. The first call sets the close result, which lets the
   * advise in show dispose the stored window. For remote sessions it also removes the activePopups
   * entry, which schedules the removal cleanup.
   */
  override fun dispose() {
    if (isDisposed) return
    popupModel?.result?.set(DialogResult.CLOSE)
    cancel(null)
    isDisposed = true
    UIUtil.markAsShowing(content, false)
    isShown = false
    isVisible = false
    val session = settings.session
    if (session.isRemote) BackendPopupModelHost.getInstance(session).uiModel.activePopups.remove(popupId)

    super.dispose()
  }

  override fun isDisposed(): Boolean {
    if (isOriginalWithReflection()) return super.isDisposed()

    return isDisposed
  }

  override fun getBestPositionFor(dataContext: DataContext): Point {
    // Outside reflection mode, returns the origin point instead of computing a position.
    if (!isOriginalWithReflection()) return Point()

    return super.getBestPositionFor(dataContext)
  }

  override fun removeListener(listener: JBPopupListener) {
    super.removeListener(listener)
    settings.popupListeners.remove(listener)
  }

  override fun isFocused(): Boolean {
    if (!isOriginalWithReflection()) return false

    return super.isFocused()
  }

  override fun moveToFitScreen() {
    if (!isOriginalWithReflection()) return

    super.moveToFitScreen()
  }

  override fun isNativePopup(): Boolean {
    if (!isOriginalWithReflection()) return false

    return super.isNativePopup()
  }
}

/**
 * Reacts only to Remove events for the given key, and defers the action to the UI thread under the
 * given modality. The action is skipped if the lifetime has ended before it runs.
 */
internal fun <T : Any> IViewableMap<*, T>.adviseRemoveItem(lifetime: Lifetime, key: Any?, modality: ModalityState, action: (T) -> Unit) {
  this.advise(lifetime) { event ->
    if (event !is IViewableMap.Event.Remove) return@advise
    if (event.key == key) {
      ApplicationManager.getApplication().invokeLater({
        if (lifetime.isAlive) {
          action(event.oldValue)
        }
      }, modality)
    }
  }
}

/**
 * Maps each of the nine anchors to the client anchor with the same name, one to one.
 */
internal fun AnchoredPoint.Anchor.toBeComponentAnchor() = when (this) {
  AnchoredPoint.Anchor.TOP_RIGHT -> BeComponentAnchor.TOP_RIGHT
  AnchoredPoint.Anchor.TOP_LEFT -> BeComponentAnchor.TOP_LEFT
  AnchoredPoint.Anchor.BOTTOM_LEFT -> BeComponentAnchor.BOTTOM_LEFT
  AnchoredPoint.Anchor.BOTTOM_RIGHT -> BeComponentAnchor.BOTTOM_RIGHT
  AnchoredPoint.Anchor.LEFT -> BeComponentAnchor.LEFT
  AnchoredPoint.Anchor.RIGHT -> BeComponentAnchor.RIGHT
  AnchoredPoint.Anchor.TOP -> BeComponentAnchor.TOP
  AnchoredPoint.Anchor.BOTTOM -> BeComponentAnchor.BOTTOM
  AnchoredPoint.Anchor.CENTER -> BeComponentAnchor.CENTER
}
