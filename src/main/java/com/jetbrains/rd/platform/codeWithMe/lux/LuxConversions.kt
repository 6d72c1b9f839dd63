/*
 * Converts AWT points, sizes and cursors to protocol models and points back again. It also keeps a
 * backend cache of image items by id, and removing items tells every registered listener which
 * items were dropped.
 */
package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxCursor
import com.jetbrains.rd.ide.model.LxDimension
import com.jetbrains.rd.ide.model.LxPoint
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Point
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

fun Point.toLx(): LxPoint = LxPoint(x, y)

fun Dimension.toLx(): LxDimension = LxDimension(width, height)

/**
 * Only the cursor's type code is carried.
 */
fun Cursor.toLx(): LxCursor = LxCursor(type)

fun LxPoint.fromLxInt(): Point = Point(x, y)

/** Images sent to clients, by id, so that each is sent once. */
abstract class LuxImageCache {
  interface Item {
    fun dispose()
  }

  /** The backend's cache: it tells its listeners which items it dropped. */
  class Backend : LuxImageCache() {
    /**
     * A concurrent map lets put and remove run on different threads.
     */
    private val items = ConcurrentHashMap<Int, Item>()
    /**
     * Copy-on-write, so listeners may be added while a removal is notifying.
     */
    private val removedListeners = CopyOnWriteArrayList<(List<Item>) -> Unit>()

    fun onItemsRemoved(listener: (List<Item>) -> Unit) {
      removedListeners.add(listener)
    }

    fun put(id: Int, item: Item) {
      items[id] = item
    }

    fun remove(ids: Collection<Int>) {
      // Ids with no entry are skipped, and listeners are called once with the whole batch, only if
      // something was removed; e.g. remove([1, 2]) with only 2 present notifies once with that one
      // item.
      val removed = ids.mapNotNull { items.remove(it) }
      if (removed.isNotEmpty()) removedListeners.forEach { it(removed) }
    }
  }
}
