/*
 * Runs a private ssh-agent on a socket in a fresh temporary folder, queried through the SSH
 * library's socket connector. Keys are added or cleared by running ssh-add against that socket
 * with the askpass variables passed on. The agent starts on the first query or ssh-add and
 * restarts whenever it has exited. Tools come from the given folder when present there, and from
 * the PATH otherwise.
 */
package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.ssh.SshAgentSocketConnector
import com.jcraft.jsch.agentproxy.Connector
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** The environment that lets ssh-add ask the user for a key's passphrase. */
class AskPassSupport(val environment: Map<String, String>)

/** An ssh-agent of its own, started on first use, holding only the keys added to it. */
class IsolatedSshAgentConnector private constructor(private val support: AskPassSupport, private val agentDirectory: () -> File) : Connector {
  /**
   * The socket file does not exist until the agent creates it.
   */
  private val socket: Path = Files.createTempDirectory("isolated-ssh-agent").resolve("agent.sock")
  private var agent: Process? = null

  override fun getName(): String = "isolated-ssh-agent"

  override fun isAvailable(): Boolean = true

  override fun query(buffer: com.jcraft.jsch.agentproxy.Buffer) {
    ensureStarted()
    SshAgentSocketConnector { socket }.query(buffer)
  }

  @Synchronized
  private fun ensureStarted() {
    if (agent?.isAlive == true) return
    Files.deleteIfExists(socket)
    // -D keeps the agent in the foreground, so this process handle tracks it; -a names the socket.
    agent = ProcessBuilder(tool("ssh-agent"), "-D", "-a", socket.toString()).redirectErrorStream(true).start()
    val deadline = System.currentTimeMillis() + 5_000
    // Polls every 20 ms for up to 5 seconds, and fails early if the agent exits first.
    while (!Files.exists(socket)) {
      if (System.currentTimeMillis() > deadline || agent?.isAlive != true) throw IOException("ssh-agent did not start")
      Thread.sleep(20)
    }
  }

  private fun tool(name: String): String =
    agentDirectory().resolve(if (File.separatorChar == '\\') "$name.exe" else name).takeIf { it.exists() }?.path ?: name

  private fun sshAdd(vararg args: String) {
    ensureStarted()
    val process = ProcessBuilder(tool("ssh-add"), *args).redirectErrorStream(true)
      .apply { environment().putAll(support.environment); environment()["SSH_AUTH_SOCK"] = socket.toString() }
      .start()
    // Output is read to the end before waiting and kept for the error message.
    val output = process.inputStream.bufferedReader().readText()
    // Throws if the process runs past a minute or exits nonzero.
    if (!process.waitFor(1, TimeUnit.MINUTES) || process.exitValue() != 0) throw IOException("ssh-add failed: $output")
  }

  fun clearKeys() = sshAdd("-D")

  fun addSshKey(key: File) = sshAdd(key.path)

  companion object {
    /** Passes the IDE's askpass helper, when it has one, on to ssh-add. */
    fun createIdeaAskPassSupport(): AskPassSupport =
      AskPassSupport(System.getenv().filterKeys { it == "SSH_ASKPASS" || it == "SSH_ASKPASS_REQUIRE" || it == "DISPLAY" })

    fun createConnector(support: AskPassSupport, agentDirectory: () -> File): IsolatedSshAgentConnector =
      IsolatedSshAgentConnector(support, agentDirectory)
  }
}

object MsysSshAgentBinariesLocator {
  /** The folder of the ssh-agent found on the PATH (on Windows, the one of Git's MSYS tools). */
  fun getMsysSshAgentDirectory(): Path {
    val executable = if (File.separatorChar == '\\') "ssh-agent.exe" else "ssh-agent"
    // The first PATH entry holding an executable ssh-agent wins. With none, a fixed folder is
    // returned without checking it.
    return System.getenv("PATH").orEmpty().split(File.pathSeparatorChar)
             .map { Path.of(it) }.firstOrNull { Files.isExecutable(it.resolve(executable)) }
           ?: Path.of(if (File.separatorChar == '\\') "C:\\Program Files\\Git\\usr\\bin" else "/usr/bin")
  }
}
