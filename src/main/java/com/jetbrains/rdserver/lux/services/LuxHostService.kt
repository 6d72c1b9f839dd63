/*
 * Wraps Swing components in host windows whose adapters are bound to a controller connection, and
 * keeps registries of those adapters by numeric id and by window. luxifyComponent can first swap
 * the component out of its parent for a placeholder. It then puts the component in a new dialog or
 * window host and binds that host's adapter through bindIfPossible. It undoes every step when the
 * given lifetime ends. attachConnection accepts only a controller connection and rebinds every
 * registered adapter, while look-and-feel or UI settings changes refresh the component trees of
 * live adapters. The companion builds log and error message text from string tables filled when
 * the class loads.
 */
package com.jetbrains.rdserver.lux.services

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.ui.LafManagerListener
import com.intellij.ide.ui.UISettingsListener
import com.intellij.idea.AppMode
import com.intellij.openapi.MnemonicHelper
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.impl.LaterInvocator
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.impl.view.FontLayoutService
import com.intellij.openapi.wm.IdeFrame
import com.intellij.openapi.wm.ex.WindowManagerEx
import com.intellij.openapi.wm.impl.IdeFrameImpl
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.intellij.ui.components.JBLabel
import com.intellij.util.IJSwingUtilities
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.ide.model.LxIdeFrameRef
import com.jetbrains.rd.ide.model.LxLuxWindowRef
import com.jetbrains.rd.ide.model.LxNonLuxWindowRef
import com.jetbrains.rd.ide.model.LxWindowRef
import com.jetbrains.rd.platform.codeWithMe.lux.LuxImageCache
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.platform.util.subscribe
import com.jetbrains.rd.ui.bindable.showingProperty
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.adapter.LuxDialogAdapter
import com.jetbrains.rdserver.lux.adapter.LuxFrameAdapter
import com.jetbrains.rdserver.lux.adapter.LuxPanelAdapter
import com.jetbrains.rdserver.lux.awt.LuxHostPanelDialog
import com.jetbrains.rdserver.lux.awt.LuxHostPanelWindow
import com.jetbrains.rdserver.lux.awt.LuxWindowWithAdapter
import java.awt.Component
import java.awt.Dialog
import java.awt.Frame
import java.awt.Window
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

/**
 * Application service whose lifetime comes from LifetimedService through serviceLifetime; the
 * message-bus subscriptions and the image cache disposal coroutine set up in init are tied to that
 * lifetime.
 */
@Service
class LuxHostService : LifetimedService() {
  private val logger = logger<LuxHostService>()
  /**
   * Separate logger whose name is a prefix joined to this class name; when its trace level is on,
   * luxifyComponent and bindIfPossible log a fresh Throwable so the calling stack is recorded.
   */
  private val paranoidLogger = Logger.getInstance(
    decodeString(1454877000 + 10387, 1454877000 + 12113, 55011395994599L.toInt()) + LuxHostService::class.java.name)

  /**
   * Set only by postponeWelcomeFrameShowing and read only by showWelcomeFrameIfPostponed; nothing
   * in this class sets it back to false, so once set, every later check passes.
   */
  private var welcomeFramePostponed=false

  /**
   * Only records the request; the frame is shown later by showWelcomeFrameIfPostponed, which
   * attachConnection calls when a controller connection attaches.
   */
  fun postponeWelcomeFrameShowing() {
    if (logger.isTraceEnabled) {
      logger.trace(decodeString(806604780 + 22213, -806604780 - 22803, 39462966162565L.toInt()))
    }

    welcomeFramePostponed=true
  }

  fun showWelcomeFrameIfPostponed() {
    if (!welcomeFramePostponed) {
      return
    }

    if (logger.isTraceEnabled) {
      logger.trace(decodeString(573562320 - (-1752).toChar().code, -573431250 + -(-4884).toChar().code, 30323042596511L.toInt()))
    }

    WelcomeFrame.showIfNoProjectOpened()
  }

  /**
   * A connection that is not a controller connection is logged as an error and ignored, so neither
   * the welcome frame nor any binding happens for it. For a controller connection, the postponed
   * welcome frame is shown before the existing adapters are bound.
   */
  internal fun attachConnection(connection:LuxHostConnection) {
    val salt = 134685085533566L.toInt()

    if (!connection.isControllerConnection) {
      logger.error(decodeString(-793890990 - -10237, -793890990 - -3097, salt))
      return
    }

    showWelcomeFrameIfPostponed()

    if (logger.isTraceEnabled) {
      logger.trace(decodeString(-793890990 - -10236, 793890990 - 15903, salt) + connection)
    }

    // bindIfPossible still filters each adapter, so IdeFrameImpl windows and windows passed to
    // doNotLuxifyWindow stay unbound here too.
    adapters.values.forEach(::bindIfPossible)
  }

