// Stand-in for the host IDE platform: the SSH service's access to the user's SSH agent.
package com.intellij.ssh

import com.jcraft.jsch.agentproxy.AgentProxyException
import com.jcraft.jsch.agentproxy.Buffer
import com.jcraft.jsch.agentproxy.Connector
import java.net.UnixDomainSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.SocketChannel
import java.nio.file.Files
import java.nio.file.Path
import java.util.function.Supplier

/** Talks the SSH agent protocol over the agent's Unix socket. */
open class SshAgentSocketConnector(private val socket: () -> Path) : Connector {
  override fun getName(): String = "ssh-agent"

  override fun isAvailable(): Boolean = Files.exists(socket())

  override fun query(buffer: Buffer) {
    try {
      SocketChannel.open(UnixDomainSocketAddress.of(socket())).use { channel ->
        channel.write(ByteBuffer.wrap(buffer.buffer, 0, buffer.length))
        val header = readFully(channel, 4)
        val length = ByteBuffer.wrap(header).int
        buffer.rewind()
        buffer.checkFreeSize(length)
        readFully(channel, length).copyInto(buffer.buffer)
      }
    }
    catch (e: java.io.IOException) {
      throw AgentProxyException(e.toString())
    }
  }

  private fun readFully(channel: SocketChannel, size: Int): ByteArray {
    val data = ByteBuffer.allocate(size)
    while (data.hasRemaining()) if (channel.read(data) < 0) throw java.io.EOFException()
    return data.array()
  }
}

open class SshConnectionService {
  /** The connector of the agent named by SSH_AUTH_SOCK with its description, or null without an agent. */
  val agentProxyConnectorFactory: Supplier<Pair<Connector, String>?> = Supplier {
    val socket = System.getenv("SSH_AUTH_SOCK")?.takeIf { it.isNotBlank() }?.let { Path.of(it) }
    socket?.takeIf { Files.exists(it) }?.let { SshAgentSocketConnector { it } to "ssh-agent at $it" }
  }

  companion object {
    private val instance = SshConnectionService()
    @JvmStatic fun getInstance(): SshConnectionService = instance
  }
}
