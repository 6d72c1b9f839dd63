/*
 * Shows a settings page whose UI arrives as protocol models that are turned into Swing views,
 * rather than being built locally. createComponent has to run first: it returns a loading panel,
 * creates a ConfigurableModel and registers it in the settings session, and requestContent and
 * requestTopComponent throw IllegalStateException until it has. When the loading panel is shown it
 * requests content, and when it is hidden that content is dropped unless the direct-transfer cache
 * still holds it. The optional top component follows the same request and dispose cycle.
 * isModified, apply and reset are forwarded as signals on the model, and every subscription lives
 * on one lifetime that disposeUIResources ends.
 */
package com.jetbrains.thinclient.options

import com.intellij.ide.IdeBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import com.intellij.openapi.options.ex.Weighted
import com.intellij.openapi.options.newEditor.ConfigurableMarkerProvider
import com.intellij.openapi.options.newEditor.ConfigurableProjectProvider
import com.intellij.openapi.options.newEditor.ExternalUpdateRequest
import com.intellij.openapi.options.newEditor.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.AncestorListenerAdapter
import com.intellij.ui.ComponentUtil
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.ConfigurableInfo
import com.jetbrains.codeWithMe.model.ConfigurableModel
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.codeWithMe.model.TopComponentModel
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.put
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdclient.protocol.IPermittedModalities

import java.awt.BorderLayout
import java.awt.Component
import java.awt.event.ActionListener
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.SwingConstants
import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener

import org.jetbrains.annotations.Contract

/**
 * Takes its id, parent, name, weight, project and top-component flag from configurableInfo. The
 * one exception is that getId and getParentId prefer values set through overrideId and
 * overrideParentId.
 */
