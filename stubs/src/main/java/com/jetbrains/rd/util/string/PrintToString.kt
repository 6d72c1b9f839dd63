// Stand-in for the host reactive protocol framework: printable models.
package com.jetbrains.rd.util.string

fun Any?.printToString(): String = toString()
