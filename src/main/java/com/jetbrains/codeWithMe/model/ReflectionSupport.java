/*
 * Forwards to ReflectionInvoker, so both finders throw just as its lookups do. emptyArgs yields a
 * new empty array, and args returns its varargs array.
 */
package com.jetbrains.codeWithMe.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectionSupport {
  public static Object[] emptyArgs() { return ReflectionInvoker.noArgs(); }
  public static Object[] args(Object... args) { return args; }
  public static Method findMethod(long id, long key) throws NoSuchMethodException { return ReflectionInvoker.method(id, key); }
  public static Field findField(long id, long key) throws NoSuchFieldException { return ReflectionInvoker.field(id, key); }
}
