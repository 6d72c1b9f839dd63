/*
 * Packs call arguments into arrays and looks up methods and fields from two long numbers. Every
 * lookup ends by throwing, and the find and get variants only forward to method or field.
 */
package com.jetbrains.codeWithMe.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Members are reached by numeric key; the key table is not part of the project, so no key resolves. */
public final class ReflectionInvoker {
  public static Object[] args(Object... args) { return args; }
  public static Object[] buildArgs(Object... args) { return args; }
  public static Object[] createArgs(Object... args) { return args; }
  /**
   * Returns a new zero-length array on each call.
   */
  public static Object[] noArgs() { return new Object[0]; }

  /**
   * The message joins both numbers with a slash: id 12 and key 5 give "12/5".
   */
  public static Method method(long id, long key) throws NoSuchMethodException { throw new NoSuchMethodException(id + "/" + key); }
  public static Method findMethod(long id, long key) throws NoSuchMethodException { return method(id, key); }

  public static Field field(long id, long key) throws NoSuchFieldException { throw new NoSuchFieldException(id + "/" + key); }
  public static Field findField(long id, long key) throws NoSuchFieldException { return field(id, key); }
  public static Field getField(long id, long key) throws NoSuchFieldException { return field(id, key); }
}
