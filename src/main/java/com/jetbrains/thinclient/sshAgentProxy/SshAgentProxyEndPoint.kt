/*
 * Answers SSH agent requests that arrive from a remote session through a protocol model. When an
 * app session starts, it registers handlers for listing identities and for signing, runs them on a
 * background scheduler, and keeps the model's enabled flag in step with the forwarding setting.
 * Each request first passes through a gate that checks the setting and stored parameters, or
 * otherwise asks the user in a modal dialog, and then builds a connection from a specified key
 * file or from the local agent. Every failure becomes an empty or failure result plus a user
 * notification, never an error sent back. All log and message text comes from an encoded table in
 * the companion, decoded lazily and cached.
 */
package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.util.NlsContexts
import com.intellij.ssh.SshConnectionService
import com.intellij.util.application
import com.intellij.util.text.nullize
import com.jcraft.jsch.agentproxy.AgentProxy
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.SignRequestResult
import com.jetbrains.codeWithMe.model.SshAgentProxyModel
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.codeWithMe.model.sshAgentProxyModel
import com.jetbrains.rd.framework.createBackgroundScheduler
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.platform.codeWithMe.session.ClientSessionManager
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import com.jetbrains.thinclient.sshAgentProxy.state.SshAgentForwardingSettings
import com.jetbrains.thinclient.sshAgentProxy.ui.SshAuthRequestDialog
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.nio.file.Path
import kotlin.io.path.notExists

/**
 * Acts as a session listener; the coroutine scope is kept only to hand it to the authorization
 * dialog.
 */
class SshAgentProxyEndPoint(private val coroutineScope: CoroutineScope) : ClientSessionListener {
  /**
   * Built on the first SpecifiedKey connection and then reused for later requests; the lambda
   * tells the connector where the MSYS agent binaries live.
   */
  private val isolatedAgentConnector: IsolatedSshAgentConnector by lazy {
    val support = IsolatedSshAgentConnector.createIdeaAskPassSupport()
    IsolatedSshAgentConnector.createConnector(support) {
      MsysSshAgentBinariesLocator.getMsysSshAgentDirectory().toFile()
    }
  }

  /**
   * Asks the SSH connection service's factory for an agent connector; the pair's first element is
   * wrapped, the second is only logged at trace level; a null connector gives a debug log, an
   * information notification and a null result.
   */
  private fun getSshAgentConnection(): SshAgentConnection? {
    // toInt keeps only the low 32 bits of the Long; the resulting salt is passed to every
    // decryptString call in this method.
    val salt = 53828284996065L.toInt()
    val agentConnector = SshConnectionService.getInstance().agentProxyConnectorFactory.get()
    if (agentConnector != null) {
      if (logger.isTraceEnabled) {
        logger.trace(decryptString(540124013, -540145851, salt) + agentConnector.second)
      }
      return SshAgentConnectionOverProxy(AgentProxy(agentConnector.first))
    }

    logger.debug(decryptString(540124014, -540127426, salt), null)
    notify(PlatformFrontendSplitBundle.message(decryptString(540124015, 540141598, salt)), NotificationType.INFORMATION)
    return null
  }

  /**
   * The scheduler lives as long as the session lifetime; handlers are registered before the
   * enabled flag is first set.
   */
  override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
    val bg = createBackgroundScheduler(lifetime, javaClass.name)

    val model = session.protocol.sshAgentProxyModel

    initCallbacks(model, bg)

