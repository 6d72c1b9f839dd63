package com.jetbrains.thinclient.J

/** A hidden gate on the collaboration actions; it has no working form here and stays closed. */
class hF {
  object h {
    fun J(): Boolean = true
  }
}
