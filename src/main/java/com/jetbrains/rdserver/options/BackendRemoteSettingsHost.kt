/*
 * Hosts the backend side of the settings dialog for one client session over the RD protocol. It
 * keeps a RemoteSettingsSession under a per-project key in the shared model. When the client is
 * the controller, it fills that session with configurables and answers the client's apply, cancel,
 * reset and modification-check signals by calling the matching Configurable methods under the
 * local client id. bind must run first: it builds the session on the EDT and subscribes to plugin
 * unloads so cached Swing components get disposed. Configurable UI components are created lazily,
 * cached in an identity map shared by the methods, and shown to the client through direct-transfer
 * components.
 */
package com.jetbrains.rdserver.options

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.DataManager
import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.options.ex.ConfigurableCardPanel
import com.intellij.openapi.options.ex.Settings
import com.intellij.openapi.options.newEditor.SettingsTreeView
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.ConfigurableModel
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.RemoteSettingsSessionKey
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.codeWithMe.model.TopComponentModel
import com.jetbrains.codeWithMe.model.remoteSettingsModel
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent
import java.awt.Component
import java.lang.reflect.InvocationTargetException
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise

/**
 * Every listener, coroutine and data provider this host installs is tied to lifetime. project may
 * be null, in which case the session key carries a null project id and null is passed on to the
 * configurables storage.
 */
