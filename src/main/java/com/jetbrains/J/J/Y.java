/*
 * An empty interface: it declares no members and only names a type.
 */
package com.jetbrains.J.J;

public interface Y {
}
