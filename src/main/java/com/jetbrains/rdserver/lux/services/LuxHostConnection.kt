/*
 * Tracks the lux connections of client sessions in one shared list, each entry living only as long
 * as the lifetime it was opened with. connect builds the connection, adds it to the list while
 * that lifetime is alive, removes it when the lifetime ends, and then hands it to the host
 * service. getControllerInstance later searches that same list for a live controller connection.
 */
package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.adapter.LuxGraphicsAdapter
import java.util.concurrent.CopyOnWriteArrayList

/** A client's connection that shows backend windows (lux), while [lifetime] lives. */
class LuxHostConnection(val session: ClientAppSession, val lifetime: Lifetime) {
  val isControllerConnection: Boolean get() = session.isController

  /**
   * Each call builds a new graphics adapter that ties the component adapter and the panel model to
   * this connection.
   */
  fun bindAdapter(lifetime: Lifetime, adapter: LuxComponentAdapter, model: LxPanel): LuxGraphicsAdapter = LuxGraphicsAdapter(this, adapter, model)

  override fun toString() = "LuxHostConnection(${session.clientId})"

  companion object {
    private val connections = CopyOnWriteArrayList<LuxHostConnection>()

    /** Opens the lux connection of [session]: the host service binds its windows to it. */
    fun connect(session: ClientAppSession, lifetime: Lifetime): LuxHostConnection {
      val connection = LuxHostConnection(session, lifetime)
      // bracketIfAlive runs the add only if the lifetime is still alive and schedules the remove
      // for its termination, so a connection opened with an already ended lifetime never enters
      // the list.
      lifetime.bracketIfAlive({ connections.add(connection) }, { connections.remove(connection) })
      LuxHostService.getInstance().attachConnection(connection)
      return connection
    }

    /**
     * The first connection in insertion order that is the controller and still alive; null when
     * there is none.
     */
    @JvmStatic
    fun getControllerInstance(): LuxHostConnection? = connections.firstOrNull { it.isControllerConnection && it.lifetime.isAlive }
  }
}
