// Stand-in for the host IDE platform: bean <-> XML for saved component states (options by getter/setter pairs).
package com.intellij.util.xmlb

import com.intellij.util.xmlb.annotations.OptionTag
import org.jdom.Element
import java.lang.reflect.Method

abstract class Converter<T> {
  abstract fun fromString(value: String): T?
  abstract fun toString(value: T): String?
}

object XmlSerializer {
  private class Option(val name: String, val getter: Method, val setter: Method, val converter: Converter<Any?>?)

  /**
   * Only getX/setX method pairs become options here; public fields and isX boolean getters, which
   * the platform's XmlSerializer also saves, are skipped.
   */
  @Suppress("UNCHECKED_CAST")
  private fun options(beanClass: Class<*>): List<Option> = beanClass.methods.mapNotNull { getter ->
    val property = getter.name.removePrefix("get").takeIf { it != getter.name && getter.parameterCount == 0 } ?: return@mapNotNull null
    val setter = beanClass.methods.firstOrNull { it.name == "set$property" && it.parameterCount == 1 } ?: return@mapNotNull null
    val tag = getter.getAnnotation(OptionTag::class.java)
    val converter = tag?.converter?.java?.takeIf { it != Converter::class.java }
      ?.getDeclaredConstructor()?.apply { isAccessible = true }?.newInstance() as Converter<Any?>?
    Option(tag?.value?.ifEmpty { null } ?: property.replaceFirstChar { it.lowercase() }, getter, setter, converter)
  }

  @JvmStatic
  fun serialize(bean: Any): Element = Element(bean.javaClass.simpleName).apply {
    for (option in options(bean.javaClass)) {
      val value = option.getter.invoke(bean) ?: continue
      val text = option.converter?.toString(value) ?: value.toString()
      addContent(Element("option").setAttribute("name", option.name).setAttribute("value", text))
    }
  }

  @JvmStatic
  fun <T : Any> deserialize(element: Element, beanClass: Class<T>): T {
    val bean = beanClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    val byName = options(beanClass).associateBy { it.name }
    for (child in element.getChildren("option").filterIsInstance<Element>()) {
      val option = byName[child.getAttributeValue("name")] ?: continue
      val text = child.getAttributeValue("value") ?: continue
      val type = option.setter.parameterTypes[0]
      // Only Int, Boolean and String are converted here; the platform also reads Long, enums and
      // more.
      val value: Any? = option.converter?.fromString(text) ?: when (type) {
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> text.toInt()
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> text.toBoolean()
        else -> text
      }
      option.setter.invoke(bean, value)
    }
    return bean
  }
}
