package com.jetbrains.rdserver.ui.converters.utils

/** Texts that start with it are HTML; their mnemonics are left alone. */
internal const val HTML_TAG = "<html>"
