/*
 * Holds one suggestion UUID; data-class equality and hashing compare only that id.
 */
package com.jetbrains.codeWithMe.model

import java.util.UUID

data class SuggestionTimestampModel(val suggestionId: UUID)