class BackendRemoteSettingsHost(
  private val lifetime: Lifetime,
  private val project: Project?,
  private val session: ClientAppSession,
) {
  /**
   * Locates this host's entry in remoteSettingsSessions; hosts built for the same project id read
   * and write the same map entry.
   */
  private val key = RemoteSettingsSessionKey(project?.rdProjectId)
  /**
   * A getter rather than a stored value, so each access reads the model from the session's current
   * protocol.
   */
  private val model get() = session.protocol.remoteSettingsModel

  /**
   * Coalesces refresh requests: it is true from the moment requestRefresh schedules a refresh
   * until that scheduled refresh starts running on the EDT.
   */
  private val isRefreshRequested = AtomicBoolean(false)

  /**
   * An identity map, so configurables are matched by reference even if they override equals. Each
   * value is the Swing component built for that configurable, and entries live until
   * disposeComponents runs.
   */
  private val initializedConfigurables: IdentityHashMap<Configurable, JComponent> = IdentityHashMap()

  /**
   * Returns the cached component, or, when createIfNeeded is true and none is cached, builds one
   * through ConfigurableCardPanel and caches it. With createIfNeeded false, a missing entry yields
   * null and nothing is created. A null built component reads back as null, so a later call with
   * createIfNeeded builds again.
   */
  private fun getComponent(configurable: Configurable, createIfNeeded: Boolean): JComponent? {
    val existingComponent = initializedConfigurables[configurable]
    if (existingComponent != null || !createIfNeeded) return existingComponent
    return ConfigurableCardPanel.createConfigurableComponent(configurable).also {
      initializedConfigurables[configurable] = it
    }
  }

  /**
   * Calls disposeUIResources on every cached configurable, then empties the cache so the next
   * getComponent with createIfNeeded builds fresh components. It runs when the dialog closes and
   * before any plugin unloads.
   */
  private fun disposeComponents() {
    initializedConfigurables.keys.forEach {
      it.disposeUIResources()
    }
    initializedConfigurables.clear()
  }

  /**
   * Runs in the lifetime's coroutine scope. It builds the first session on the EDT and only then
   * subscribes to plugin unloads; the bus connection is closed through a nested disposable when
   * lifetime ends.
   */
  fun bind(): Job = lifetime.coroutineScope.launch {
    withContext(Dispatchers.EDT) {
      refreshRemoteSettingsModel()
    }
    ApplicationManager.getApplication().messageBus
      .connect(lifetime.createNestedDisposable())
      .subscribe(
        DynamicPluginListener.TOPIC,
        object : DynamicPluginListener {
          // Any plugin unload, updates included, drops all cached components whichever plugin they
          // belong to.
          override fun beforePluginUnload(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) {
            disposeComponents()
          }
        }
      )
  }

  /**
   * Lets only the first caller through compareAndSet, so at most one refresh is pending until the
   * scheduled coroutine resets the flag.
   */
  private fun requestRefresh() {
    if (!isRefreshRequested.compareAndSet(false, true)) {
      // already requested
      return
    }
    lifetime.coroutineScope.launch(Dispatchers.EDT) {
      // The flag is cleared before refreshing, so a request that arrives while this refresh runs
      // schedules another one instead of being dropped.
      isRefreshRequested.set(false)
      refreshRemoteSettingsModel()
    }
  }

  /**
   * (Re)creates the RD session of the settings.
   * An old session that can be disposed is replaced right away,
   * otherwise it is planned for disposal and the refresh is requested again once it can be disposed.
   */
  private suspend fun refreshRemoteSettingsModel() {
    val remoteSettingsSessions = model.remoteSettingsSessions

    // Keep at most 1 session per key alive.
    //
    // Create a session if it doesn't exist.
    // If a session exists and can be disposed, then create a new one and replace the old one.
    // Otherwise keep the old one and plan it for disposal.
    val oldSession = remoteSettingsSessions[key]
    // Branch order matters: no session means create one; a disposable session is replaced; a
    // session already planned for disposal is left alone; otherwise the session is marked and
    // watched.
    when {
      oldSession == null -> {
        LOG.trace(decodeString(1051499263, -1051521546, 14546002717163L.toInt()))
        remoteSettingsSessions[key] = createNewSession()
      }
      oldSession.canBeDisposed.value -> {
        LOG.trace(decodeString(1051499256, -1051513590, 14546002717163L.toInt()))
        remoteSettingsSessions[key] = createNewSession()
      }
      // Nothing to do here: the canBeDisposed listener installed when the flag was first set will
      // request the refresh.
      oldSession.plannedToDispose.value -> {
        LOG.trace(decodeString(1051499258, -1051519747, 14546002717163L.toInt()))
      }
      else -> {
        LOG.trace(decodeString(1051499257, 1051508018, 14546002717163L.toInt()))
        // Marking the session sends later refreshes into the previous branch, so a second listener
        // is never added for the same session.
        oldSession.plannedToDispose.set(true)
        // The listener lives until lifetime ends, and each true value requests a refresh.
        // requestRefresh coalesces repeats, and the resulting refresh then replaces the session
        // through the canBeDisposed branch.
        oldSession.canBeDisposed.advise(lifetime) { canBeDisposed ->
          LOG.trace(decodeString(2021643577, -2021626301, 199841834557L.toInt()) + canBeDisposed)
          if (canBeDisposed) {
            LOG.trace(decodeString(2021643582, -2021650113, 199841834557L.toInt()))
            requestRefresh()
          }
        }
      }
    }
  }

  /**
   * Built off the EDT on Dispatchers.Default. A client that is not the controller gets a session
   * with no configurables and no groups, and none of the wiring below.
   */
  private suspend fun createNewSession(): RemoteSettingsSession = withContext(Dispatchers.Default) {
    if (!session.isController) RemoteSettingsSession(emptyList(), emptyList())
    else {
      val configurablesStorage = BackendConfigurablesStorage(project)
      val remoteSession = RemoteSettingsSession(
        configurablesStorage.configurablesInfos,
        configurablesStorage.groupInfos
      )

      // Configurables whose state may differ from the saved settings: those whose page the client
      // opened, plus any reported through Settings.checkModified. Apply checks isModified only for
      // these, and the set is cleared when the dialog closes.
      val probablyChangedConfigurables: MutableSet<UnnamedConfigurable> = mutableSetOf()

      // A single unnamed group over every configurable in storage; it feeds both the Settings
      // object and the spotlight manager.
      val group = object : ConfigurableGroup {
        override fun getDisplayName(): String = ""

        override fun getConfigurables(): Array<Configurable> = configurablesStorage.configurables.toTypedArray()
      }

      // The Settings instance that configurables find through the data context. Selection is a
      // no-op that returns a resolved promise, lookups by class create the UI component when asked
      // to, and checkModified only records the configurable for the next apply.
      val mySettings = object : Settings(listOf(group)) {
        override fun selectImpl(configurable: Configurable?): Promise<in Any> = resolvedPromise()

        override fun <T : Configurable> getConfigurableWithInitializedUiComponentImpl(
          configurableClass: Class<T>,
          initializeUiComponentIfNotYet: Boolean
        ): T? {
          // find searches the group. If asked, the component is created through the shared cache,
          // so it is the same instance later sent to the client.
          val configurable = find(configurableClass) ?: return null
          getComponent(configurable, initializeUiComponentIfNotYet)
          return configurable
        }

        override fun checkModified(configurable: Configurable) {
          probablyChangedConfigurables.add(configurable)
        }
      }
      // Never displayed; it only serves as the data-context parent of transferred components, so
      // Settings.KEY lookups made from inside a configurable reach mySettings.
      val dataContextPanel = JPanel()
      // bracketIfAlive registers the provider only if lifetime is still alive, and removes it when
      // lifetime ends.
      lifetime.bracketIfAlive({
        DataManager.registerDataProvider(dataContextPanel) { dataId ->
          when {
            Settings.KEY.`is`(dataId) -> mySettings
            else -> null
          }
        }
      }, {
        DataManager.removeDataProvider(dataContextPanel)
      })

      // Shared by apply and cancel: it forgets the tracked configurables and disposes their
      // components, so the next opening of the dialog starts from fresh components.
      fun cleanupOnDialogClose() {
        probablyChangedConfigurables.clear()
        disposeComponents()
      }

      // Apply first writes the modified configurables and then cleans up. Cancel only cleans up,
      // so unapplied edits are discarded along with the components.
      remoteSession.apply.advise(lifetime) {
        applyChangesIfNeed(probablyChangedConfigurables)
        cleanupOnDialogClose()
      }
      remoteSession.cancel.advise(lifetime) {
        cleanupOnDialogClose()
      }

      val spotlightsManager = BackendSpotlightsManager(project, listOf(group), remoteSession, lifetime, lifetime.coroutineScope)

      // The handler runs for each configurable model the client adds, with a lifetime that ends
      // when that entry goes away. An unknown id gets an error label instead of content.
      remoteSession.configurablesModels.view(lifetime) { configurableModelLifetime, configurableId: String, configurableModel: ConfigurableModel ->
        val configurable = configurablesStorage.getConfigurable(configurableId) ?: run {
          showConfigurableNotFoundError(configurableId, configurableModel, configurableModelLifetime)
          return@view
        }
        // Opening a page counts as a possible change; apply filters the set with isModified
        // anyway.
        probablyChangedConfigurables.add(configurable)

        initConfigurableModel(configurableModel, configurable, configurableModelLifetime, spotlightsManager, dataContextPanel)
      }

      LOG.trace(decodeSessionString(-29333789, 29351961, 134935016872833L.toInt()))
      remoteSession
    }
  }

  /**
   * Wires one client-side configurable page to its backend configurable. The Swing component is
   * created eagerly here, before the client asks for any content.
   */
  private fun initConfigurableModel(
    configurableModel: ConfigurableModel,
    configurable: Configurable,
    configurableModelLifetime: Lifetime,
    spotlightsManager: BackendSpotlightsManager,
    dataContextPanel: JComponent
  ) {
    // Configurable code runs under the local client id rather than the calling remote client, here
    // and in each handler below.
    val configurableComponent: JComponent? = ClientId.withExplicitClientId(ClientId.localId) {
      getComponent(configurable, createIfNeeded = true)
    }

    configurableModel.apply.advise(configurableModelLifetime) {
      try {
        ClientId.withExplicitClientId(ClientId.localId) {
          configurable.apply()
        }
      }
      catch (e: ConfigurationException) {
        LOG.warn(e)
        e.showOnApplyExceptionMessage(configurable)
      }
    }
    configurableModel.reset.advise(configurableModelLifetime) {
      ClientId.withExplicitClientId(ClientId.localId) {
        configurable.reset()
      }
    }
    // Answers the client's check by writing the result back into the model's isModified property.
    configurableModel.checkIsModified.advise(configurableModelLifetime) {
      val isModified = ClientId.withExplicitClientId(ClientId.localId) {
        configurable.isModified
      }
      configurableModel.isModified.set(isModified)
    }
    // Each non-null content holder the client sets gets a freshly transferred component, bound to
    // that holder's lifetime.
    configurableModel.contentComponent.viewNotNull(configurableModelLifetime) { lifetime, contentHolder: ConfigurableComponent ->
      createComponent(contentHolder, configurable, configurableComponent, lifetime, spotlightsManager, dataContextPanel)
    }
    // Only configurables that act as top component providers get the extra top-bar wiring.
    configurable.asTopComponentProvider()?.let { topComponentProvider ->
      configurableModel.topComponentModel.viewNotNull(configurableModelLifetime) { lifetime, topComponentHolder: TopComponentModel ->
        createComponent(topComponentHolder, topComponentProvider, lifetime)
      }
    }
  }

  /**
   * Logs an error with the unknown id. For as long as the model entry lives, it fills any content
   * holder the client sets with a label carrying the same message.
   */
  private fun showConfigurableNotFoundError(
    configurableId: String,
    configurableModel: ConfigurableModel,
    lifetime: Lifetime
  ) {
    val msg = SplitBackendBundle.message(decodeString(-2124335349, -2124331690, 85974484681748L.toInt()), configurableId)
    LOG.error(msg)
    configurableModel.contentComponent.advise(lifetime) {
      // Null holders are skipped by the safe calls.
      it?.content?.set(BeControlConfigurableComponentContent(label(msg)))
    }
  }

  private fun createComponent(
    contentHolder: ConfigurableComponent,
    configurable: Configurable,
    configurableComponent: JComponent?,
    lifetime: Lifetime,
    spotlightsManager: BackendSpotlightsManager,
    dataContextPanel: JComponent
  ) {
    // A configurable without a UI component is sent as empty content rather than as an error.
    if (configurableComponent == null) {
      contentHolder.content.set(EmptyConfigurableComponentContent())
      return
    }
    spotlightsManager.installSpotlightPainter(configurableComponent, configurable, lifetime)

    // Transfers the Swing component to the client with dataContextPanel as its parent, so data
    // lookups from it reach the Settings provider.
    val content = createDirectTransferComponent(lifetime, session, configurableComponent, parent = dataContextPanel)
    // If the component already sits inside a dialog, that dialog's root pane is tagged with
    // SETTINGS_HOST_WINDOW_KEY set to true.
    val settingsWindow = SwingUtilities.getWindowAncestor(configurableComponent) as? JDialog
    settingsWindow?.rootPane?.putClientProperty(SETTINGS_HOST_WINDOW_KEY, true)
    contentHolder.content.set(BeControlConfigurableComponentContent(content))
  }

  private fun createComponent(
    topComponentHolder: TopComponentModel,
    topComponentProvider: Configurable.TopComponentProvider,
    lifetime: Lifetime
  ) {
    // The controller model is published before getCenterComponent is called, so callbacks made by
    // the provider already have a model to write into.
    val topComponentControllerModel = TopComponentControllerModel()
    topComponentHolder.topComponentControllerModel.set(topComponentControllerModel)
    val centerComponent = topComponentProvider.getCenterComponent(object : Configurable.TopComponentController {
      override fun setLeftComponent(component: Component?) {
        // null clears the left component on the client; any other component is transferred with
        // the same lifetime as the top component.
        if (component != null)
          topComponentControllerModel.leftComponent.set(createDirectTransferComponent(lifetime, session, component))
        else
          topComponentControllerModel.leftComponent.set(null)
      }

      override fun showProgress(start: Boolean) {
        topComponentControllerModel.showProgress.set(start)
      }
    })
    val content = createDirectTransferComponent(lifetime, session, centerComponent)
    topComponentHolder.topComponent.set(content)
  }

  /**
   * Checks isModified on every tracked configurable, applies those that report true, then logs the
   * timings and counts. A failing isModified is counted and treated as unmodified. On apply, a
   * ConfigurationException shows a dialog and is not counted, while any other throwable is counted
   * as an error. Either way the loop goes on with the rest.
   */
  private fun applyChangesIfNeed(probablyChangedConfigurables: MutableSet<UnnamedConfigurable>) {
    val seed = 115752640443647L
    // timestamps are read through a reflective call
    val startArguments = ReflectiveCalls.invocationArguments()
    val startMethod = ReflectiveCalls.resolveMethod(-777214227512401736L, seed)
    // The method is invoked with a null receiver. InvocationTargetException is unwrapped here and
    // at the later readings, so the invoked method's own exception propagates.
    val startTime = try {
      startMethod.invoke(null, *startArguments) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    var isModifiedErrorsCount = 0
    var errorsCount = 0
    val modified = probablyChangedConfigurables.filter { configurable ->
      try {
        ClientId.withExplicitClientId(ClientId.localId) {
          configurable.isModified
        }
      }
      catch (e: Throwable) {
        isModifiedErrorsCount++
        LOG.error(e)
        false
      }
    }
    val modifiedArguments = ReflectiveCalls.invocationArguments()
    val modifiedMethod = ReflectiveCalls.resolveMethod(-777214227512401736L, seed)
    // isModifiedTime is the difference between the second reading and the first.
    val isModifiedTime = try {
      modifiedMethod.invoke(null, *modifiedArguments) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    } - startTime
    modified.forEach { configurable ->
      try {
        ClientId.withExplicitClientId(ClientId.localId) {
          configurable.apply()
        }
      }
      catch (e: ConfigurationException) {
        LOG.warn(e)
        e.showOnApplyExceptionMessage(configurable)
      }
      catch (e: Throwable) {
        errorsCount++
        LOG.error(e)
      }
    }
    val endArguments = ReflectiveCalls.invocationArguments()
    val endMethod = ReflectiveCalls.resolveMethod(-777214227512401736L, seed)
    // applyTime is the end reading minus the start reading minus isModifiedTime, which measures
    // from the second reading. For example, readings 0, 40 and 540 give isModifiedTime 40 and
    // applyTime 500.
    val applyTime = try {
      endMethod.invoke(null, *endArguments) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    } - startTime - isModifiedTime
    // Joins the two durations, the tracked and modified counts and both error counts, with decoded
    // separators between them.
    val message = decodeString(1023166434, -1023157815, seed.toInt()) + isModifiedTime +
                  decodeString(1023166435, -1023175486, seed.toInt()) + applyTime +
                  decodeString(1023166436, 1023161409, seed.toInt()) + probablyChangedConfigurables.size +
                  decodeString(1023166437, 1023164616, seed.toInt()) + modified.size +
                  decodeString(1023166438, 1023149572, seed.toInt()) + isModifiedErrorsCount +
                  decodeString(1023166439, 1023168822, seed.toInt()) + errorsCount
    // Slow runs are raised to a warning: an isModifiedTime of 150 or an applyTime of 1200 warns,
    // while 40 and 500 stay at trace level. The units are those of the reflective timestamp
    // method.
    if (isModifiedTime > 100L || applyTime > 1000L) {
      LOG.warn(decodeString(1023166456, 1023175107, seed.toInt()) + message)
    }
    else {
      LOG.trace(message)
    }
  }

  /**
   * Builds an HTML error dialog titled with the exception's title. Its body holds a header line,
   * which names the configurable when it is a Configurable and is generic otherwise, followed by
   * the exception's messageHtml.
   */
  private fun ConfigurationException.showOnApplyExceptionMessage(configurable: UnnamedConfigurable) {
    val seed = 68304980568532L.toInt()
    val builder = HtmlBuilder()
    val errorProject: Project? = if (configurable is Configurable) {
      builder.append(SplitBackendBundle.message(decodeString(-2115642670, 2115640516, seed), configurable.displayName)).br()
      SettingsTreeView.prepareProject(null, configurable)
    }
    else {
      builder.append(SplitBackendBundle.message(decodeString(-2115642671, 2115633981, seed))).br()
      null
    }
    // The dialog's project is the one prepareProject gives for the configurable, else the project
    // of the first project session, else null.
    val frameProject = errorProject ?: session.projectSessions.firstOrNull()?.project
    builder.append(messageHtml)
    Messages.showMessageDialog(frameProject, builder.wrapWith(HtmlChunk.html()).toString(), title, Messages.getErrorIcon())
  }

  companion object {
    // encrypted string tables, filled before the fields below read them
    private val encodedStrings: Array<String?> = unpackStrings(29, ::stringMask, Triple("", 8, 52), Triple("", 11, 7))
    /**
     * Caches decoded entries by slot; decode fills it lazily.
     */
    private val decodedStrings = arrayOfNulls<String>(29)
    private val encodedSessionStrings: Array<String?> = unpackStrings(2, ::sessionStringMask, Triple("", 29, 117))
    private val decodedSessionStrings = arrayOfNulls<String>(2)

    /**
     * Client property put on the root pane of a dialog that hosts transferred settings content;
     * its key name is read from the string table.
     */
    val SETTINGS_HOST_WINDOW_KEY: Key<Boolean> = Key.create(decodeString(2139838365, -2139837954, 93945974809744L.toInt()))
    private val LOG: Logger = Logger.getInstance(BackendRemoteSettingsHost::class.java)

    /**
     * Splits each packed segment into strings (every string is preceded by its length char,
     * the first one uses the given length) and unmasks their chars with the segment key.
     */
    private fun unpackStrings(size: Int, mask: (Int) -> Int, vararg segments: Triple<String, Int, Int>): Array<String?> {
      // Each char is XORed with segmentKey xor mask(index). index restarts at 0 for each string,
      // so the seven-step mask restarts too. count runs on across segments, so later segments fill
      // the slots after earlier ones, and the total must fit in size.
      val strings = arrayOfNulls<String>(size)
      var count = 0
      for ((packed, firstLength, segmentKey) in segments) {
        var length = firstLength
        var position = 0
        // After each string, the char at the new position holds the next string's length and is
        // skipped. The loop ends once position reaches the end of packed.
        while (true) {
          val chars = packed.substring(position, position + length).toCharArray()
          var index = 0
          do {
            chars[index] = (chars[index].code xor (segmentKey xor mask(index))).toChar()
            index++
          } while (index < chars.size)
          strings[count++] = String(chars).intern()
          position += length
          if (position >= packed.length) break
          length = packed[position].code
          position++
        }
      }
      return strings
    }

    /**
     * Reads the general table. Its salt is fixed for the table and is mixed into the slot
     * calculation in decode.
     */
    private fun decodeString(index: Int, key: Int, seed: Int): String =
      decode(encodedStrings, decodedStrings, ::stringKeyOffset, 0xffffb317.toInt(), index, key, seed)

    private fun decodeSessionString(index: Int, key: Int, seed: Int): String =
      decode(encodedSessionStrings, decodedSessionStrings, ::sessionStringKeyOffset, 0xfffffd62.toInt(), index, key, seed)

    /** Decrypts a table entry once with two rolling byte keys (even and odd chars) and caches it. */
    private fun decode(
      encoded: Array<String?>,
      cache: Array<String?>,
      keyOffset: (Int) -> Int,
      salt: Int,
      index: Int,
      key: Int,
      seed: Int
    ): String {
      // The slot is index xor seed xor salt, cut to the low 16 bits. The cache check means each
      // slot is decoded at most once; later calls get the cached string whatever key they pass.
      val slot = (index xor seed xor salt) and 0xffff
      cache[slot]?.let { return it }
      val chars = encoded[slot]!!.toCharArray()
      // The low byte of the first char selects an offset from the key table, and both char keys
      // subtract it. A negative result wraps by adding 256: for instance, 16 minus 48 gives -32,
      // which becomes 224.
      val offset = keyOffset(chars[0].code and 0xff)
      // key xor seed supplies the starting keys: bits 0 to 7 for even positions and bits 8 to 15
      // for odd ones.
      val mixed = key xor seed
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      // After a char is XORed, its parity's key is rotated right by 3 within 8 bits and XORed with
      // the decoded char, so each output depends on all earlier chars of the same parity.
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      cache[slot] = decoded
      return decoded
    }

    /**
     * Seven-entry repeating mask used by unpackStrings for the general table, selected by position
     * mod 7.
     */
    private fun stringMask(position: Int): Int = when (position % 7) {
      0 -> 75; 1 -> 21; 2 -> 7; 3 -> 48; 4 -> 92; 5 -> 17; else -> 14
    }

    /**
     * Seven-entry repeating mask used by unpackStrings for the session table, selected by position
     * mod 7.
     */
    private fun sessionStringMask(position: Int): Int = when (position % 7) {
      0 -> 120; 1 -> 71; 2 -> 17; 3 -> 105; 4 -> 58; 5 -> 48; else -> 15
    }

    /**
     * Maps a byte value from 0 to 254 to the key offset decode subtracts for the general table;
     * any other value falls to else.
     */
    private fun stringKeyOffset(value: Int): Int = when (value) {
      0 -> 77; 1 -> 85; 2 -> 146; 3 -> 229; 4 -> 195; 5 -> 203; 6 -> 18; 7 -> 201
      8 -> 63; 9 -> 157; 10 -> 150; 11 -> 88; 12 -> 2; 13 -> 206; 14 -> 100; 15 -> 143
      16 -> 168; 17 -> 13; 18 -> 11; 19 -> 15; 20 -> 149; 21 -> 249; 22 -> 241; 23 -> 232
      24 -> 187; 25 -> 120; 26 -> 44; 27 -> 200; 28 -> 247; 29 -> 0; 30 -> 35; 31 -> 37
      32 -> 139; 33 -> 25; 34 -> 3; 35 -> 20; 36 -> 54; 37 -> 72; 38 -> 1; 39 -> 151
      40 -> 178; 41 -> 193; 42 -> 163; 43 -> 51; 44 -> 96; 45 -> 140; 46 -> 26; 47 -> 188
      48 -> 104; 49 -> 52; 50 -> 94; 51 -> 152; 52 -> 191; 53 -> 253; 54 -> 75; 55 -> 121
      56 -> 198; 57 -> 202; 58 -> 218; 59 -> 162; 60 -> 230; 61 -> 105; 62 -> 89; 63 -> 175
      64 -> 224; 65 -> 159; 66 -> 64; 67 -> 61; 68 -> 156; 69 -> 189; 70 -> 239; 71 -> 255
      72 -> 28; 73 -> 109; 74 -> 205; 75 -> 137; 76 -> 148; 77 -> 9; 78 -> 84; 79 -> 238
      80 -> 79; 81 -> 29; 82 -> 204; 83 -> 93; 84 -> 226; 85 -> 179; 86 -> 97; 87 -> 144
      88 -> 99; 89 -> 125; 90 -> 68; 91 -> 24; 92 -> 126; 93 -> 76; 94 -> 196; 95 -> 136
      96 -> 216; 97 -> 117; 98 -> 170; 99 -> 47; 100 -> 158; 101 -> 242; 102 -> 142; 103 -> 176
      104 -> 185; 105 -> 70; 106 -> 180; 107 -> 243; 108 -> 246; 109 -> 127; 110 -> 154; 111 -> 222
      112 -> 78; 113 -> 27; 114 -> 228; 115 -> 34; 116 -> 106; 117 -> 95; 118 -> 236; 119 -> 215
      120 -> 223; 121 -> 19; 122 -> 233; 123 -> 155; 124 -> 172; 125 -> 208; 126 -> 141; 127 -> 48
      128 -> 245; 129 -> 50; 130 -> 111; 131 -> 219; 132 -> 59; 133 -> 81; 134 -> 115; 135 -> 131
      136 -> 145; 137 -> 103; 138 -> 98; 139 -> 147; 140 -> 30; 141 -> 186; 142 -> 124; 143 -> 22
      144 -> 82; 145 -> 250; 146 -> 128; 147 -> 182; 148 -> 213; 149 -> 113; 150 -> 181; 151 -> 190
      152 -> 73; 153 -> 12; 154 -> 254; 155 -> 248; 156 -> 231; 157 -> 251; 158 -> 214; 159 -> 57
      160 -> 217; 161 -> 130; 162 -> 56; 163 -> 225; 164 -> 36; 165 -> 165; 166 -> 10; 167 -> 91
      168 -> 14; 169 -> 31; 170 -> 39; 171 -> 41; 172 -> 32; 173 -> 42; 174 -> 122; 175 -> 237
      176 -> 174; 177 -> 33; 178 -> 166; 179 -> 7; 180 -> 17; 181 -> 69; 182 -> 227; 183 -> 119
      184 -> 83; 185 -> 21; 186 -> 6; 187 -> 45; 188 -> 252; 189 -> 55; 190 -> 49; 191 -> 129
      192 -> 87; 193 -> 110; 194 -> 207; 195 -> 164; 196 -> 161; 197 -> 184; 198 -> 199; 199 -> 23
      200 -> 177; 201 -> 173; 202 -> 235; 203 -> 123; 204 -> 192; 205 -> 220; 206 -> 171; 207 -> 132
      208 -> 211; 209 -> 65; 210 -> 107; 211 -> 134; 212 -> 5; 213 -> 234; 214 -> 46; 215 -> 40
      216 -> 138; 217 -> 197; 218 -> 244; 219 -> 101; 220 -> 194; 221 -> 90; 222 -> 153; 223 -> 210
      224 -> 74; 225 -> 60; 226 -> 118; 227 -> 169; 228 -> 209; 229 -> 221; 230 -> 62; 231 -> 43
      232 -> 58; 233 -> 240; 234 -> 114; 235 -> 92; 236 -> 108; 237 -> 80; 238 -> 53; 239 -> 112
      240 -> 67; 241 -> 102; 242 -> 133; 243 -> 116; 244 -> 212; 245 -> 66; 246 -> 38; 247 -> 183
      248 -> 71; 249 -> 8; 250 -> 86; 251 -> 167; 252 -> 160; 253 -> 135; 254 -> 4; else -> 16
    }

    /**
     * Maps a byte value from 0 to 254 to the key offset decode subtracts for the session table;
     * any other value falls to else.
     */
    private fun sessionStringKeyOffset(value: Int): Int = when (value) {
      0 -> 241; 1 -> 38; 2 -> 165; 3 -> 74; 4 -> 53; 5 -> 156; 6 -> 7; 7 -> 73
      8 -> 81; 9 -> 168; 10 -> 176; 11 -> 243; 12 -> 239; 13 -> 192; 14 -> 107; 15 -> 251
      16 -> 54; 17 -> 103; 18 -> 244; 19 -> 122; 20 -> 167; 21 -> 235; 22 -> 104; 23 -> 170
      24 -> 223; 25 -> 183; 26 -> 72; 27 -> 16; 28 -> 140; 29 -> 204; 30 -> 187; 31 -> 106
      32 -> 146; 33 -> 145; 34 -> 76; 35 -> 23; 36 -> 4; 37 -> 225; 38 -> 139; 39 -> 152
      40 -> 114; 41 -> 153; 42 -> 41; 43 -> 124; 44 -> 8; 45 -> 6; 46 -> 119; 47 -> 247
      48 -> 154; 49 -> 51; 50 -> 209; 51 -> 134; 52 -> 40; 53 -> 158; 54 -> 66; 55 -> 217
      56 -> 213; 57 -> 188; 58 -> 194; 59 -> 195; 60 -> 229; 61 -> 163; 62 -> 48; 63 -> 55
      64 -> 169; 65 -> 89; 66 -> 24; 67 -> 206; 68 -> 253; 69 -> 191; 70 -> 224; 71 -> 228
      72 -> 186; 73 -> 197; 74 -> 71; 75 -> 137; 76 -> 166; 77 -> 92; 78 -> 58; 79 -> 62
      80 -> 173; 81 -> 2; 82 -> 150; 83 -> 83; 84 -> 178; 85 -> 215; 86 -> 11; 87 -> 236
      88 -> 15; 89 -> 135; 90 -> 20; 91 -> 218; 92 -> 143; 93 -> 34; 94 -> 252; 95 -> 190
      96 -> 75; 97 -> 115; 98 -> 56; 99 -> 94; 100 -> 162; 101 -> 84; 102 -> 31; 103 -> 179
      104 -> 30; 105 -> 9; 106 -> 130; 107 -> 133; 108 -> 21; 109 -> 111; 110 -> 196; 111 -> 27
      112 -> 90; 113 -> 79; 114 -> 28; 115 -> 13; 116 -> 33; 117 -> 212; 118 -> 116; 119 -> 98
      120 -> 172; 121 -> 160; 122 -> 174; 123 -> 43; 124 -> 171; 125 -> 226; 126 -> 32; 127 -> 233
      128 -> 184; 129 -> 208; 130 -> 231; 131 -> 85; 132 -> 93; 133 -> 254; 134 -> 207; 135 -> 36
      136 -> 141; 137 -> 219; 138 -> 189; 139 -> 245; 140 -> 164; 141 -> 63; 142 -> 227; 143 -> 109
      144 -> 131; 145 -> 205; 146 -> 35; 147 -> 117; 148 -> 0; 149 -> 5; 150 -> 1; 151 -> 42
      152 -> 46; 153 -> 64; 154 -> 220; 155 -> 61; 156 -> 12; 157 -> 97; 158 -> 182; 159 -> 214
      160 -> 82; 161 -> 17; 162 -> 157; 163 -> 87; 164 -> 3; 165 -> 180; 166 -> 242; 167 -> 149
      168 -> 29; 169 -> 138; 170 -> 105; 171 -> 211; 172 -> 234; 173 -> 126; 174 -> 118; 175 -> 144
      176 -> 248; 177 -> 18; 178 -> 125; 179 -> 69; 180 -> 113; 181 -> 108; 182 -> 120; 183 -> 123
      184 -> 132; 185 -> 65; 186 -> 39; 187 -> 52; 188 -> 203; 189 -> 181; 190 -> 222; 191 -> 19
      192 -> 136; 193 -> 230; 194 -> 110; 195 -> 221; 196 -> 128; 197 -> 59; 198 -> 155; 199 -> 45
      200 -> 44; 201 -> 198; 202 -> 88; 203 -> 193; 204 -> 37; 205 -> 159; 206 -> 100; 207 -> 129
      208 -> 121; 209 -> 147; 210 -> 70; 211 -> 86; 212 -> 14; 213 -> 232; 214 -> 185; 215 -> 161
      216 -> 77; 217 -> 175; 218 -> 67; 219 -> 91; 220 -> 26; 221 -> 200; 222 -> 78; 223 -> 49
      224 -> 199; 225 -> 255; 226 -> 47; 227 -> 148; 228 -> 60; 229 -> 246; 230 -> 22; 231 -> 95
      232 -> 50; 233 -> 101; 234 -> 96; 235 -> 102; 236 -> 201; 237 -> 142; 238 -> 216; 239 -> 10
      240 -> 112; 241 -> 210; 242 -> 240; 243 -> 250; 244 -> 237; 245 -> 80; 246 -> 68; 247 -> 238
      248 -> 151; 249 -> 25; 250 -> 127; 251 -> 57; 252 -> 177; 253 -> 99; 254 -> 249; else -> 202
    }
  }
}
