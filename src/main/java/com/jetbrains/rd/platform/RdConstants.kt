package com.jetbrains.rd.platform

object RdConstants {
  /** Characters a user name shown to others may not hold: controls and markup brackets. */
  val notAllowedNameCharactersRegex: Regex = Regex("[\\p{Cntrl}<>]")
}
