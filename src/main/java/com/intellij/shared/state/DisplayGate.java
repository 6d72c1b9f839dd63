/*
 * Declares no members, so implementers share only this type.
 */
package com.intellij.shared.state;

public interface DisplayGate {
}
