// Stand-in for the host IDE platform: logging to standard error.
package com.intellij.openapi.diagnostic

open class Logger(private val category: String) {
  open val isDebugEnabled: Boolean get() = System.getProperty("idea.log.debug") != null
  /**
   * Fixed at false in this stub, so trace calls never print, unlike the platform's Logger, where
   * trace follows the debug setting by default.
   */
  open val isTraceEnabled: Boolean get() = false

  private fun log(level: String, message: String?, t: Throwable? = null) {
    System.err.println("$level [$category] ${message ?: ""}")
    t?.printStackTrace()
  }

  open fun debug(message: String?) { if (isDebugEnabled) log("DEBUG", message) }
  open fun debug(message: String?, t: Throwable?) { if (isDebugEnabled) log("DEBUG", message, t) }
  open fun debug(t: Throwable?) { if (isDebugEnabled) log("DEBUG", null, t) }
  open fun trace(message: String?) { if (isTraceEnabled) log("TRACE", message) }
  open fun trace(t: Throwable?) { if (isTraceEnabled) log("TRACE", null, t) }
  open fun info(message: String?) = log("INFO", message)
  open fun info(message: String?, t: Throwable?) = log("INFO", message, t)
  open fun info(t: Throwable?) = log("INFO", null, t)
  open fun warn(message: String?) = log("WARN", message)
  open fun warn(message: String?, t: Throwable?) = log("WARN", message, t)
  open fun warn(t: Throwable?) = log("WARN", null, t)
  open fun error(message: String?) = log("ERROR", message)
  open fun error(message: String?, t: Throwable?) = log("ERROR", message, t)
  open fun error(t: Throwable?) = log("ERROR", null, t)
  /**
   * The details are glued straight onto the message with spaces between them, unlike the
   * platform's Logger, which puts them on separate lines after the message.
   */
  open fun error(message: String?, vararg details: String) = log("ERROR", message + details.joinToString(" "))

  /** Logs an error when [value] is false; returns [value]. */
  open fun assertTrue(value: Boolean, message: Any?): Boolean {
    if (!value) error("Assertion failed: ${message ?: ""}")
    return value
  }

  companion object {
    @JvmStatic
    fun getInstance(category: String): Logger = Logger(category)

    @JvmStatic
    fun getInstance(cl: Class<*>): Logger = Logger("#" + cl.name)
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

fun logger(category: String): Logger = Logger.getInstance(category)

inline fun <reified T : Any> T.thisLogger(): Logger = Logger.getInstance(T::class.java)

inline fun Logger.debug(e: Exception? = null, lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage(), e)
}

inline fun Logger.trace(lazyMessage: () -> String) {
  if (isTraceEnabled) trace(lazyMessage())
}
