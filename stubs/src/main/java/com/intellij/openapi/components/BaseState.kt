// Stand-in for the host IDE platform: state objects whose properties are stored.
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A stored property: its [name], value and default. */
class StoredProperty<T>(private val defaultValue: T) : ReadWriteProperty<BaseState, T> {
  var name: String? = null
    private set
  private var value: T = defaultValue

  fun isEqualToDefault(): Boolean = value == defaultValue

  override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value

  /**
   * The value is just replaced: nothing here counts modifications, unlike the platform's
   * BaseState, whose stored properties bump a modification count when the value changes.
   */
  override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
    this.value = value
  }

  operator fun provideDelegate(thisRef: BaseState, property: KProperty<*>): StoredProperty<T> = apply { name = property.name }
}

abstract class BaseState {
  private val properties = ArrayList<StoredProperty<Any>>()

  @Suppress("UNCHECKED_CAST")
  protected fun <T> property(defaultValue: T): StoredProperty<T> = StoredProperty(defaultValue).also { properties.add(it as StoredProperty<Any>) }

  fun __getProperties(): List<StoredProperty<Any>> = properties
}
