// Stand-in for the host IDE platform: names a saved option and the converter of its value.
package com.intellij.util.xmlb.annotations

import com.intellij.util.xmlb.Converter
import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FIELD)
annotation class OptionTag(val value: String = "", val converter: KClass<out Converter<*>> = Converter::class)
