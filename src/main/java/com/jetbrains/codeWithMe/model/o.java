/*
 * Forwards to ReflectionInvoker. The finders d(long, long) and c throw as its lookups do, while a
 * and d() return argument arrays.
 */
package com.jetbrains.codeWithMe.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class o {
  public static Object[] a(Object... args) { return args; }
  public static Object[] d() { return ReflectionInvoker.noArgs(); }
  public static Method d(long id, long key) throws NoSuchMethodException { return ReflectionInvoker.method(id, key); }
  public static Field c(long id, long key) throws NoSuchFieldException { return ReflectionInvoker.field(id, key); }
}