  /**
   * Reapplies the current look and feel to the window of each live adapter, running under the
   * controller session's client id; with no controller connection it only traces and returns.
   */
  private fun updateUIForLuxComponents() {
    val salt = 22035475653031L.toInt()
    val connection = LuxHostConnection.getControllerInstance()

    if (connection==null) {
      if (logger.isTraceEnabled) {
        logger.trace(decodeString(-2001569970 - -15431, 2001569970 - 29717, salt))
      }
      return
    }

    if (logger.isTraceEnabled) {
      logger.trace(decodeString(-2001569970 - -15420, 2001569970 - 26115, salt))
    }

    ClientId.withExplicitClientId(connection.session.clientId) {
      // toList takes a snapshot, so adapters registered or removed while component trees are
      // updated do not disturb iteration over the HashMap, which would otherwise raise
      // ConcurrentModificationException.
      adapters.values.toList().forEach {
        // Adapters whose lifetime has ended are skipped, so their windows are not touched after
        // termination.
        if (it.lifetime.isAlive) {
          IJSwingUtilities.updateComponentTreeUI(it.window)
        }
      }
    }
  }

  /**
   * Adapters keyed by the id register hands out; read by getAdapter, mainWindow,
   * currentModalWindow and the rebinding in attachConnection.
   */
  private val adapters = HashMap<Int, LuxComponentAdapter>()
  /**
   * Reverse lookup used by getAdapterByWindow and wrapWindowToLxRef, filled by register alongside
   * adapters.
   */
  private val windowToAdapter = HashMap<Window, LuxComponentAdapter>()
  /**
   * Next id for register; ids start at 0 and only grow, so an id is never handed out twice during
   * the service's life.
   */
  private var componentCounter = 0
  /**
   * Single image cache shared through getImageCache; items it removes are disposed by the callback
   * installed in init.
   */
  private val imageCache = LuxImageCache.Backend()

  fun getImageCache() : LuxImageCache.Backend {
    return imageCache
  }

  /**
   * An adapter is bound only if its window is not an IdeFrameImpl and was not marked through
   * doNotLuxifyWindow.
   */
  private fun shouldBindAdapter(adapter: LuxComponentAdapter): Boolean {
    val window = adapter.window

    if (window is IdeFrameImpl) {
      return false
    }

    return !ignoredWindows.contains(window)
  }

  /**
   * Weak set, so marking a window with doNotLuxifyWindow does not keep it from being garbage
   * collected.
   */
  private val ignoredWindows = ContainerUtil.createWeakSet<Window>()