class ThinClientRemoteConfigurable(
  private val settingsSession: RemoteSettingsSession,
  private val session: ClientAppSession,
  private val configurableInfo: ConfigurableInfo,
) : HierarchicalConfigurable, Weighted, Configurable.TopComponentProvider, Configurable.VariableProjectAppLevel, ConfigurableProjectProvider,
    ConfigurableMarkerProvider, Configurable.NoScroll, Configurable.NoMargin, SearchableConfigurable, RemoteConfigurableMarker {
  companion object {
    /**
     * Seven masks, applied by position modulo 7 while the string blocks are unpacked.
     */
    private val UNPACK_MASKS = intArrayOf(89, 119, 101, 1, 83, 70, 71)

    /**
     * 256-entry lookup indexed by the low byte of an encoded string's first char; it yields the
     * offset that is subtracted from both starting keys in decryptString.
     */
    private val KEY_TABLE = intArrayOf(
      105, 168, 147, 163, 191, 44, 17, 146, 189, 196, 195, 4, 167, 245, 90, 228,
      19, 207, 8, 114, 27, 23, 190, 139, 145, 102, 169, 34, 80, 193, 129, 36,
      83, 5, 79, 136, 243, 177, 202, 134, 110, 232, 239, 3, 148, 58, 238, 92,
      155, 91, 95, 235, 33, 41, 101, 85, 109, 203, 174, 18, 252, 56, 181, 142,
      131, 128, 28, 82, 222, 180, 115, 242, 205, 42, 118, 178, 49, 208, 60, 100,
      170, 9, 215, 103, 158, 121, 219, 78, 225, 68, 135, 166, 67, 66, 26, 31,
      97, 211, 229, 108, 188, 186, 74, 159, 204, 182, 226, 127, 244, 160, 140, 209,
      218, 254, 87, 71, 54, 51, 217, 246, 46, 113, 200, 175, 198, 37, 162, 61,
      112, 176, 221, 57, 130, 81, 234, 141, 59, 107, 62, 255, 116, 12, 11, 48,
      30, 227, 53, 237, 248, 125, 0, 153, 172, 173, 88, 7, 72, 231, 104, 151,
      137, 2, 45, 73, 14, 149, 250, 194, 223, 183, 111, 253, 179, 156, 199, 224,
      75, 93, 86, 206, 10, 15, 39, 143, 236, 22, 165, 21, 247, 157, 94, 96,
      230, 150, 126, 197, 152, 77, 99, 171, 98, 117, 1, 144, 50, 154, 32, 133,
      210, 132, 187, 120, 89, 201, 214, 6, 185, 38, 24, 138, 212, 70, 84, 13,
      124, 64, 16, 35, 216, 123, 251, 63, 213, 220, 192, 52, 76, 40, 106, 25,
      161, 65, 119, 47, 43, 69, 55, 241, 122, 233, 29, 184, 164, 20, 240, 249,
    )

    /**
     * Filled once when the companion initialises, before any decryptString call can read it.
     */
    private val encryptedStrings: Array<String?> = unpackStrings()
    /**
     * Cache of decoded strings by slot. A slot is decoded at most once and then served from here,
     * and the returned strings are interned.
     */
    private val decryptedStrings = arrayOfNulls<String>(26)

    private val LOG = logger<ThinClientRemoteConfigurable>()

    // Each block is a run of length-prefixed entries; the first entry's length is given separately.
    private fun unpackStrings(): Array<String?> {
      // Sized to hold the same 26 slots as decryptedStrings; count is the next free slot across
      // both blocks.
      val strings = arrayOfNulls<String>(26)
      var count = 0
      val blocks = arrayOf("", "")
      val firstLengths = intArrayOf(15, 8)
      val blockKeys = intArrayOf(94, 105)
      for (blockIndex in blocks.indices) {
        val block = blocks[blockIndex]
        // Every entry after the first stores its own length as one char placed just before the
        // entry's text.
        var length = firstLengths[blockIndex]
        var start = -1
        while (true) {
          // Skips the length char. The first pass starts at -1, so it lands on index 0, where the
          // first entry begins with no length prefix.
          start++
          val chars = block.substring(start, start + length).toCharArray()
          for (j in chars.indices) {
            // Each char is XORed with the block key combined with the mask for its position. For
            // example, char 8 uses UNPACK_MASKS[1].
            chars[j] = (chars[j].code xor (blockKeys[blockIndex] xor UNPACK_MASKS[j % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          start += length
          // Stops once the cursor reaches or passes the end of the block. Otherwise the char under
          // the cursor is read as the next entry's length.
          if (start >= block.length) break
          length = block[start].code
        }
      }
      return strings
    }

    // Strings are kept encrypted and decoded on first use.
    private fun decryptString(index: Int, key: Int, seed: Int): String {
      // The slot is derived from index and seed, so each call site's constant pair picks its own
      // entry; the mask keeps only the low 16 bits.
      val slot = (index xor seed xor 0x6d6c) and 0xffff
      decryptedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      // Both starting keys depend on the first encoded char through KEY_TABLE, so the keystream
      // differs from one string to the next.
      val offset = KEY_TABLE[chars[0].code and 0xff]
      val mixedKey = key xor seed
      // Even positions start from the low byte of key xor seed and odd positions from the next
      // byte, each reduced by offset and wrapped into 0..255.
      var evenKey = (mixedKey and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixedKey and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key rotates right by 3 within 8 bits and then mixes in the char just decoded. For
          // example, a key of 0x01 becomes 0x20 before the XOR, so each char depends on the
          // earlier chars at the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val result = String(chars).intern()
      decryptedStrings[slot] = result
      return result
    }
  }

  /**
   * Every advise, nested disposable and model registration in this class is tied to this
   * definition. It is nested in a lifetime from the session's settings manager, and
   * disposeUIResources terminates it.
   */
  private val mySwingComponentLifetimeDefinition =
    ThinClientRemoteSettingsManager.getInstance(session).defineNestedLifetime()
  private val mySwingComponentLifetime: Lifetime
    get() = mySwingComponentLifetimeDefinition.lifetime

  /**
   * Stays null until createComponent; most calls check for null first and then do nothing.
   */
  private var myConfigurableModel: ConfigurableModel? = null

  private var myLoadingPanel: JBLoadingPanel? = null
  private var myLoadingPanelContent: JComponent? = null
  /**
   * Tracks whether the loading panel is in a showing hierarchy, so that visible content is never
   * disposed.
   */
  private var isLoadingPanelVisible: Boolean = false

  private var myTopComponent: JComponent? = null
  /**
   * Lazy and null when isAvailable is false. getCenterComponent then throws, and
   * requestTopComponent throws when its view arrives.
   */
  private val myTopComponentPanel = lazy {
    if (isAvailable()) JPanel(BorderLayout()) else null
  }

  private var isTopComponentPanelVisible: Boolean = false

  /**
   * The remote controller model is linked to this local controller only once both are set, in
   * whichever order they arrive.
   */
  private var localTopComponentController: Configurable.TopComponentController? = null
  private var remoteTopComponentControllerModel: TopComponentControllerModel? = null
  /**
   * Stops a second link from adding duplicate subscriptions. It is cleared on termination and when
   * the top component is disposed, so a later link can happen.
   */
  private var isRemoteTopComponentControllerLinked: Boolean = false

  private var overriddenId: String? = null
  private var overriddenParentId: String? = null

  /**
   * Uses getProject during construction, so it reads configurableInfo.projectId before any
   * override can apply.
   */
  internal val directTransferComponentsCache = ThinClientRemoteSettingsManager.getInstance(session).getDirectTransferComponentsCache(getProject())

  init {
    // On termination, removes this page's views from the shared cache and drops the controller
    // link, because every subscription tied to the lifetime ends at the same moment.
    this.mySwingComponentLifetime.onTermination {
      LOG.trace(decryptString(826962835, 826957780, 37341272612593L.toInt()) + getId())
      this.myLoadingPanelContent?.let {
        this.directTransferComponentsCache.remove(it)
      }

      this.myTopComponent?.let { this.directTransferComponentsCache.remove(it) }
      this.isRemoteTopComponentControllerLinked = false
    }
  }

  // region ConfigurableInfo facade
  override fun getId(): String {
    return overriddenId ?: configurableInfo.id
  }
  fun overrideId(newId: String) {
    overriddenId = newId
  }

  override fun getParentId(): String? {
    return overriddenParentId ?: configurableInfo.parentId
  }
  fun overrideParentId(newParentId: String) {
    overriddenParentId = newParentId
  }

  @Contract(pure = true)
  override fun getDisplayName(): @NlsContexts.ConfigurableName String {
    return configurableInfo.displayName
  }

  override fun getWeight(): Int {
    return configurableInfo.weight
  }

  override fun isProjectLevel(): Boolean {
    // The page counts as project level exactly when the info carries a project id; getProject
    // resolves that id to a Project.
    return configurableInfo.projectId != null
  }

  override fun getProject(): Project? {
    return configurableInfo.projectId?.toProject()
  }
  // endregion

  // region HierarchicalConfigurable
  override fun addChild(configurable: Configurable?): HierarchicalConfigurable {
    // A null child leaves the hierarchy unchanged and returns this configurable itself.
    return if (configurable != null) ThinClientCompositeConfigurableWrapper(this, configurable) else this
  }
  // endregion

  // region ConfigurableMarkerProvider
  private var markerText: String? = null
  override fun getMarkerText(): String? {
    return markerText
  }
  override fun setMarkerText(text: String?) {
      markerText = text
  }
  // endregion

  // region TopComponentProvider
  override fun isAvailable(): Boolean {
    return configurableInfo.isTopComponentProvider
  }

  override fun getCenterComponent(controller: Configurable.TopComponentController): Component {
    this.localTopComponentController = controller
    tryToLinkRemoteTopComponentController()
    // Records the local controller first, so the link can form now if the remote model already
    // arrived, or later from requestTopComponent.
    return myTopComponentPanel.value ?: throw IllegalStateException()
  }

  private fun tryToLinkRemoteTopComponentController() {
    val controller = this.localTopComponentController ?: return
    val controllerModel = this.remoteTopComponentControllerModel ?: return

    // Returns early if already linked, because advising again would forward every change twice.
    if (this.isRemoteTopComponentControllerLinked) return

    this.isRemoteTopComponentControllerLinked = true

    // Forwards the remote left component, progress flag and project flag to the local controller
    // for as long as the Swing lifetime lasts.
    controllerModel.leftComponent.advise(mySwingComponentLifetime) {
      controller.setLeftComponent(it?.getView(mySwingComponentLifetime))
    }

    controllerModel.showProgress.advise(mySwingComponentLifetime) {
      controller.showProgress(it)
    }

    controllerModel.showProject.advise(mySwingComponentLifetime) {
      controller.showProject(it)
    }
  }
  // endregion

  override fun createComponent(): JComponent? {
    // Allows protocol traffic to be pumped under the current modal state.
    IPermittedModalities.getInstance().allowPumpProtocolUnderCurrentModality()

    // The panel's disposable is nested in the Swing lifetime, so terminating that lifetime also
    // disposes the panel.
    val loadingPanel = JBLoadingPanel(BorderLayout(), mySwingComponentLifetime.createNestedDisposable())
    myLoadingPanel = loadingPanel.apply {
      name = decryptString(-14973464, -14955622, 93995344324737L.toInt())
      startLoading()
      addAncestorListener(object : AncestorListener {
        override fun ancestorAdded(event: AncestorEvent?) {
          // The visibility flag is set before requestContent, so a dispose that runs while the
          // panel is showing returns early.
          isLoadingPanelVisible = true
          requestContent()
        }

        override fun ancestorRemoved(event: AncestorEvent?) {
          isLoadingPanelVisible = false
          // Hiding the panel frees its content, unless the cache still holds it.
          disposeContentComponentIfPossible()
        }

        override fun ancestorMoved(event: AncestorEvent?) {
          // No action is required
        }
      })
    }

    // The top panel is created here only when isAvailable is true, and only its visibility is
    // tracked; nothing is requested automatically.
    if (isAvailable()) {
      myTopComponentPanel.value?.addAncestorListener(object : AncestorListenerAdapter() {
        override fun ancestorAdded(event: AncestorEvent?) {
          isTopComponentPanelVisible = true
        }

        override fun ancestorRemoved(event: AncestorEvent?) {
          isTopComponentPanelVisible = false
        }
      })
    }
    // The model is keyed by the original configurableInfo id, not by any overridden id. A change
    // to isModified asks the settings editor to re-query this configurable.
    myConfigurableModel = ConfigurableModel(configurableInfo.id).apply {
      isModified.advise(mySwingComponentLifetime) {
        ApplicationManager.getApplication().messageBus.syncPublisher(ExternalUpdateRequest.TOPIC)
          .requestUpdate(this@ThinClientRemoteConfigurable)
      }
    }

    // Registration is scoped to the Swing lifetime, so the model leaves the session's map when
    // that lifetime ends.
    settingsSession.configurablesModels.put(mySwingComponentLifetime, configurableInfo.id, myConfigurableModel!!)

    return loadingPanel
  }

  internal fun requestContent() {
    val configurableModel = this.myConfigurableModel ?: throw IllegalStateException()

    // A non-null contentComponent means a request is already pending or loaded, so nothing is
    // requested twice.
    if (configurableModel.contentComponent.value != null) return

    // The one-shot handler is attached before the component is published on the model, so it is
    // already in place when the content value arrives. Content of any type other than the two
    // handled ones throws.
    ConfigurableComponent().let { contentComponent ->
      contentComponent.content.adviseOnce(mySwingComponentLifetime) { contentModel ->
        val component =
          when (contentModel) {
            is BeControlConfigurableComponentContent -> contentModel.beControl.getView(mySwingComponentLifetime)
            is EmptyConfigurableComponentContent -> createDefaultContent()
            else -> throw IllegalStateException(
              decryptString(-1140631420, 1140646005, 82969037583865L.toInt()) + contentModel.javaClass)
          }

        LOG.trace(decryptString(-1140631417, -1140634729, 82969037583865L.toInt()) + getId())
        this.directTransferComponentsCache.putAsFirst(component) { getId() }
        this.setLoadedContent(myLoadingPanel ?: throw IllegalStateException(), component)
      }

      configurableModel.contentComponent.set(contentComponent)
    }
  }

  internal fun requestTopComponent() {
    val configurableModel = this.myConfigurableModel ?: throw IllegalStateException()

    // A model that is already set means a top-component request exists, so this returns early.
    if (configurableModel.topComponentModel.value != null) {
      return
    }

    // Publishing the TopComponentModel starts the request. The view is added to the top panel, and
    // the controller model arriving later triggers the link attempt.
    TopComponentModel().let { topComponentModel ->
      topComponentModel.topComponent.adviseOnce(mySwingComponentLifetime) { controller ->
        val view = controller.getView(mySwingComponentLifetime)
        this.myTopComponent = view

        LOG.trace(decryptString(-1804169690, 1804150929, 78209550312286L.toInt()) + getId())
        this.directTransferComponentsCache.putAsFirst(view) { getId() }

        (myTopComponentPanel.value
         ?: throw IllegalStateException(decryptString(-1804169689, -1804165628, 78209550312286L.toInt()))).let {
          it.add(view, decryptString(-1804169669, -1804163263, 78209550312286L.toInt()))
          it.revalidate()
        }
      }

      topComponentModel.topComponentControllerModel.adviseOnce(mySwingComponentLifetime) {
        this.remoteTopComponentControllerModel = it
        tryToLinkRemoteTopComponentController()
      }

      configurableModel.topComponentModel.set(topComponentModel)
    }
  }

  private fun setLoadedContent(loadingPanel: JBLoadingPanel, component: JComponent) {
    // Stops the loading indicator before adding the view, and records the view so that later
    // disposal and cache removal can find it.
    loadingPanel.stopLoading()
    this.myLoadingPanelContent = component
    loadingPanel.add(component, decryptString(1426775461, 1426765420, 122897620971727L.toInt()))
    component.revalidate()
  }

  private fun removeLoadedContent(loadingPanel: JBLoadingPanel) {
    val loadedContent = this.myLoadingPanelContent

    if (loadedContent != null) {
      // Removes the view from the loading panel's content panel, then restarts the loading
      // indicator so the page shows progress again until it is reloaded.
      myLoadingPanel?.contentPanel?.remove(loadedContent)
    }
    this.myLoadingPanelContent = null
    loadingPanel.startLoading()
  }

  internal fun disposeContentComponentIfPossible() {
    val loadedContent = this.myLoadingPanelContent ?: return

    // components still held by the transfer cache or shown on screen are kept
    if (directTransferComponentsCache.contains(loadedContent)) {
      return
    }

    // Content that is still on screen is never removed, even when the cache no longer holds it.
    if (isLoadingPanelVisible) {
      return
    }

    LOG.trace(decryptString(1422775972, -1422784293, 40133597182916L.toInt()) + getId())
    this.myLoadingPanel?.let { this.removeLoadedContent(it) }
    this.myLoadingPanelContent = null

    // Clearing contentComponent lets the next requestContent, on the next show, create a fresh
    // component.
    myConfigurableModel?.let { model ->
      model.contentComponent.set(null)
    }
  }

  internal fun disposeTopComponentIfPossible() {
    val topComponent = this.myTopComponent ?: return

    // components still held by the transfer cache or shown on screen are kept
    if (directTransferComponentsCache.contains(topComponent)) {
      return
    }

    if (isTopComponentPanelVisible) {
      return
    }

    LOG.trace(decryptString(-1376034405, 1376039953, 70015180803322L.toInt()) + getId())
    // Removes the view from the top panel and clears both the model slot and the link flag, so a
    // later requestTopComponent and getCenterComponent pair rebuilds and relinks everything.
    this.myTopComponent?.let { myTopComponentPanel.value?.remove(it) }
    this.myTopComponent = null

    myConfigurableModel?.let { model ->
      model.topComponentModel.set(null)
    }
    this.isRemoteTopComponentControllerLinked = false
  }

  override fun isModified(): Boolean {
    // Fires checkIsModified first and then reads the current isModified value; this returns false
    // when there is no model or no value.
    myConfigurableModel?.checkIsModified?.fire()

    return myConfigurableModel?.isModified?.value ?: false
  }

  override fun apply() {
    myConfigurableModel?.apply?.fire(Unit)
  }

  override fun reset() {
    val configurableModel = this.myConfigurableModel ?: return

    // Resets only when a content value has arrived; pages that were never loaded are skipped.
    if (configurableModel.contentComponent.value?.let { contentComponent ->
        contentComponent.content.valueOrNull
      } != null) {
      configurableModel.reset?.fire(Unit)
    }
    else {
      // the content was never loaded, so there is nothing to reset
    }
  }

  override fun disposeUIResources() {
    // Ends every subscription, the panel's disposable and the session registration, and runs the
    // cache cleanup in init.
    mySwingComponentLifetimeDefinition.terminate()
  }

  private fun createDefaultContent(): JComponent {
    // Used when the content arrives empty. The empty borders are 11 on top and 16 on the other
    // sides.
    val panel = BorderLayoutPanel().apply { border = JBUI.Borders.empty(11, 16, 16, 16) }
    val children = configurableInfo.children
    // With no children, the page shows a centred message in a panel with a preferred size of 800
    // by 600, scaled through JBUI.
    if (children.isNullOrEmpty()) { // Default content when a settings page has no content and no children
      val message = IdeBundle.message(decryptString(1307219686, -1307225856, 92197075221389L.toInt()))
      panel.add(decryptString(1307219688, 1307230098, 92197075221389L.toInt()), JLabel(message, SwingConstants.CENTER))

      panel.preferredSize = JBUI.size(800, 600)
      return panel
    }

    // Falls back to the display name when the info has no description.
    val description = configurableInfo.description ?: configurableInfo.displayName
    panel.addToTop(JLabel(description))

    // Child links stack vertically below a 10-pixel strut.
    val groups: JPanel = JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      add(Box.createVerticalStrut(10))
    }

    panel.add(groups, decryptString(1307219688, 1307230098, 92197075221389L.toInt()))

    // Adds one link per child. A click looks up the local configurable by the child's id and
    // selects it in the enclosing SettingsEditor.
    children.forEach { childConfigurable ->
      val listener: ActionListener =
        ActionListener {
          val localConfigurable =
            ThinClientRemoteSettingsConfigurationGroupsHelper.getInstance(session).getConfigurableFromId(
              getProject(),
              childConfigurable.id
            )

          // An unknown id only logs a warning, and the click does nothing else.
          if (localConfigurable == null) {
            LOG.warn(decryptString(-1149706176, -1149710663, 97936989523259L.toInt()) + childConfigurable.id +
                     decryptString(-1149706161, 1149702697, 97936989523259L.toInt()))
            return@ActionListener
          }

          // Does nothing when the panel is not placed inside a SettingsEditor.
          val settings = ComponentUtil.getParentOfType(SettingsEditor::class.java, panel) ?: return@ActionListener

          settings.select(localConfigurable)
        }

      val link = ActionLink(childConfigurable.displayName,listener)
      link.border = JBUI.Borders.empty(1, 17, 3, 1)
      groups.add(link)
    }

    // Wrapped in a scroll pane that never shows a horizontal bar, so long rows do not scroll
    // sideways.
    return ScrollPaneFactory.createScrollPane(panel, true).apply { horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER }
  }
}