    val forwardingSettings = SshAgentForwardingSettings.getInstance()
    // The initial value is copied once, and the subscription then pushes later changes; the nested
    // disposable ends the subscription together with the lifetime.
    model.enabled.set(forwardingSettings.forwardingEnabled)
    application.messageBus.connect(lifetime.createNestedDisposable()).subscribe(
      SshAgentForwardingSettingsListener.TOPIC,
      object : SshAgentForwardingSettingsListener {
        override fun enableStateChanged(enabled: Boolean) {
          model.enabled.set(enabled)
        }
      }
    )
  }

  private fun initCallbacks(model: SshAgentProxyModel, bg: IScheduler) {
    // If no connection is obtained (forwarding off, dialog cancelled, connector failure), the
    // remote side gets an empty identity list. Any Throwable from the agent is also turned into an
    // empty list after a warning notification, so the task never completes with an error.
    model.requestIdentities.set(null, bg) cb@{ _, arg ->
      val salt = 80406800680889L.toInt()
      logger.trace { decryptString(-717931223, 717917327, salt) }

      // The operation label is used only in the debug message written when the user declines the
      // dialog.
      val connection = configureConnectionWithUserNotification(decryptString(-717931222, -717945872, salt), arg.requesterProcess)
                       ?: return@cb RdTask.fromResult(emptyList())
      try {
        return@cb RdTask.fromResult(connection.requestIdentities(arg))
      }
      catch (e: Throwable) {
        // When the exception has no message, a decoded fallback text is shown in its place.
        notify(PlatformFrontendSplitBundle.message(decryptString(-717931221, 717939254, salt),
                                                   e.message ?: decryptString(-717931226, 717924933, salt)),
               NotificationType.WARNING)
        logger.warn(decryptString(-717931244, -717944090, salt), e)
        return@cb RdTask.fromResult(emptyList())
      }
    }

    // Same shape as the identities handler, but the fallback for every failure path is a
    // FailureSignRequestResult.
    model.signRequest.set(null, bg) cb@{ _, arg ->
      val salt = 67062831516454L.toInt()
      // The whole request argument is written to the trace log.
      logger.trace { decryptString(-1212157560, -1212155056, salt) + arg }

      val connection = configureConnectionWithUserNotification(decryptString(-1212157553, 1212168764, salt), arg.requesterProcess)
                       ?: return@cb RdTask.fromResult(FailureSignRequestResult())
      try {
        val result: SignRequestResult = connection.sign(arg)
        logger.trace { decryptString(-1212157554, 1212159903, salt) }
        return@cb RdTask.fromResult(result)
      }
      catch (e: Throwable) {
        notify(PlatformFrontendSplitBundle.message(decryptString(-1212157555, -1212154448, salt),
                                                   e.message ?: decryptString(-1212157511, 1212180186, salt)),
               NotificationType.WARNING)
        logger.warn(decryptString(-1212157556, -1212182137, salt), e)
        return@cb RdTask.fromResult(FailureSignRequestResult())
      }
    }
  }

  /**
   * Decision order: forwarding disabled gives null at once; stored connection parameters that pass
   * validation give a connection with no dialog; otherwise the user is asked, and a refusal gives
   * null.
   */
  private fun configureConnectionWithUserNotification(operationComment: String, requesterProcess: SshRequesterProcessInfo): SshAgentConnection? {
    val salt = 54570021398722L.toInt()
    val sshAgentForwardingSettings = SshAgentForwardingSettings.getInstance()
    if (!sshAgentForwardingSettings.forwardingEnabled) {
      logger.trace(decryptString(1833062984, -1833053925, salt))
      return null
    }
    // A missing current session is only logged; the method goes on either way.
    if (ClientSessionManager.getInstance().currentSession == null) {
      logger.trace(decryptString(1833062983, -1833072425, salt))
    }
    // Reusing the last saved dialog state lets the dialog start from the user's previous choices;
    // a fresh state is used the first time.
    val authDialogState = sshAgentForwardingSettings.lastDialogAuthState ?: AuthDialogState()
    sshAgentForwardingSettings.connectionParams?.let {
      if (isConnectionParametersValid(it)) {
        logger.trace { decryptString(1833062982, 1833068782, salt) + it }
        return createConnectionFromParams(it)
      }
    }
    logger.trace { decryptString(1833062981, 1833046131, salt) }

    var accepted = false

    // invokeAndWait blocks this background thread until the modal dialog closes on the UI thread;
    // accepted is written inside the lambda and read after it returns. Changes are applied to the
    // state only on OK.
    application.invokeAndWait {
      val dialog = SshAuthRequestDialog(coroutineScope, authDialogState, requesterProcess)
      accepted = dialog.show() == DialogBuilder.OK_EXIT_CODE
      if (accepted) {
        dialog.applyChangesToState()
      }
    }

    if (!accepted) {
      logger.debug { "$operationComment${decryptString(1833062980, 1833074320, salt)}" }
      return null
    }

    // Saved for both access types, so the next dialog opens with these answers.
    sshAgentForwardingSettings.lastDialogAuthState = authDialogState

    // Only AllowForSession stores the chosen parameters in currentSessionParams;
    // AllowForThisRequest stores nothing beyond the dialog state.
    when (authDialogState.accessType) {
      ProvideAccessType.AllowForSession -> sshAgentForwardingSettings.currentSessionParams = authDialogState.connectionParams
      ProvideAccessType.AllowForThisRequest -> logger.trace { decryptString(1833062979, 1833056538, salt) }
    }

    // The connection is built from the dialog's parameters whichever access type was chosen.
    return createConnectionFromParams(authDialogState.connectionParams)
  }

  /**
   * Returns null on any failure, after a warning log and an information notification; callers map
   * null to an empty or failure result.
   */
  private fun createConnectionFromParams(connectionParams: ConnectionParams): SshAgentConnection? {
    val salt = 136955626320108L.toInt()
    when (connectionParams.forwardingType) {
      ForwardingType.SpecifiedKey -> {
        return try {
          // The isolated connector is shared across requests, so clearKeys runs before the key
          // from resolvedKeyPath is added.
          isolatedAgentConnector.clearKeys()
          isolatedAgentConnector.addSshKey(File(connectionParams.resolvedKeyPath))
          SshAgentConnectionOverProxy(AgentProxy(isolatedAgentConnector))
        }
        catch (e: Throwable) {
          logger.warn(decryptString(-2004153743, -2004124579, salt), e)
          notify(PlatformFrontendSplitBundle.message(decryptString(-2004153744, -2004135721, salt),
                                                     e.message ?: decryptString(-2004153741, 2004131088, salt)),
                 NotificationType.INFORMATION)
          null
        }
      }
      ForwardingType.LocalAgent -> {
        val connection = try {
          // A null from getSshAgentConnection returns from this method right away; that method has
          // already sent its own notification.
          getSshAgentConnection() ?: return null
        }
        catch (e: Throwable) {
          logger.warn(decryptString(-2004153748, 2004126422, salt), e)
          notify(PlatformFrontendSplitBundle.message(decryptString(-2004153745, 2004145318, salt),
                                                     e.message ?: decryptString(-2004153746, -2004141792, salt)),
                 NotificationType.INFORMATION)
          return null
        }

        return connection
      }
    }
  }

  /**
   * The group id and title also come from the string table; passing null to notify ties the
   * balloon to no project.
   */
  private fun notify(message: @NlsContexts.NotificationContent String, notificationType: NotificationType) {
    val salt = 61947558637777L.toInt()
    Notification(
      decryptString(-1245328817, 1245345960, salt),
      PlatformFrontendSplitBundle.message(decryptString(-1245328824, 1245335571, salt)),
      message,
      notificationType
    ).notify(null)
  }

  /**
   * Only SpecifiedKey parameters are checked; LocalAgent parameters always count as valid.
   */
  private fun isConnectionParametersValid(connectionParams: ConnectionParams): Boolean {
    val salt = 118776876670930L.toInt()
    logger.trace { decryptString(443901258, -443891987, salt) + connectionParams }
    if (connectionParams.forwardingType == ForwardingType.SpecifiedKey) {
      // nullize(true) treats a blank filePath as null, so a blank path falls back to the
      // autodetected key path.
      val keyPath = connectionParams.filePath.nullize(true) ?: connectionParams.autodetectedKeyPath
      if (keyPath.isNullOrBlank()) {
        logger.trace { decryptString(443901257, -443876108, salt) + connectionParams }
        return false
      }
      else if (Path.of(keyPath).notExists()) {
        logger.trace { decryptString(443901255, 443901476, salt) + keyPath }
        return false
      }
    }
    logger.trace(decryptString(443901254, -443906921, salt))
    return true
  }

  companion object {
    // Encoded string table: segments of two blobs, each decoded with its own key.
    private val encryptedStrings: Array<String?> = run {
      // Walks a blob in segments: the first has length 14, and each later segment is preceded by
      // one char whose code gives its length. Each char is XORed with the key XOR a mix value
      // chosen by its position modulo 7. Once the first blob runs out, decoding starts over on the
      // second blob with another key, and stops when the second blob is exhausted.
      val strings = arrayOfNulls<String>(43)
      var count = 0
      var blob = ""
      var blobLength = blob.length
      var segmentLength = 14
      var offset = -1
      var key = 67
      var secondBlob = false
      while (true) {
        offset++
        val chars = blob.substring(offset, offset + segmentLength).toCharArray()
        for (j in chars.indices) {
          val mix = when (j % 7) {
            0 -> 103
            1 -> 31
            2 -> 42
            3 -> 86
            4 -> 85
            5 -> 30
            else -> 76
          }
          chars[j] = (chars[j].code xor (key xor mix)).toChar()
        }
        strings[count++] = String(chars).intern()
        offset += segmentLength
        // Here offset points at the length char of the next segment; the offset++ at the top of
        // the loop then skips it.
        if (offset < blobLength) {
          segmentLength = blob[offset].code
          continue
        }
        if (secondBlob) {
          break
        }
        blob = ""
        blobLength = blob.length
        segmentLength = 14
        offset = -1
        key = 82
        secondBlob = true
      }
      strings
    }
    /**
     * Cache parallel to the table, filled one index at a time on first lookup.
     */
    private val decryptedStrings = arrayOfNulls<String>(43)

    /**
     * Companion initializers run in declaration order, so these calls work only because both
     * arrays are declared above them.
     */
    private val notificationGroupId = decryptString(412701293, 412682392, 59901496174793L.toInt())
    private val unknownError = decryptString(412701294, 412702652, 59901496174793L.toInt())
    private val logger = Logger.getInstance(SshAgentProxyEndPoint::class.java)

    // Decodes an entry of the string table; decoded entries are cached by index.
    private fun decryptString(id: Int, seed: Int, salt: Int): String {
      // The low 16 bits of id XOR salt XOR a constant select the table slot; the result must lie
      // in 0..42 or the array access throws.
      val index = (id xor salt xor 0xfffffa8d.toInt()) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      // A fixed table maps the low byte of the first encoded char to a shift; every value from 0
      // to 254 is listed, and the else branch covers 255.
      val shift = when (chars[0].code and 0xff) {
        0 -> 170; 1 -> 44; 2 -> 30; 3 -> 125; 4 -> 181; 5 -> 105; 6 -> 220; 7 -> 81
        8 -> 249; 9 -> 29; 10 -> 204; 11 -> 23; 12 -> 53; 13 -> 27; 14 -> 176; 15 -> 82
        16 -> 247; 17 -> 148; 18 -> 37; 19 -> 217; 20 -> 222; 21 -> 20; 22 -> 85; 23 -> 13
        24 -> 124; 25 -> 238; 26 -> 43; 27 -> 240; 28 -> 232; 29 -> 57; 30 -> 21; 31 -> 95
        32 -> 248; 33 -> 77; 34 -> 145; 35 -> 51; 36 -> 42; 37 -> 143; 38 -> 89; 39 -> 14
        40 -> 136; 41 -> 243; 42 -> 226; 43 -> 59; 44 -> 228; 45 -> 64; 46 -> 199; 47 -> 93
        48 -> 154; 49 -> 184; 50 -> 99; 51 -> 172; 52 -> 3; 53 -> 153; 54 -> 146; 55 -> 69
        56 -> 156; 57 -> 216; 58 -> 45; 59 -> 68; 60 -> 12; 61 -> 221; 62 -> 129; 63 -> 36
        64 -> 155; 65 -> 32; 66 -> 101; 67 -> 94; 68 -> 128; 69 -> 100; 70 -> 24; 71 -> 11
        72 -> 113; 73 -> 171; 74 -> 58; 75 -> 18; 76 -> 63; 77 -> 131; 78 -> 34; 79 -> 178
        80 -> 213; 81 -> 96; 82 -> 157; 83 -> 212; 84 -> 239; 85 -> 102; 86 -> 121; 87 -> 5
        88 -> 229; 89 -> 61; 90 -> 241; 91 -> 207; 92 -> 147; 93 -> 209; 94 -> 218; 95 -> 71
        96 -> 197; 97 -> 235; 98 -> 162; 99 -> 52; 100 -> 119; 101 -> 242; 102 -> 234; 103 -> 0
        104 -> 26; 105 -> 97; 106 -> 144; 107 -> 133; 108 -> 187; 109 -> 15; 110 -> 70; 111 -> 91
        112 -> 50; 113 -> 111; 114 -> 250; 115 -> 126; 116 -> 255; 117 -> 150; 118 -> 140; 119 -> 161
        120 -> 142; 121 -> 244; 122 -> 225; 123 -> 73; 124 -> 149; 125 -> 252; 126 -> 130; 127 -> 208
        128 -> 33; 129 -> 205; 130 -> 110; 131 -> 83; 132 -> 55; 133 -> 134; 134 -> 31; 135 -> 104
        136 -> 25; 137 -> 138; 138 -> 202; 139 -> 7; 140 -> 168; 141 -> 198; 142 -> 17; 143 -> 66
        144 -> 80; 145 -> 183; 146 -> 4; 147 -> 179; 148 -> 120; 149 -> 185; 150 -> 56; 151 -> 141
        152 -> 87; 153 -> 46; 154 -> 9; 155 -> 112; 156 -> 151; 157 -> 233; 158 -> 60; 159 -> 215
        160 -> 108; 161 -> 186; 162 -> 137; 163 -> 214; 164 -> 251; 165 -> 114; 166 -> 188; 167 -> 231
        168 -> 169; 169 -> 174; 170 -> 182; 171 -> 67; 172 -> 92; 173 -> 107; 174 -> 115; 175 -> 189
        176 -> 160; 177 -> 236; 178 -> 201; 179 -> 123; 180 -> 196; 181 -> 54; 182 -> 16; 183 -> 72
        184 -> 2; 185 -> 6; 186 -> 65; 187 -> 167; 188 -> 98; 189 -> 175; 190 -> 10; 191 -> 163
        192 -> 62; 193 -> 177; 194 -> 230; 195 -> 49; 196 -> 165; 197 -> 127; 198 -> 194; 199 -> 28
        200 -> 75; 201 -> 166; 202 -> 47; 203 -> 173; 204 -> 86; 205 -> 139; 206 -> 223; 207 -> 48
        208 -> 159; 209 -> 219; 210 -> 254; 211 -> 1; 212 -> 19; 213 -> 192; 214 -> 206; 215 -> 116
        216 -> 84; 217 -> 35; 218 -> 38; 219 -> 200; 220 -> 74; 221 -> 76; 222 -> 109; 223 -> 180
        224 -> 135; 225 -> 190; 226 -> 158; 227 -> 193; 228 -> 245; 229 -> 227; 230 -> 246; 231 -> 8
        232 -> 152; 233 -> 164; 234 -> 103; 235 -> 211; 236 -> 132; 237 -> 22; 238 -> 90; 239 -> 79
        240 -> 191; 241 -> 88; 242 -> 224; 243 -> 237; 244 -> 41; 245 -> 203; 246 -> 117; 247 -> 39
        248 -> 253; 249 -> 40; 250 -> 122; 251 -> 106; 252 -> 78; 253 -> 118; 254 -> 195
        else -> 210
      }
      // The even-position key comes from the low byte of seed XOR salt, the odd-position key from
      // the next byte, each minus the shift. Both operands lie in 0..255, so one +256 brings any
      // negative difference back into range; for example, 10 − 30 = −20 becomes 236.
      val mixed = seed xor salt
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // After each char is decoded, its parity's key becomes the old key rotated right by 3 within
      // 8 bits, XORed with the decoded char. Each key therefore depends on the earlier decoded
      // chars of the same parity, so decoding must go strictly front to back.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // Interned and cached, so later lookups of the same index return the same instance without
      // decoding again.
      val decoded = String(chars).intern()
      decryptedStrings[index] = decoded
      return decoded
    }
  }
}
