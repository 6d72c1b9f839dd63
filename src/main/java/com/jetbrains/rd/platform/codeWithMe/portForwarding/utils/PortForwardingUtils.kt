/*
 * Helpers for port-forwarding models: a one-line readable port state, scheduler assignment for the
 * signals a connection receives, and conversion between JDK socket addresses and protocol
 * addresses.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding.utils

import com.jetbrains.codeWithMe.model.RdConnection
import com.jetbrains.codeWithMe.model.RdPortState
import com.jetbrains.codeWithMe.model.RdSocketAddress
import com.jetbrains.rd.util.reactive.IScheduler
import java.net.InetSocketAddress

/**
 * Shows the socket state, then host:port or "-" when there is no address, then the error in
 * parentheses if there is one; e.g. state S with no address and error E gives "S - (E)".
 */
fun RdPortState.readable(): String =
  "$socketState ${socketAddress?.let { "${it.host}:${it.port}" } ?: "-"}" + (error?.let { " ($it)" } ?: "")

/** Delivers the signals the connection receives from the other side on [scheduler]. */
fun RdConnection.setScheduler(scheduler: IScheduler) {
  for (signal in listOf(toServerSocket, toDestinationSocket, ready, destinationSocketInputShutdown, destinationSocketOutputShutdown,
                        acceptedConnectionSocketInputShutdown, acceptedConnectionSocketOutputShutdown)) {
    signal.scheduler = scheduler
  }
}

/**
 * Carries the IP text rather than the host name, so the address must be resolved.
 */
fun InetSocketAddress.toRdSocketAddress(): RdSocketAddress = RdSocketAddress(address.hostAddress, port)

fun RdSocketAddress.toSocketAddress(): InetSocketAddress = InetSocketAddress(host, port)
