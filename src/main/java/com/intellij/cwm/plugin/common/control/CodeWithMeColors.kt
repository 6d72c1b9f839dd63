package com.intellij.cwm.plugin.common.control

import com.jetbrains.codeWithMe.model.RdUserModel
import java.awt.Color

object CodeWithMeColors {
  val colors: List<Color> = listOf(Color(0x3D8BF2), Color(0xE5534B), Color(0x57A64A), Color(0xD98E04),
                                   Color(0x9B59D0), Color(0x1FA3A3), Color(0xD9508A), Color(0x8C6E4A))

  /** The bucket the name hashes to, or the next free one after it; the hashed one when all are taken. */
  fun calculateColorBucketForUser(name: String, occupied: List<Int>): Int {
    val start = Math.floorMod(name.hashCode(), colors.size)
    return colors.indices.map { (start + it) % colors.size }.firstOrNull { it !in occupied } ?: start
  }
}

fun getBackgroundColor(user: RdUserModel): Color = CodeWithMeColors.colors[Math.floorMod(user.colorBucket, CodeWithMeColors.colors.size)]
