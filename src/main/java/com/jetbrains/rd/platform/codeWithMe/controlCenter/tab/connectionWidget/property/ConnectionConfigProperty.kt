/*
 * Models connection settings that a settings tab edits as text. The sealed base holds a display
 * name and the text property, and it calls subscribers whenever that text changes. The duration
 * variant adds a unit property whose changes also call subscribers. The int variant adds only a
 * display suffix and defaults to empty text.
 */
package com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import kotlin.time.Duration
import kotlin.time.DurationUnit

/** A connection setting of type [T], edited as the text [value]. */
sealed class ConnectionConfigProperty<T>(val name: String, val value: IProperty<String>) {
  /** Calls [handler] with the text each time it changes. */
  open fun subscribeOnChange(lifetime: Lifetime, handler: (IPropertyView<String>) -> Unit) =
    value.change.advise(lifetime) { handler(value) }
}

class ConnectionConfigDurationProperty(name: String, value: IProperty<String>, val unit: IProperty<DurationUnit>)
  : ConnectionConfigProperty<Duration>(name, value) {
  override fun subscribeOnChange(lifetime: Lifetime, handler: (IPropertyView<String>) -> Unit) {
    super.subscribeOnChange(lifetime, handler)
    // A unit change alters the duration without touching the text, so the handler is also called
    // then, and it receives the unchanged text.
    unit.change.advise(lifetime) { handler(value) }
  }
}

class ConnectionConfigIntProperty(name: String, value: IProperty<String> = Property(""), val suffix: String = "")
  : ConnectionConfigProperty<Int>(name, value)
