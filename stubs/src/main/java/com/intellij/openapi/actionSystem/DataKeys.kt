// Stand-in for the host IDE platform: typed data keys, data sinks and snapshots, and the platform's keys.
package com.intellij.openapi.actionSystem

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.DeleteProvider
import com.intellij.ide.IdeView
import com.intellij.ide.PasteProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import java.awt.Component

/** Data read so far; providers read the data of others from it. */
interface DataSnapshot {
  operator fun <T : Any> get(key: DataKey<T>): T?
}

/** Receives data: given values, or lazily computed ones; [lazyNull] makes a key answer null. */
interface DataSink {
  operator fun <T : Any> set(key: DataKey<T>, data: T?)
  fun <T : Any> lazy(key: DataKey<T>, data: () -> T?)
  fun <T : Any> lazyNull(key: DataKey<T>)
}

object CommonDataKeys {
  @JvmField val PROJECT: DataKey<Project> = DataKey.create("project")
  @JvmField val VIRTUAL_FILE: DataKey<VirtualFile> = DataKey.create("virtualFile")
  @JvmField val VIRTUAL_FILE_ARRAY: DataKey<Array<VirtualFile>> = DataKey.create("virtualFileArray")
  @JvmField val NAVIGATABLE_ARRAY: DataKey<Array<Navigatable>> = DataKey.create("Navigatable.Array")
}

object PlatformCoreDataKeys {
  @JvmField val CONTEXT_COMPONENT: DataKey<Component> = DataKey.create("contextComponent")
  @JvmField val MODULE: DataKey<Module> = DataKey.create("module")
  @JvmField val SELECTED_ITEM: DataKey<Any> = DataKey.create("selectedItem")
  @JvmField val SELECTED_ITEMS: DataKey<Array<out Any>> = DataKey.create("selectedItems")
}

object LangDataKeys {
  @JvmField val IDE_VIEW: DataKey<IdeView> = DataKey.create("IDEView")
  @JvmField val PSI_ELEMENT: DataKey<PsiElement> = DataKey.create("psi.Element")
  @JvmField val PSI_ELEMENT_ARRAY: DataKey<Array<PsiElement>> = DataKey.create("psi.Element.array")
  @JvmField val PASTE_TARGET_PSI_ELEMENT: DataKey<PsiElement> = DataKey.create("psi.pasteTargetElement")
  @JvmField val MODULE_CONTEXT: DataKey<Module> = DataKey.create("context.Module")
  @JvmField val MODULE_CONTEXT_ARRAY: DataKey<Array<Module>> = DataKey.create("context.Module.Array")
}

/** A toolbar of actions. */
interface ActionToolbar
