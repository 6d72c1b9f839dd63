/*
 * Presents a remote settings page plus the local pages added under it as one hierarchical page.
 * Id, parent id, name and component come from the parent. Modification checks, apply, reset and
 * disposal run on the parent first and then on each child in insertion order.
 */
package com.jetbrains.thinclient.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import javax.swing.JComponent

/** Marks the settings pages that the backend supplies. */
interface RemoteConfigurableMarker

/** A remote page with a local child page under it: the parent's page, and the child's children. */
class ThinClientCompositeConfigurableWrapper(private val parent: HierarchicalConfigurable, private val child: Configurable) :
  HierarchicalConfigurable, RemoteConfigurableMarker {
  /**
   * Starts with the constructor's child; addChild appends more, and configurables shows them in
   * that order.
   */
  private val children = mutableListOf(child)

  val configurables: List<Configurable> get() = children

  override fun getId(): String = parent.id
  override fun getParentId(): String? = parent.parentId
  override fun getDisplayName(): String = parent.displayName
  override fun addChild(configurable: Configurable): HierarchicalConfigurable = apply { children += configurable }
  /**
   * Only the parent's component is created; the children's components are not built here.
   */
  override fun createComponent(): JComponent? = parent.createComponent()
  /**
   * True as soon as the parent or any one child reports a change.
   */
  override fun isModified(): Boolean = parent.isModified || children.any { it.isModified }
  override fun apply() {
    parent.apply()
    children.forEach { it.apply() }
  }
  override fun reset() {
    parent.reset()
    children.forEach { it.reset() }
  }
  override fun disposeUIResources() {
    parent.disposeUIResources()
    children.forEach { it.disposeUIResources() }
  }
}
