/*
 * CacheException with only the default constructor, so it carries no message.
 */
package com.intellij.ide.remote;

public class InvalidRecordException extends CacheException {
}
