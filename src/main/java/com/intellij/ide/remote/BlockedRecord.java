/*
 * Subtype of the model CacheRecord that adds no members.
 */
package com.intellij.ide.remote;

import com.intellij.records.model.CacheRecord;

public interface BlockedRecord extends CacheRecord {
}