  /**
   * Both listener subscriptions end with the service lifetime. Removed cache items are disposed on
   * the EDT with ModalityState.any, so disposal still runs while a modal dialog is open, and the
   * launch belongs to the service lifetime's coroutine scope.
   */
  init {
    if (logger.isTraceEnabled) {
      logger.trace(decodeString(1454877000 + 10390, -1454877000 - 20084, 55011395994599L.toInt()))
    }
    ApplicationManager.getApplication().messageBus.subscribe(lifetime, UISettingsListener.TOPIC, UISettingsListener {
      updateUIForLuxComponents()
    })
    ApplicationManager.getApplication().messageBus.subscribe(lifetime, LafManagerListener.TOPIC, LafManagerListener {
      updateUIForLuxComponents()
    })
    imageCache.onItemsRemoved { items ->
      this@LuxHostService.lifetime.coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
        for (item in items) {
          item.dispose()
        }
      }
    }
  }

  /**
   * Takes effect only for bindings made afterwards through bindIfPossible; an adapter that is
   * already bound is not unbound here.
   */
  fun doNotLuxifyWindow(window: Window) {
    if (logger.isTraceEnabled) {
      logger.trace(decodeString(534765600 - 17166, 534765600 - 16966, 382786850621L.toInt()) + window)
    }

    ignoredWindows.add(window)
  }

  /**
   * Hosts the component in a new LuxHostPanelDialog by default, or in a LuxHostPanelWindow when
   * useDialogHost is false, and returns the host's adapter. Owner choice: explicitOwner, else the
   * window of the original parent, else the last modal Dialog entity, else the visible frame. All
   * changes are reverted when lifetime terminates.
   */
  fun luxifyComponent(
    lifetime: Lifetime,
    component: Component,
    fosterParent: Component? = null,
    explicitOwner: Window? = null,
    trackVisibility: Boolean = false,
    useDialogHost: Boolean = true,
    layoutSource: LuxLayoutSource = LuxLayoutSource.Frontend,
  ): LuxPanelAdapter {
    val salt = 55783536296736L.toInt()
    // A dead lifetime is only logged and processing continues; then the termination handler below
    // and the bracket in substituteComponent are not registered, because both are the IfAlive
    // variants.
    if (lifetime.isNotAlive) {
      logger.error(decodeString(501080610 - 4375, 501080610 - 1783, salt))
    }


    if (logger.isTraceEnabled) {
      logger.trace(decodeString(501080610 - 4376, -501080610 - -23304, salt) + component)
    }

    if (paranoidLogger.isTraceEnabled) {
      paranoidLogger.trace(Throwable())
    }

    // Captured before substituteComponent removes the component from it; later steps still use it
    // for the owner, the host constructor and the foster parent.
    val parent = component.parent

    // A component without a parent has nothing to swap, so no placeholder exists and
    // trackVisibility has no effect.
    val substitute = if (parent!=null) {
      substituteComponent(lifetime, component)
    } else {
      null
    }

    MnemonicHelper.init(component)

    // The window is taken from the parent because the component has just been detached from it by
    // the substitution.
    val parentRealWindow = if (parent!=null) {
      SwingUtilities.windowForComponent(parent)
    } else null

    // The original parent must not already sit in a lux host window; Logger.assertTrue logs a
    // failure instead of throwing, so execution continues.
    logger.assertTrue(parentRealWindow !is LuxWindowWithAdapter, decodeString(501080610 - 4381, 501080610 - 21041, salt))

    // Example: with no explicitOwner and a parent inside dialog D, the owner is D; with neither,
    // the last Dialog among the current modal entities is used, and the result is null when there
    // is none.
    val owner = (
      explicitOwner
      ?: parentRealWindow
      ?: LaterInvocator.getCurrentModalEntities().filterIsInstance<Dialog>().lastOrNull()
      )

    val windowPane =
      if (useDialogHost) {
        // The dialog host needs a Frame or Dialog owner; any other Window owner, or none, falls
        // back to the visible frame from WindowManagerEx.
        val frame =
          (owner as? Frame)
          ?: (owner as? Dialog)
          ?: fallbackParentWindow()

        LuxHostPanelDialog(lifetime, frame, component, parent, layoutSource)
      }
      else {
        // The plain window host accepts any Window as owner, so only a missing owner triggers the
        // fallback.
        val parentWindow = owner ?: fallbackParentWindow()

        LuxHostPanelWindow(lifetime, parentWindow, component, parent, layoutSource)
      }


    if (logger.isTraceEnabled) {
      logger.trace(decodeString(501080610 - 4379, 501080610 + 1730, salt) + windowPane
                   + decodeString(501080610 - 4380, -501080610 - -3270, salt) + explicitOwner
                   + decodeString(501080610 - 4385, 501080610 - 5063, salt) + windowPane.parent)
    }

    // Without a controller connection this only logs; the adapter is bound later when
    // attachConnection finds it among the registered adapters.
    bindIfPossible(windowPane.adapter)

    // Links the host window to the explicit fosterParent, or else to the original parent, so code
    // that walks up from the hosted component still reaches that place; cleared again on
    // termination.
    UIUtil.setFosterParent(windowPane, fosterParent ?: parent)

    // Teardown clears the foster parent, then disposes the host; putting the component back in
    // place of the placeholder is done by the bracket registered in substituteComponent.
    lifetime.onTerminationIfAlive {
      val terminationSalt = 85139907197410L.toInt()
      if (logger.isTraceEnabled) {
        logger.trace(decodeString(770560530 - (-6628).toChar().code, 770429460 + (-4503).toChar().code, terminationSalt) + windowPane
                     + decodeString(770560530 - (-6627).toChar().code, -770429460 + -(-489).toChar().code, terminationSalt) + component)
      }
      UIUtil.setFosterParent(windowPane, null)
      windowPane.dispose()

      // without an original parent the component may still sit inside the host window
      if (parent == null && SwingUtilities.isDescendingFrom(component, windowPane)) {
        component.parent.remove(component)
      }
    }

    // Mirrors whether the placeholder is showing in the original UI onto the host's content pane,
    // so the hosted content hides whenever its former place is hidden.
    if (trackVisibility && substitute!=null) {
      substitute.showingProperty().advise(lifetime) {
        val visibilitySalt = 111539442104099L.toInt()
        // The lambda form builds the message only when trace logging is enabled.
        logger.trace {
          val notShownText = if (it) "" else decodeString(-858508500 + -(-12809).toChar().code, -858639570 - -(-10202).toChar().code, visibilitySalt)
          decodeString(-858508500 + -(-12806).toChar().code, -858508500 + -(-17241).toChar().code, visibilitySalt) + component +
          decodeString(-858508500 + -(-12807).toChar().code, 858639570 - (-2454).toChar().code, visibilitySalt) + notShownText +
          decodeString(-858508500 + -(-12804).toChar().code, 858639570 - (-10081).toChar().code, visibilitySalt)
        }
        windowPane.contentPane.isVisible = it
      }
    }

    // An unchecked cast: it throws ClassCastException if a host's adapter is not a
    // LuxPanelAdapter.
    return windowPane.adapter as LuxPanelAdapter
  }

  /**
   * Used whenever luxifyComponent finds no suitable owner for the host.
   */
  private fun fallbackParentWindow(): JFrame {
    return WindowManagerEx.getInstanceEx().findVisibleFrame()
  }

  /**
   * Puts a placeholder where the component was for as long as lifetime lives, and returns it. The
   * opening block sets client properties on both components and swaps them in the original parent.
   * The closing block detaches the component from wherever it now sits and re-adds it only if the
   * placeholder is still in the original parent, then clears the property on both.
   */
  private fun substituteComponent(lifetime: Lifetime, component: Component): Component {
    val placeholder = generatePlaceholder(component)
    val originalParent = component.parent
    lifetime.bracketIfAlive(
      {
        val salt = 11247502734216L.toInt()
        if(logger.isTraceEnabled) logger.trace(decodeString(-1016578920 - 23294, 1016578920 + (-17866).toChar().code, salt) + component)

        (component as? JComponent)?.putClientProperty(decodeString(-1016578920 - 23315, -1016578920 - 18099, salt), true)
        placeholder.putClientProperty(decodeString(-1016578920 - 23316, -1016578920 + -(-21641).toChar().code, salt), true)
        originalParent.remove(component)
        originalParent.add(placeholder)
      },
      {
        // Restoration runs under the local client id, whichever client's context ends the
        // lifetime.
        ClientId.withExplicitClientId(ClientId.getLocalId()) {
          val salt = 17965658342796L.toInt()
          if(logger.isTraceEnabled) logger.trace(decodeString(-189789360 + -(-19507).toChar().code, -189789360 + -(-22233).toChar().code, salt) + component)

          // Detached unconditionally, so it leaves the host window even when it is not re-added
          // below.
          component.parent?.remove(component)
          // If the placeholder was moved or removed meanwhile, the component is not put back and
          // is left without a parent.
          if (placeholder.parent == originalParent) {
            // Replace the placeholder by the original component
            originalParent.remove(placeholder)
            originalParent.add(component)
          }
          (component as? JComponent)?.putClientProperty(decodeString(-189789360 + -(-19504).toChar().code, -189789360 + -(-7125).toChar().code, salt), null)
          placeholder.putClientProperty(decodeString(-189789360 + -(-19504).toChar().code, -189789360 + -(-7125).toChar().code, salt), null)
        }
      }
    )

    return placeholder
  }

  /**
   * The panel copies the component's bounds and background, so the placeholder starts at the same
   * size and colour until layout runs.
   */
  private fun generatePlaceholder(component: Component): JComponent {
    val label = JBLabel(SplitBackendBundle.message(decodeString(161871450 + 2896, -161871450 - 7461, 10582961312650L.toInt())))
    label.horizontalAlignment = SwingConstants.CENTER

    val panel = JBUI.Panels.simplePanel(label)
    panel.bounds = component.bounds
    panel.background = component.background

    return panel
  }

  /**
   * Example: the first call returns 0, the next 1. Both maps receive the entry through addUnique
   * under the given lifetime, so the same adapter is found by id and by window.
   */
  fun register(lifetime: Lifetime, adapter: LuxComponentAdapter) : Int {
    val id = componentCounter++
    this.adapters.addUnique(lifetime, id, adapter)
    this.windowToAdapter.addUnique(lifetime, adapter.window, adapter)
    return id
  }

  /**
   * Called from luxifyComponent for each new host and from attachConnection for every registered
   * adapter; without a controller connection it only logs and returns.
   */
  fun bindIfPossible(adapter: LuxComponentAdapter) {
    if (!shouldBindAdapter(adapter)) return

    val connection = LuxHostConnection.getControllerInstance()

    if (connection==null) {
      if (logger.isTraceEnabled) {
        val salt = 23710799288423L.toInt()
        logger.trace(decodeString(-1715182020 - -9276, 1715182020 - (-28389).toChar().code, salt) + adapter
                     + decodeString(-1715182020 - -9277, -1715182020 - -30442, salt))
      }
      if (paranoidLogger.isTraceEnabled) {
        paranoidLogger.trace(Throwable())
      }
      return
    }

    adapter.bindTo(connection)
  }

  /**
   * Exposes the service lifetime; init ties the listener subscriptions and the image cache
   * disposal coroutine to it.
   */
  val lifetime : Lifetime
    get() {
      return super.serviceLifetime
    }


  fun getAdapterByWindow(window: Window?): LuxComponentAdapter? {
    return windowToAdapter[window]
  }

  /**
   * Order matters: null gives null, and any IdeFrame gives an LxIdeFrameRef even if an adapter
   * exists for it. A window with a registered adapter gives that adapter's luxId, and any other
   * window gives a non-lux reference.
   */
  fun wrapWindowToLxRef(window: Window?): LxWindowRef? {
    val adapter = getAdapterByWindow(window)

    if (window==null) return null

    if (window is IdeFrame) return LxIdeFrameRef()

    if (adapter!=null) {
      return LxLuxWindowRef(adapter.luxId)
    }

    return LxNonLuxWindowRef()
  }

  fun getAdapter(id: Int): LuxComponentAdapter? {
    return adapters[id]
  }

  /**
   * First frame adapter whose window is an IdeFrameImpl, in HashMap iteration order, or null; such
   * adapters are never bound by bindIfPossible.
   */
  val mainWindow : LuxFrameAdapter?
    get() {
      return adapters.values.filterIsInstance<LuxFrameAdapter>().firstOrNull {
        it.window is IdeFrameImpl
      }
    }

  companion object {
    /**
     * Fixed at 51 entries; decodeString fills the matching decodedStrings slot on first use.
     */
    private val encodedStrings = arrayOfNulls<String>(51)
    private val decodedStrings = arrayOfNulls<String>(51)
    /**
     * Three entries, used only by getInstance for its error message.
     */
    private val companionEncodedStrings = arrayOfNulls<String>(3)
    private val companionDecodedStrings = arrayOfNulls<String>(3)

    init {
      // both string tables are unmasked once, when the class is loaded
      val serviceChunks = unmaskChunks("", 16, 16) { serviceChunkMask(it) } + unmaskChunks("", 30, 72) { serviceChunkMask(it) }
      // Chunks are stored by position, so the chunk count must not exceed the 51 slots.
      serviceChunks.forEachIndexed { index, chunk -> encodedStrings[index] = chunk }
      unmaskChunks("", 20, 72) { companionChunkMask(it) }.forEachIndexed { index, chunk -> companionEncodedStrings[index] = chunk }

      // Done once per class load and only in remote dev host mode, wrapping whatever
      // FontLayoutService instance is current at that moment.
      if (AppMode.isRemoteDevHost()) {
        FontLayoutService.setInstance(LuxFontLayoutService(FontLayoutService.getInstance()))
      }
    }

    /**
     * Throws a RuntimeException naming the class, its class loader and the current client id when
     * the application returns no such service.
     */
    @JvmStatic
    fun getInstance(): LuxHostService {
      return ApplicationManager.getApplication().getService(LuxHostService::class.java)
             ?: LuxHostService::class.java.let { serviceClass ->
               val salt = 64503755972457L.toInt()
               throw RuntimeException(decodeCompanionString(1937083530 + (-5712).toChar().code, 1937083530 + (-28475).toChar().code, salt) + serviceClass.name
                                      + decodeCompanionString(1937083530 + (-5711).toChar().code, 1937083530 + (-6500).toChar().code, salt) + serviceClass.classLoader
                                      + decodeCompanionString(1937083530 + (-5714).toChar().code, 1937083530 + (-3351).toChar().code, salt) + ClientId.currentOrNull + ')')
             }
    }

    // Splits a blob into length-prefixed chunks and xors each chunk with the seed and a position mask
    private fun unmaskChunks(blob: String, firstLength: Int, seed: Int, mask: (Int) -> Int): List<String> {
      val chunks = ArrayList<String>()
      var length = firstLength
      var position = 0
      while (true) {
        val chars = blob.substring(position, position + length).toCharArray()
        for (index in chars.indices) {
          // The mask repeats every seven positions through index % 7, so positions 0 and 7 of a
          // chunk use the same mask value.
          chars[index] = (chars[index].code xor (seed xor mask(index % 7))).toChar()
        }
        chunks.add(String(chars).intern())
        position += length
        if (position >= blob.length) break
        // Every chunk after the first is preceded by one char holding its length; the first length
        // comes from firstLength, and the loop ends once position reaches the end of the blob.
        length = blob[position].code
        position++
      }
      return chunks
    }

    /**
     * Callers pass index % 7, so the else branch is reached only for index 6.
     */
    private fun serviceChunkMask(index: Int): Int = when (index) {
      0 -> 37; 1 -> 67; 2 -> 91; 3 -> 97; 4 -> 53; 5 -> 65; else -> 37
    }

    private fun companionChunkMask(index: Int): Int = when (index) {
      0 -> 20; 1 -> 106; 2 -> 81; 3 -> 72; 4 -> 7; 5 -> 29; else -> 45
    }

    // Lazily unmasks and caches an entry of the service string table
    private fun decodeString(selector: Int, key: Int, salt: Int): String {
      // Only the low 16 bits of the mix choose the slot, and that slot must fall inside the
      // 51-entry table or the array access throws.
      val slot = (selector xor salt xor 0x523d) and 0xffff
      if (decodedStrings[slot] == null) {
        decodedStrings[slot] = unmaskString(encodedStrings[slot]!!, key xor salt) { serviceStringOffset(it) }
      }
      return decodedStrings[slot]!!
    }

    // Lazily unmasks and caches an entry of the companion string table
    private fun decodeCompanionString(selector: Int, key: Int, salt: Int): String {
      val slot = (selector xor salt xor 0x6953) and 0xffff
      if (companionDecodedStrings[slot] == null) {
        companionDecodedStrings[slot] = unmaskString(companionEncodedStrings[slot]!!, key xor salt) { companionStringOffset(it) }
      }
      return companionDecodedStrings[slot]!!
    }

    // Even and odd positions use separate rolling keys derived from the mixed key and the first char
    private fun unmaskString(encoded: String, mixedKey: Int, offsetOf: (Int) -> Int): String {
      val chars = encoded.toCharArray()
      // The low byte of the first char picks the offset, and that char is itself unmasked by the
      // loop using the even key.
      val offset = offsetOf(chars[0].code and 0xff)
      // Both keys stay in 0..255: the masked key byte and the offset are each below 256, so adding
      // 256 once after a negative difference is enough.
      var evenKey = (mixedKey and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixedKey and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // Each key rotates right by three bits within a byte and then mixes in the char just
          // produced, so every output char depends on all earlier chars at the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        } else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      return String(chars).intern()
    }

    /**
     * Inputs 0 through 254 are listed one by one and 255 falls to the else branch; unmaskString
     * only passes values in 0..255.
     */
    private fun serviceStringOffset(value: Int): Int = when (value) {
      0 -> 84; 1 -> 248; 2 -> 206; 3 -> 227; 4 -> 0; 5 -> 244; 6 -> 12; 7 -> 213
      8 -> 167; 9 -> 194; 10 -> 98; 11 -> 226; 12 -> 157; 13 -> 83; 14 -> 234; 15 -> 96
      16 -> 253; 17 -> 29; 18 -> 247; 19 -> 103; 20 -> 249; 21 -> 252; 22 -> 129; 23 -> 18
      24 -> 164; 25 -> 76; 26 -> 168; 27 -> 80; 28 -> 58; 29 -> 75; 30 -> 32; 31 -> 154
      32 -> 152; 33 -> 104; 34 -> 123; 35 -> 47; 36 -> 89; 37 -> 146; 38 -> 46; 39 -> 198
      40 -> 142; 41 -> 228; 42 -> 91; 43 -> 138; 44 -> 62; 45 -> 211; 46 -> 255; 47 -> 92
      48 -> 125; 49 -> 187; 50 -> 81; 51 -> 35; 52 -> 132; 53 -> 57; 54 -> 241; 55 -> 229
      56 -> 144; 57 -> 250; 58 -> 38; 59 -> 245; 60 -> 17; 61 -> 30; 62 -> 191; 63 -> 183
      64 -> 190; 65 -> 107; 66 -> 11; 67 -> 254; 68 -> 235; 69 -> 77; 70 -> 169; 71 -> 130
      72 -> 105; 73 -> 90; 74 -> 109; 75 -> 196; 76 -> 179; 77 -> 161; 78 -> 36; 79 -> 170
      80 -> 33; 81 -> 134; 82 -> 69; 83 -> 225; 84 -> 160; 85 -> 155; 86 -> 61; 87 -> 111
      88 -> 204; 89 -> 165; 90 -> 94; 91 -> 131; 92 -> 22; 93 -> 210; 94 -> 133; 95 -> 158
      96 -> 233; 97 -> 122; 98 -> 172; 99 -> 224; 100 -> 141; 101 -> 26; 102 -> 185; 103 -> 14
      104 -> 119; 105 -> 151; 106 -> 143; 107 -> 85; 108 -> 8; 109 -> 180; 110 -> 65; 111 -> 25
      112 -> 60; 113 -> 136; 114 -> 145; 115 -> 189; 116 -> 39; 117 -> 121; 118 -> 114; 119 -> 232
      120 -> 15; 121 -> 82; 122 -> 44; 123 -> 220; 124 -> 5; 125 -> 218; 126 -> 2; 127 -> 174
      128 -> 162; 129 -> 193; 130 -> 13; 131 -> 222; 132 -> 216; 133 -> 16; 134 -> 212; 135 -> 147
      136 -> 182; 137 -> 124; 138 -> 88; 139 -> 48; 140 -> 171; 141 -> 67; 142 -> 79; 143 -> 66
      144 -> 251; 145 -> 163; 146 -> 51; 147 -> 3; 148 -> 175; 149 -> 54; 150 -> 108; 151 -> 27
      152 -> 101; 153 -> 53; 154 -> 68; 155 -> 21; 156 -> 56; 157 -> 237; 158 -> 148; 159 -> 181
      160 -> 31; 161 -> 173; 162 -> 70; 163 -> 195; 164 -> 246; 165 -> 50; 166 -> 102; 167 -> 41
      168 -> 230; 169 -> 7; 170 -> 20; 171 -> 150; 172 -> 42; 173 -> 159; 174 -> 238; 175 -> 199
      176 -> 236; 177 -> 231; 178 -> 149; 179 -> 52; 180 -> 115; 181 -> 137; 182 -> 37; 183 -> 24
      184 -> 126; 185 -> 4; 186 -> 71; 187 -> 239; 188 -> 176; 189 -> 240; 190 -> 116; 191 -> 28
      192 -> 78; 193 -> 200; 194 -> 217; 195 -> 186; 196 -> 100; 197 -> 201; 198 -> 203; 199 -> 139
      200 -> 99; 201 -> 40; 202 -> 23; 203 -> 45; 204 -> 118; 205 -> 207; 206 -> 117; 207 -> 63
      208 -> 209; 209 -> 112; 210 -> 49; 211 -> 188; 212 -> 43; 213 -> 97; 214 -> 86; 215 -> 55
      216 -> 192; 217 -> 87; 218 -> 59; 219 -> 1; 220 -> 214; 221 -> 221; 222 -> 73; 223 -> 120
      224 -> 140; 225 -> 242; 226 -> 177; 227 -> 34; 228 -> 106; 229 -> 166; 230 -> 19; 231 -> 6
      232 -> 93; 233 -> 135; 234 -> 153; 235 -> 215; 236 -> 197; 237 -> 128; 238 -> 72; 239 -> 10
      240 -> 219; 241 -> 9; 242 -> 184; 243 -> 223; 244 -> 127; 245 -> 243; 246 -> 74; 247 -> 205
      248 -> 202; 249 -> 156; 250 -> 95; 251 -> 110; 252 -> 113; 253 -> 208; 254 -> 64
      else -> 178
    }

    /**
     * Same structure as serviceStringOffset, used only for the three companion table entries.
     */
    private fun companionStringOffset(value: Int): Int = when (value) {
      0 -> 87; 1 -> 191; 2 -> 159; 3 -> 57; 4 -> 1; 5 -> 171; 6 -> 31; 7 -> 205
      8 -> 41; 9 -> 151; 10 -> 192; 11 -> 111; 12 -> 73; 13 -> 21; 14 -> 250; 15 -> 59
      16 -> 14; 17 -> 27; 18 -> 219; 19 -> 135; 20 -> 204; 21 -> 199; 22 -> 212; 23 -> 181
      24 -> 231; 25 -> 138; 26 -> 122; 27 -> 227; 28 -> 130; 29 -> 117; 30 -> 17; 31 -> 182
      32 -> 36; 33 -> 176; 34 -> 201; 35 -> 119; 36 -> 66; 37 -> 89; 38 -> 166; 39 -> 216
      40 -> 187; 41 -> 218; 42 -> 56; 43 -> 47; 44 -> 136; 45 -> 45; 46 -> 10; 47 -> 99
      48 -> 214; 49 -> 46; 50 -> 101; 51 -> 50; 52 -> 13; 53 -> 22; 54 -> 52; 55 -> 202
      56 -> 49; 57 -> 220; 58 -> 155; 59 -> 234; 60 -> 44; 61 -> 133; 62 -> 5; 63 -> 132
      64 -> 126; 65 -> 237; 66 -> 40; 67 -> 251; 68 -> 175; 69 -> 179; 70 -> 106; 71 -> 183
      72 -> 82; 73 -> 140; 74 -> 86; 75 -> 241; 76 -> 147; 77 -> 81; 78 -> 137; 79 -> 114
      80 -> 134; 81 -> 116; 82 -> 68; 83 -> 38; 84 -> 245; 85 -> 253; 86 -> 54; 87 -> 125
      88 -> 190; 89 -> 28; 90 -> 58; 91 -> 213; 92 -> 91; 93 -> 2; 94 -> 42; 95 -> 242
      96 -> 112; 97 -> 142; 98 -> 215; 99 -> 39; 100 -> 29; 101 -> 12; 102 -> 108; 103 -> 8
      104 -> 16; 105 -> 127; 106 -> 172; 107 -> 18; 108 -> 103; 109 -> 78; 110 -> 102; 111 -> 63
      112 -> 104; 113 -> 145; 114 -> 0; 115 -> 156; 116 -> 20; 117 -> 15; 118 -> 143; 119 -> 55
      120 -> 200; 121 -> 3; 122 -> 98; 123 -> 238; 124 -> 4; 125 -> 229; 126 -> 255; 127 -> 70
      128 -> 221; 129 -> 118; 130 -> 184; 131 -> 11; 132 -> 80; 133 -> 110; 134 -> 208; 135 -> 170
      136 -> 95; 137 -> 94; 138 -> 77; 139 -> 128; 140 -> 157; 141 -> 243; 142 -> 230; 143 -> 48
      144 -> 26; 145 -> 131; 146 -> 246; 147 -> 209; 148 -> 178; 149 -> 141; 150 -> 249; 151 -> 203
      152 -> 158; 153 -> 35; 154 -> 120; 155 -> 113; 156 -> 248; 157 -> 189; 158 -> 92; 159 -> 223
      160 -> 240; 161 -> 107; 162 -> 65; 163 -> 37; 164 -> 225; 165 -> 6; 166 -> 195; 167 -> 235
      168 -> 33; 169 -> 169; 170 -> 109; 171 -> 79; 172 -> 198; 173 -> 100; 174 -> 61; 175 -> 161
      176 -> 186; 177 -> 34; 178 -> 83; 179 -> 153; 180 -> 23; 181 -> 160; 182 -> 62; 183 -> 194
      184 -> 84; 185 -> 247; 186 -> 173; 187 -> 222; 188 -> 25; 189 -> 7; 190 -> 224; 191 -> 64
      192 -> 105; 193 -> 152; 194 -> 51; 195 -> 85; 196 -> 53; 197 -> 162; 198 -> 197; 199 -> 149
      200 -> 124; 201 -> 185; 202 -> 76; 203 -> 206; 204 -> 129; 205 -> 196; 206 -> 72; 207 -> 139
      208 -> 115; 209 -> 150; 210 -> 180; 211 -> 228; 212 -> 164; 213 -> 239; 214 -> 211; 215 -> 19
      216 -> 146; 217 -> 174; 218 -> 252; 219 -> 121; 220 -> 165; 221 -> 123; 222 -> 233; 223 -> 24
      224 -> 90; 225 -> 244; 226 -> 71; 227 -> 163; 228 -> 88; 229 -> 97; 230 -> 43; 231 -> 144
      232 -> 232; 233 -> 210; 234 -> 75; 235 -> 69; 236 -> 9; 237 -> 93; 238 -> 177; 239 -> 236
      240 -> 226; 241 -> 96; 242 -> 74; 243 -> 67; 244 -> 32; 245 -> 148; 246 -> 188; 247 -> 60
      248 -> 207; 249 -> 254; 250 -> 154; 251 -> 217; 252 -> 167; 253 -> 193; 254 -> 168
      else -> 30
    }
  }

  /**
   * Among the modal dialog adapters, returns the one with the highest luxId, or null when none is
   * modal; for example, modal dialogs with luxId 3 and 7 give the one with 7.
   */
  val currentModalWindow: LuxDialogAdapter?
    get() {
      val dialogs = adapters.values.filterIsInstance<LuxDialogAdapter>()
      return dialogs.filter { it.isModal }.maxByOrNull { it.luxId }
    }
}
