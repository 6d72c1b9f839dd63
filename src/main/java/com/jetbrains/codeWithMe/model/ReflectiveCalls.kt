package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

/**
 * Resolves methods that the code names only by numeric keys. The key table is not part of this build,
 * so resolving fails; the argument helper only packs the arguments.
 */
object ReflectiveCalls {
  fun invocationArguments(vararg args: Any?): Array<Any?> = arrayOf(*args)

  fun resolveMethod(key: Long, salt: Long): Method = throw UnsupportedOperationException("No method is known for key $key")
}
