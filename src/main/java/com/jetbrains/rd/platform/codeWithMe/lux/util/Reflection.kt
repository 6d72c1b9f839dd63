package com.jetbrains.rd.platform.codeWithMe.lux.util

/** Sets the field [name] (declared in the object's class or a superclass) to [value]. */
fun setField(target: Any?, name: String, value: Any?) {
  requireNotNull(target) { "No object to set $name on" }
  val field = generateSequence<Class<*>>(target.javaClass) { it.superclass }
    .mapNotNull { runCatching { it.getDeclaredField(name) }.getOrNull() }
    .firstOrNull() ?: throw NoSuchFieldException(name)
  field.isAccessible = true
  field.set(target, value)
}
