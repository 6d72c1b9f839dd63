package com.intellij.ai.playground.core.utils

import org.jetbrains.annotations.NonNls

/**
 * Resolved as the classpath resource messages/AiPlaygroundBundle.properties.
 */
@NonNls
private const val BUNDLE = "messages.AiPlaygroundBundle"
