/*
 * Builds one snapshot object from an owner, an optional sub-path, a long u and a cache directory,
 * then serves its values through the SnapshotSource methods. The constructor does all the work
 * once: it reaches the owner's methods through ReflectionInvoker using keys derived from u, and it
 * stores a host, a timestamp, a formatted date, an enabled flag, an int of flags and a CacheStore
 * location. The accessors read fields of this object back by reflection, keyed by their arguments,
 * and createMatcher returns a predicate that checks ModelRef, ComponentRef and EntryData targets
 * when PlatformInfo.controlFlag() is zero. Messages, the date pattern and file-name parts come
 * from decodeString, which decodes entries of the static strings table on first use and then
 * serves them from cache. Checked exceptions leave unchanged through rethrow.
 */
package com.intellij.ide.store;

import com.intellij.ide.remote.CacheEntry;
import com.intellij.ide.remote.CacheStore;
import com.intellij.ide.remote.ComponentRef;
import com.intellij.ide.remote.DefaultMarker;
import com.intellij.ide.remote.EntryData;
import com.intellij.ide.remote.MissingValueException;
import com.intellij.ide.remote.ModelRef;
import com.intellij.ide.remote.NameHolder;
import com.intellij.ide.remote.RecordItem;
import com.intellij.ide.remote.StringWrapper;
import com.intellij.ide.store.remote.TimestampException;
import com.intellij.ide.remote.UnsupportedOperation;
import com.intellij.records.cache.CacheRecord;
import com.jetbrains.codeWithMe.model.ReflectionInvoker;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All fields are final and set only in the constructor, and the overridden methods read them back
 * through ReflectionInvoker.findField instead of direct access, so the key each method computes
 * decides which field it sees.
 */
public final class SnapshotHolder implements SnapshotSource
{
  /**
   * Host returned by the static factory call in the constructor; it is assigned before any
   * reflective field read, so later reads in the constructor see it rather than null.
   */
  private final ProjectHost store;
  /**
   * Date from the owner; when the control flag is zero a null date is replaced by the current
   * time, otherwise it may stay null.
   */
  private final Date timestamp;
  /**
   * Either the owner's integer result or the fallback result; forced to zero when u is positive
   * and the control flag is nonzero.
   */
  private final int flags;
  /**
   * CacheStore built last in the constructor from the host, a Date field read twice and the
   * absolute cache path passed twice.
   */
  private final CacheEntry location;
  /**
   * Owner's date rendered with a decoded pattern in Locale.US, or the empty string when the owner
   * gave no date; unlike timestamp it never falls back to the current time.
   */
  private final String formatted;
  /**
   * Unboxed from the owner's Boolean result, so a null result throws NullPointerException during
   * construction.
   */
  private final boolean enabled;
  
  // Methods and fields are resolved by key through ReflectionInvoker.
  public SnapshotHolder(@NotNull Owner owner, @Nullable String subPath,
                        @NotNull long u, @NotNull File cacheDir)
  {
    // The whole constructor runs inside one try, so any throwable, including checked ones
    // unwrapped from reflective calls, leaves through rethrow unchanged.
    try
    {
      // Each key is u XORed with its own constant, so one long yields a distinct key per call;
      // changing u changes every key and every findMethod lookup below.
      long firstKey = u ^ 0x605e38028897L;
      long secondKey = u ^ 0x377ee950f003L;
      long hostKey = u ^ 0x7c61f585c6bdL;
      long dateKey = u ^ 0x786d7c10beacL;
      long enabledKey = u ^ 0x77f453c81311L;
      long limitKey = u ^ 0x57167c2e5e39L;
      // Splits limitKey into the (byte, int, int) form the getters take: the top 8 bits, the 32
      // bits below them (bits 24 to 55) and the low 24 bits. For 0x0102030405060708 that gives
      // 0x01, 0x02030405 and 0x060708, and the shift-and-or in isEnabled packs them back into the
      // same long.
      int limitHigh = (int) (limitKey >>> 56);
      int limitMid = (int) (limitKey << 8 >>> 32);
      int limitLow = (int) (limitKey << 40 >>> 40);
      long fallbackKey = u ^ 0x4d8760fdaaa5L;
      long idKey = u ^ 0xcb81d67d4dcL;
      long entryKey = u ^ 0x27693fb123a0L;
      // Read once and used to pick branches below; a zero flag enables the null-date fallback and
      // the flags fallback path.
      int flag = PlatformInfo.controlFlag();
      // The null checks run before any reflective call; throwIllegalArgument always throws, and
      // the values 0 and 1 select its message arguments for owner and cacheDir.
      if (owner == null)
        throwIllegalArgument(0);
      if (cacheDir == null)
        throwIllegalArgument(1);
      
      // buildArgs yields the argument array handed to invoke, so both the resolved method and its
      // arguments depend on u.
      Object[] firstArgs = ReflectionInvoker.buildArgs(firstKey);
      Method firstMethod = ReflectionInvoker.findMethod(2354499431887808812L, u);
      Object firstPart;
      try
      {
        // InvocationTargetException only wraps what the invoked method threw; unwrapping it makes
        // callers see the original exception instead of the reflection wrapper. Every reflective
        // call in this class repeats this pattern.
        firstPart = firstMethod.invoke(owner, firstArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
      Object[] secondArgs = ReflectionInvoker.buildArgs(secondKey);
      Method secondMethod = ReflectionInvoker.findMethod(2496114556447216836L, u);
      Object secondPart;
      try
      {
        secondPart = secondMethod.invoke(owner, secondArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
      // The host factory is invoked with a null receiver, so it is static; it takes both owner
      // results with hostKey between them, so the two owner calls must finish first.
      Object[] hostArgs = ReflectionInvoker.buildArgs(firstPart, hostKey, secondPart);
      Method hostMethod = ReflectionInvoker.findMethod(2464156498776735688L, u);
      ProjectHost host;
      try
      {
        host = (ProjectHost) hostMethod.invoke(null, hostArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
      // Assigned before the reflective field reads further down, which would otherwise see null
      // for this final field.
      store = host;
      
      Object[] dateArgs = ReflectionInvoker.buildArgs(dateKey);
      Method dateMethod = ReflectionInvoker.findMethod(2495601368547102573L, u);
      Date date;
      try
      {
        date = (Date) dateMethod.invoke(owner, dateArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
      // ts starts as the owner's date; only when flag is zero is a null replaced by new Date(), so
      // with a nonzero flag timestamp can be null.
      Date ts = date;
      if (flag == 0)
      {
        ts = ts != null ? date : new Date();
      }
      timestamp = ts;
      // Formatting uses the raw date, not ts, so a missing date gives an empty string even when
      // timestamp received the current time.
      formatted = date != null ? new SimpleDateFormat(
                                   decodeString(-1543873530 + -(char) -17969,
                                                  1543873530 + (char) -13817, (int) u), Locale.US).format(date) : "";
      
      Object[] enabledArgs = ReflectionInvoker.buildArgs(enabledKey);
      Method enabledMethod = ReflectionInvoker.findMethod(2354567774290358800L, u);
      boolean enabledValue;
      try
      {
        enabledValue = (Boolean) enabledMethod.invoke(owner, enabledArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
      enabled = enabledValue;
      
      // The limit call takes the three parts of limitKey, the top part cast to byte to match that
      // parameter.
      Object[] limitArgs = ReflectionInvoker.buildArgs((byte) limitHigh, limitMid, limitLow);
      Method limitMethod = ReflectionInvoker.findMethod(2495671857431243636L, u);
      int f;
      try
      {
        f = (Integer) limitMethod.invoke(owner, limitArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
      // Branch table: u > 0 with a nonzero flag gives flags = 0; u > 0 with a zero flag tests the
      // call result f; u <= 0 tests flag itself. For u = -5 and flag = 7, n is 7, so no fallback
      // runs and flags becomes f.
      if (u > 0L && flag != 0)
      {
        // the field keeps its default value on this path
        flags = 0;
      }
      else
      {
        int n = u > 0L ? f : flag;
        // A zero selector triggers the fallback, which recomputes f from a static call given
        // fallbackKey and a value read from a field of this object.
        if (n == 0)
        {
          try
          {
            Object[] fallbackArgs = ReflectionInvoker.buildArgs(fallbackKey,
              ReflectionInvoker.findField(2495711752112586897L, u).get(this));
            Method fallbackMethod = ReflectionInvoker.findMethod(2351201983900984285L, u);
            try
            {
              f = (Integer) fallbackMethod.invoke(null, fallbackArgs);
            }
            catch (InvocationTargetException e)
            {
              throw e.getTargetException();
            }
          }
          catch (Throwable ex)
          {
          }
        }
        // Any failure inside the fallback, including a lookup that finds nothing, is swallowed, so
        // flags then keeps the f from the owner's limit call.
        flags = f;
      }
      
      // Reads back, by key, a field of this object and asks it for an identifier string that
      // becomes the middle of the cache file name.
      Object storeValue = ReflectionInvoker.findField(2495920173761098332L, u).get(this);
      Object[] idArgs = ReflectionInvoker.buildArgs(idKey);
      Method idMethod = ReflectionInvoker.findMethod(2363180815271409696L, u);
      String id;
      try
      {
        id = (String) idMethod.invoke(storeValue, idArgs);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
      // The file name is a decoded prefix, the identifier and a decoded suffix joined and placed
      // under cacheDir; getAbsolutePath resolves a relative cacheDir against the working
      // directory.
      String absolutePath = new File(cacheDir,
        decodeString(-1543873530 + -(char) -17968, 1543873530 + 28547, (int) u) + id
          + decodeString(-1543873530 + -(char) -17967, 1543873530 + (char) -19628, (int) u)).getAbsolutePath();
      // The Date field is read twice and the same absolute path is passed twice, so both pairs of
      // CacheStore arguments start equal.
      location = new CacheStore((ProjectHost) ReflectionInvoker
        .findField(2495920173761098332L, u).get(this), (Date) ReflectionInvoker
        .findField(2495711752112586897L, u).get(this), (Date) ReflectionInvoker
        .findField(2495711752112586897L, u).get(this), entryKey, subPath, absolutePath, absolutePath);
    }
    catch (Throwable ex)
    {
      // rethrow never actually returns; writing throw here tells the compiler the catch cannot
      // complete normally, which the definite-assignment rules for the final fields require.
      throw rethrow(ex);
    }
  }
  
  /**
   * Packs kind, length and offset into one long (top byte, 32 middle bits, low 24 bits) and reads
   * a boolean field of this object through that key; only the low 24 bits of offset survive the
   * packing.
   */
  @Override
  public boolean isEnabled(byte kind, int length, int offset)
  {
    try
    {
      return ReflectionInvoker.findField(-8434600433131646940L,
        (long) kind << 56 | (long) length << 32 >>> 8 | (long) offset << 40 >>> 40).getBoolean(this);
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }
  
  /**
   * Builds a RecordItem from the given name, a string got by calling a method on a field of this
   * object, recordKey and a Date field read twice; any throwable during lookup or construction
   * makes it return null instead of throwing.
   */
  @Override
  public CacheRecord createRecord(byte kind, int length,
                                  String name, int offset) {
    // Unlike the constructor's keys, these come from the packed arguments, so the caller's three
    // values steer every lookup here.
    long key = (long) kind << 56 | (long) length << 32 >>> 8 | (long) offset << 40 >>> 40;
    long valueKey = key ^ 0x15742879ecafL;
    long recordKey = key ^ 0x5cad38ebb47cL;
    try
    {
      Object storeValue = ReflectionInvoker.findField(1932136464462432815L, key).get(this);
      Object[] args = ReflectionInvoker.buildArgs(valueKey);
      Method method = ReflectionInvoker.findMethod(1781364566058008659L, key);
      String value;
      try
      {
        value = (String) method.invoke(storeValue, args);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
      return new RecordItem(name, value, recordKey,
        (Date) ReflectionInvoker.findField(1932489893119686882L, key).get(this),
        (Date) ReflectionInvoker.findField(1932489893119686882L, key).get(this));
    }
    catch (Throwable ex)
    {
      // Null covers every failure, so callers cannot tell a failed reflective lookup from a failed
      // RecordItem constructor.
      return null;
    }
  }
  
  /**
   * Builds an EntryData directly, without reflection; the argument order differs from this
   * method's parameters, and modificationTimeMs is passed XORed with a constant, which XORing
   * again with the same constant undoes.
   */
  @Override
  public EntryData createEntry(String path, long size, String rights,
                               long modificationTimeMs,
                               String owner, int group, String fileName, String link, String version)
  {
    return new EntryData(path, size, rights, owner, group,
      fileName, link, modificationTimeMs ^
      0x385aaaaff501L, version);
  }
  
  /**
   * Returns a lambda over one target object; each call recomputes its keys and reads the control
   * flag again, so the result depends on the flag at call time rather than at creation.
   */
  @Override
  public ChecksFactory createMatcher()
  {
    return target -> {
      try
      {
        // Fixed base key, so the matcher's lookups do not depend on the constructor's u.
        long key = 70123795792745L;
        long validKey = key ^ 0x4c6536baa28dL;
        long sourceKey = key ^ 0x6e9bff21abdcL;
        long idKey = key ^ 0x9deb691b6faL;
        long acceptKey = key ^ 0x2aae28ea72dcL;
        long dateKey = key ^ 0x3ec01e8334d6L;
        long expiredKey = key ^ 0x42530f4b695eL;
        long activeKey = key ^ 0x2fca5a8ad366L;
        long nameKey = key ^ 0x6851920c31baL;
        // Same top-byte, middle-32-bits, low-24-bits split as in the constructor, applied to the
        // name, value and hash keys.
        int nameHigh = (int) (nameKey >>> 56);
        int nameMid = (int) (nameKey << 8 >>> 32);
        int nameLow = (int) (nameKey << 40 >>> 40);
        long valueKey = key ^ 0x6fb3bc7421c1L;
        int valueHigh = (int) (valueKey >>> 56);
        int valueMid = (int) (valueKey << 8 >>> 32);
        int valueLow = (int) (valueKey << 40 >>> 40);
        long storeKey = key ^ 0x14af8f83cf8eL;
        long hashKey = key ^ 0x74cb4d09b61L;
        int hashHigh = (int) (hashKey >>> 56);
        int hashMid = (int) (hashKey << 8 >>> 32);
        int hashLow = (int) (hashKey << 40 >>> 40);
        int flag = PlatformInfo.controlFlag();
        // b first records whether the target is a ModelRef; with a nonzero flag the type-specific
        // checks are skipped and this result is returned at the end.
        boolean b = target instanceof ModelRef;
        if (flag == 0)
        {
          // For a ModelRef the outcome hinges on one Boolean call on the target: false gives true,
          // and true throws MissingValueException.
          if (b)
          {
            Object[] validArgs = ReflectionInvoker.buildArgs(validKey);
            Method validMethod = ReflectionInvoker.findMethod(4761837392763033489L, key);
            boolean valid;
            try
            {
              valid = (Boolean) validMethod.invoke(target, validArgs);
            }
            catch (InvocationTargetException e)
            {
              throw e.getTargetException();
            }
            if (flag != 0)
              return valid;
            if (!valid)
              return true;
            throw new MissingValueException();
          }
          // ComponentRef is tested only after the ModelRef branch has returned or thrown, so a
          // target that is both is handled as a ModelRef.
          b = target instanceof ComponentRef;
          // For a ComponentRef the branch ends in true or in one of three exceptions; it never
          // returns false.
          if (b)
          {
            ComponentRef ref = (ComponentRef) target;
            Object[] sourceArgs = ReflectionInvoker.buildArgs(sourceKey);
            Method sourceMethod = ReflectionInvoker.findMethod(4758246956142567514L, key);
            Object source;
            try
            {
              source = sourceMethod.invoke(ref, sourceArgs);
            }
            catch (InvocationTargetException e)
            {
              throw e.getTargetException();
            }
            Object storeValue = ReflectionInvoker.findField(4649209370569379962L, key).get(this);
            Object[] idArgs = ReflectionInvoker.buildArgs(idKey);
            Method idMethod = ReflectionInvoker.findMethod(4822705427688151558L, key);
            String storeId;
            try
            {
              storeId = (String) idMethod.invoke(storeValue, idArgs);
            }
            catch (InvocationTargetException e)
            {
              throw e.getTargetException();
            }
            // The store identifier is wrapped in a StringWrapper and offered to the source's
            // accept method; only Boolean.TRUE counts, so null or any other object is treated as
            // rejection.
            Object[] acceptArgs = ReflectionInvoker.buildArgs(new StringWrapper(storeId), acceptKey);
            Method acceptMethod = ReflectionInvoker.findMethod(4758311792771686824L, key);
            Object accepted;
            try
            {
              accepted = acceptMethod.invoke(source, acceptArgs);
            }
            catch (InvocationTargetException e)
            {
              throw e.getTargetException();
            }
            boolean upload = Boolean.TRUE.equals(accepted);
            if (flag == 0)
            {
              // A rejected identifier throws UnsupportedOperation with a decoded message before
              // the target's own Boolean check runs.
              if (!upload)
                throw new UnsupportedOperation(decodeString(
                  135264240 - 14302, 135264240 - 25501, (int) key));
              Object[] validArgs = ReflectionInvoker.buildArgs(validKey);
              Method validMethod = ReflectionInvoker.findMethod(4761837392763033489L, key);
              try
              {
                // upload now holds the same target check the ModelRef branch uses, and false ends
                // the call with true.
                upload = (Boolean) validMethod.invoke(target, validArgs);
              }
              catch (InvocationTargetException e)
              {
                throw e.getTargetException();
              }
            }
            if (flag != 0)
              return upload;
            if (!upload)
              return true;
            
            // The source is fetched again and offered a fresh DefaultMarker; acceptance throws
            // MissingValueException, while rejection leads to a TimestampException carrying
            // expiredKey and the target's date.
            Object[] markerSourceArgs = ReflectionInvoker.buildArgs(sourceKey);
            Method markerSourceMethod = ReflectionInvoker.findMethod(4758246956142567514L, key);
            Object markerSource;
            try
            {
              markerSource = markerSourceMethod.invoke(ref, markerSourceArgs);
            }
            catch (InvocationTargetException e)
            {
              throw e.getTargetException();
            }
            Object[] markerArgs = ReflectionInvoker.buildArgs(new DefaultMarker(), acceptKey);
            Method markerMethod = ReflectionInvoker.findMethod(4758311792771686824L, key);
            Object markerAccepted;
            try
            {
              markerAccepted = markerMethod.invoke(markerSource, markerArgs);
            }
            catch (InvocationTargetException e)
            {
              throw e.getTargetException();
            }
            if (Boolean.TRUE.equals(markerAccepted))
              throw new MissingValueException();
            
            Object[] dateArgs = ReflectionInvoker.buildArgs(dateKey);
            Method dateMethod = ReflectionInvoker.findMethod(4758903417462984578L, key);
            Date date;
            try
            {
              date = (Date) dateMethod.invoke(target, dateArgs);
            }
            catch (InvocationTargetException e)
            {
              throw e.getTargetException();
            }
            throw new TimestampException(expiredKey, date);
          }
          // Reached only for targets that are neither ModelRef nor ComponentRef; b now tells
          // whether the EntryData checks apply.
          b = target instanceof EntryData;
        }
        
        if (flag != 0)
          return b;
        // Any other target gives false without further calls.
        if (!b)
          return false;
        EntryData entry = (EntryData) target;
        Object[] activeArgs = ReflectionInvoker.buildArgs(activeKey);
        Method activeMethod = ReflectionInvoker.findMethod(4802596166172064803L, key);
        boolean replace;
        try
        {
          // An inactive entry returns false before any name or hash work.
          replace = (Boolean) activeMethod.invoke(entry, activeArgs);
        }
        catch (InvocationTargetException e)
        {
          throw e.getTargetException();
        }
        if (flag != 0)
          return replace;
        if (!replace)
          return false;
        
        Object[] nameArgs = ReflectionInvoker.buildArgs((byte) nameHigh, nameMid, nameLow);
        Method nameMethod = ReflectionInvoker.findMethod(4717215299013847027L, key);
        String name;
        try
        {
          name = (String) nameMethod.invoke(entry, nameArgs);
        }
        catch (InvocationTargetException e)
        {
          throw e.getTargetException();
        }
        // The entry's name is wrapped in a NameHolder and a string is derived from it; a null
        // result throws with the same decoded message as a mismatch below.
        NameHolder holder = new NameHolder(name);
        Object[] valueArgs = ReflectionInvoker.buildArgs((byte) valueHigh, valueMid, valueLow);
        Method valueMethod = ReflectionInvoker.findMethod(4681459508306189538L, key);
        String s;
        try
        {
          s = (String) valueMethod.invoke(holder, valueArgs);
        }
        catch (InvocationTargetException e)
        {
          throw e.getTargetException();
        }
        if (flag == 0 && s == null)
          throw new UnsupportedOperation(decodeString(
            135264240 - 14299, 135264240 - 6671, (int) key));
        
        Object[] storeArgs = ReflectionInvoker.buildArgs(storeKey);
        Method storeMethod = ReflectionInvoker.findMethod(4649263257500635420L, key);
        Object storeValue;
        try
        {
          // The store object comes from a method invoked on the enclosing SnapshotHolder, not from
          // a field read, and its identifier feeds the static hash call together with the split
          // hashKey.
          storeValue = storeMethod.invoke(this, storeArgs);
        }
        catch (InvocationTargetException e)
        {
          throw e.getTargetException();
        }
        Object[] idArgs = ReflectionInvoker.buildArgs(idKey);
        Method idMethod = ReflectionInvoker.findMethod(4822705427688151558L, key);
        Object storeId;
        try
        {
          storeId = idMethod.invoke(storeValue, idArgs);
        }
        catch (InvocationTargetException e)
        {
          throw e.getTargetException();
        }
        Object[] hashArgs = ReflectionInvoker.buildArgs((byte) hashHigh, hashMid, storeId, hashLow);
        Method hashMethod = ReflectionInvoker.findMethod(4710468160492063819L, key);
        String expected;
        try
        {
          expected = (String) hashMethod.invoke(null, hashArgs);
        }
        catch (InvocationTargetException e)
        {
          throw e.getTargetException();
        }
        // By here flag is zero, because the earlier check returned otherwise, and s is non-null; a
        // match returns false and a mismatch throws, so a passing EntryData yields false, never
        // true.
        boolean same = s.equals(expected);
        if (flag != 0)
          return same;
        if (same)
          return false;
        throw new UnsupportedOperation(decodeString(
          135264240 - 14299, 135264240 - 6671, (int) key));
      }
      catch (Throwable ex)
      {
        // Checked exceptions from the reflective calls leave the lambda unchanged through rethrow,
        // without being wrapped.
        throw rethrow(ex);
      }
    };
  }
  
  /**
   * Reads a CacheEntry-typed field by the packed key, with the same packing as isEnabled.
   */
  @Override
  public CacheEntry getEntry(byte kind, int length, int offset)
  {
    try
    {
      return (CacheEntry) ReflectionInvoker.findField(-4435909770064138020L,
        (long) kind << 56 | (long) length << 32 >>> 8 | (long) offset << 40 >>> 40).get(this);
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }
  
  /**
   * defaultValue serves only as the findField key; the method returns the int held by the field it
   * resolves to.
   */
  @Override
  public int getLimit(long defaultValue)
  {
    try
    {
      return ReflectionInvoker.findField(5334661862246615916L, defaultValue).getInt(this);
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }
  
  /**
   * Reads a ProjectHost field by key; when the key is non-negative and the field is null, a static
   * method is invoked with 2 and whatever it throws is passed on. If that call returns, the null
   * value is returned.
   */
  @NotNull
  @Override
  public ProjectHost getStore(long defaultValue)
  {
    try
    {
      try
      {
        ProjectHost _store = (ProjectHost) ReflectionInvoker
          .findField(-8139310859404484620L, defaultValue).get(this);
        
        // A negative key skips the null check and returns whatever the field holds.
        if (defaultValue >= 0L && _store == null)
        {
          Object[] args = ReflectionInvoker.buildArgs(2);
          Method method = ReflectionInvoker.findMethod(-8139473296088506317L, defaultValue);
          try
          {
            method.invoke(null, args);
          }
          catch (InvocationTargetException e)
          {
            throw e.getTargetException();
          }
        }
        return _store;
      }
      catch (IllegalArgumentException iae)
      {
        // wrapException returns its argument unchanged, so the IllegalArgumentException leaves as
        // itself after passing through the outer catch and rethrow.
        throw wrapException(iae);
      }
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }
  
  /**
   * Same shape as getStore, but keyed by the packed arguments, with the null check applied for
   * every key and the static call given 3.
   */
  @NotNull
  @Override
  public Date getDate(byte kind, int length, int offset)
  {
    try
    {
      long key = (long) kind << 56 | (long) length << 32 >>> 8 | (long) offset << 40 >>> 40;
      try
      {
        Date result = (Date) ReflectionInvoker.findField(3837265707022505843L, key).get(this);
        if (result == null)
        {
          Object[] args = ReflectionInvoker.buildArgs(3);
          Method method = ReflectionInvoker.findMethod(3837315001203645049L, key);
          try
          {
            method.invoke(null, args);
          }
          catch (InvocationTargetException e)
          {
            throw e.getTargetException();
          }
        }
        return result;
      }
      catch (IllegalArgumentException iae)
      {
        throw wrapException(iae);
      }
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }
  
  /**
   * Builds a formatted message from decoded strings and always throws: IllegalStateException for
   * arg 2 or 3, and IllegalArgumentException for every other value, including the 0 and 1 the
   * constructor passes.
   */
  private static void throwIllegalArgument(int arg) {
    long p22 = 31110693077738L;
    int flag = PlatformInfo.controlFlag();
    String message;
    // Cases 2 and 3 share one format string; every other arg uses the default one.
    switch (arg)
    {
    case 2:
    case 3:
      message = decodeString(2050065870 - (char) -15302,
        -2050065870 - -(char) -6735, (int) p22);
      break;
    default:
      message = decodeString(2050065870 - (char) -15305,
        -2049934800 + -(char) -41, (int) p22);
      break;
    }

    // With flag zero the array holds 2 slots for arg 2 or 3 and 3 slots otherwise; with a nonzero
    // flag its length is arg itself. Example: arg 1 with flag 0 gives 3 slots, filled by the
    // case-1 string, the default second string and the default third string.
    int count = arg;
    if (flag == 0)
    {
      switch (arg)
      {
      case 2:
      case 3:
        count = 2;
        break;
      default:
        count = 3;
        break;
      }
    }

    Object[] args = new Object[count];
    
    // The first format argument is written only when flag is zero.
    if (flag == 0)
    {
      switch (arg)
      {
        case 1:
          args[0] = decodeString(2050065870 - (char) -15308,
            -2050065870 - -(char) -7182, (int) p22);
          break;
        case 2:
        case 3:
          args[0] = decodeString(2050065870 - (char) -15309,
            -2050065870 - -(char) -14282, (int) p22);
          break;
        default:
          args[0] = decodeString(2050065870 - (char) -15303,
            -2050065870 - -(char) -3452, (int) p22);
          break;
      }
    }

    switch (arg)
    {
      case 3:
        args[1] = decodeString(2050065870 - (char) -15312,
          2050065870 - (char) -1027, (int) p22);
        break;
      case 2:
        args[1] = decodeString(2050065870 - (char) -15307,
          -2050065870 - -(char) -2503, (int) p22);
        break;
      default:
        args[1] = decodeString(2050065870 - (char) -15306,
          2050065870 - (char) -28734, (int) p22);
    }

    // A third argument exists only for values other than 2 and 3, matching the three-slot array.
    switch (arg)
    {
      case 2:
      case 3:
        break;
      default:
      {
        args[2] = decodeString(2050065870 - (char) -15313,
          -2050065870 - -(char) -14545, (int) p22);
        break;
      }
    }

    // String.format fills the placeholders of the chosen format string from args in order.
    message = String.format(message, args);
    switch (arg)
    {
    case 2:
    case 3:
    {
      throw new IllegalStateException(message);
    }
    default: {
      throw new IllegalArgumentException(message);
    }
    }
  }

  /**
   * Identity function that returns x unchanged, so each wrap site throws the original object.
   */
  private static Throwable wrapException(Throwable x) {
    return x;
  }
  
  /**
   * Encoded strings filled by the static initializer; 14 entries, indexed by decodeString.
   */
  private static final String[] strings;
  
  /**
   * Decoded results, the same length as strings; a null slot means that entry has not been decoded
   * yet.
   */
  private static final String[] cache;

  /**
   * Decodes strings[idx] once and serves later calls from cache; p1 with p3 chooses the entry, and
   * p2 with p3 gives the two starting keys.
   */
  private static String decodeString(int p1, int p2, int p3) {
    // The index is the low 16 bits of p1 ^ p3 ^ 0xFFFF8378; it must fall in 0..13, or the array
    // access throws ArrayIndexOutOfBoundsException.
    int idx = ((p1 ^ p3) ^ 0xFFFF8378) & 0xFFFF;
    // Not synchronized: two threads may decode the same slot at once, and since decoding is
    // deterministic both store an equal interned string.
    if (cache[idx] == null){
      char[] chars = strings[idx].toCharArray();
      int c1;
      // The low byte of the first encoded char selects a base value from this 256-entry table, and
      // every decoded char depends on that base.
      switch (chars[0] & 255) {
        case 0:    c1 = 179;   break;
        case 1:    c1 = 52;    break;
        case 2:    c1 = 251;   break;
        case 3:    c1 = 49;    break;
        case 4:    c1 = 127;   break;
        case 5:    c1 = 211;   break;
        case 6:    c1 = 94;    break;
        case 7:    c1 = 111;   break;
        case 8:    c1 = 118;   break;
        case 9:    c1 = 6;     break;
        case 10:   c1 = 132;   break;
        case 11:   c1 = 11;    break;
        case 12:   c1 = 63;    break;
        case 13:   c1 = 65;    break;
        case 14:   c1 = 155;   break;
        case 15:   c1 = 0;     break;
        case 16:   c1 = 202;   break;
        case 17:   c1 = 196;   break;
        case 18:   c1 = 171;   break;
        case 19:   c1 = 105;   break;
        case 20:   c1 = 76;    break;
        case 21:   c1 = 170;   break;
        case 22:   c1 = 143;   break;
        case 23:   c1 = 25;    break;
        case 24:   c1 = 234;   break;
        case 25:   c1 = 89;    break;
        case 26:   c1 = 103;   break;
        case 27:   c1 = 166;   break;
        case 28:   c1 = 95;    break;
        case 29:   c1 = 183;   break;
        case 30:   c1 = 135;   break;
        case 31:   c1 = 242;   break;
        case 32:   c1 = 81;    break;
        case 33:   c1 = 182;   break;
        case 34:   c1 = 246;   break;
        case 35:   c1 = 243;   break;
        case 36:   c1 = 210;   break;
        case 37:   c1 = 32;    break;
        case 38:   c1 = 79;    break;
        case 39:   c1 = 64;    break;
        case 40:   c1 = 152;   break;
        case 41:   c1 = 104;   break;
        case 42:   c1 = 120;   break;
        case 43:   c1 = 117;   break;
        case 44:   c1 = 191;   break;
        case 45:   c1 = 181;   break;
        case 46:   c1 = 92;    break;
        case 47:   c1 = 110;   break;
        case 48:   c1 = 14;    break;
        case 49:   c1 = 97;    break;
        case 50:   c1 = 26;    break;
        case 51:   c1 = 38;    break;
        case 52:   c1 = 221;   break;
        case 53:   c1 = 215;   break;
        case 54:   c1 = 61;    break;
        case 55:   c1 = 60;    break;
        case 56:   c1 = 47;    break;
        case 57:   c1 = 31;    break;
        case 58:   c1 = 93;    break;
        case 59:   c1 = 178;   break;
        case 60:   c1 = 50;    break;
        case 61:   c1 = 233;   break;
        case 62:   c1 = 116;   break;
        case 63:   c1 = 230;   break;
        case 64:   c1 = 121;   break;
        case 65:   c1 = 83;    break;
        case 66:   c1 = 1;     break;
        case 67:   c1 = 102;   break;
        case 68:   c1 = 231;   break;
        case 69:   c1 = 248;   break;
        case 70:   c1 = 142;   break;
        case 71:   c1 = 16;    break;
        case 72:   c1 = 51;    break;
        case 73:   c1 = 98;    break;
        case 74:   c1 = 237;   break;
        case 75:   c1 = 113;   break;
        case 76:   c1 = 253;   break;
        case 77:   c1 = 17;    break;
        case 78:   c1 = 27;    break;
        case 79:   c1 = 146;   break;
        case 80:   c1 = 69;    break;
        case 81:   c1 = 130;   break;
        case 82:   c1 = 160;   break;
        case 83:   c1 = 9;     break;
        case 84:   c1 = 163;   break;
        case 85:   c1 = 2;     break;
        case 86:   c1 = 224;   break;
        case 87:   c1 = 153;   break;
        case 88:   c1 = 78;    break;
        case 89:   c1 = 203;   break;
        case 90:   c1 = 213;   break;
        case 91:   c1 = 62;    break;
        case 92:   c1 = 141;   break;
        case 93:   c1 = 222;   break;
        case 94:   c1 = 20;    break;
        case 95:   c1 = 194;   break;
        case 96:   c1 = 255;   break;
        case 97:   c1 = 175;   break;
        case 98:   c1 = 72;    break;
        case 99:   c1 = 145;   break;
        case 100:  c1 = 126;   break;
        case 101:  c1 = 200;   break;
        case 102:  c1 = 186;   break;
        case 103:  c1 = 136;   break;
        case 104:  c1 = 123;   break;
        case 105:  c1 = 161;   break;
        case 106:  c1 = 225;   break;
        case 107:  c1 = 101;   break;
        case 108:  c1 = 29;    break;
        case 109:  c1 = 252;   break;
        case 110:  c1 = 232;   break;
        case 111:  c1 = 44;    break;
        case 112:  c1 = 209;   break;
        case 113:  c1 = 169;   break;
        case 114:  c1 = 57;    break;
        case 115:  c1 = 100;   break;
        case 116:  c1 = 247;   break;
        case 117:  c1 = 35;    break;
        case 118:  c1 = 154;   break;
        case 119:  c1 = 217;   break;
        case 120:  c1 = 139;   break;
        case 121:  c1 = 227;   break;
        case 122:  c1 = 21;    break;
        case 123:  c1 = 188;   break;
        case 124:  c1 = 165;   break;
        case 125:  c1 = 34;    break;
        case 126:  c1 = 174;   break;
        case 127:  c1 = 119;   break;
        case 128:  c1 = 70;    break;
        case 129:  c1 = 45;    break;
        case 130:  c1 = 54;    break;
        case 131:  c1 = 254;   break;
        case 132:  c1 = 109;   break;
        case 133:  c1 = 140;   break;
        case 134:  c1 = 244;   break;
        case 135:  c1 = 74;    break;
        case 136:  c1 = 13;    break;
        case 137:  c1 = 150;   break;
        case 138:  c1 = 156;   break;
        case 139:  c1 = 187;   break;
        case 140:  c1 = 180;   break;
        case 141:  c1 = 138;   break;
        case 142:  c1 = 207;   break;
        case 143:  c1 = 189;   break;
        case 144:  c1 = 46;    break;
        case 145:  c1 = 43;    break;
        case 146:  c1 = 193;   break;
        case 147:  c1 = 164;   break;
        case 148:  c1 = 239;   break;
        case 149:  c1 = 58;    break;
        case 150:  c1 = 59;    break;
        case 151:  c1 = 53;    break;
        case 152:  c1 = 73;    break;
        case 153:  c1 = 108;   break;
        case 154:  c1 = 162;   break;
        case 155:  c1 = 86;    break;
        case 156:  c1 = 149;   break;
        case 157:  c1 = 77;    break;
        case 158:  c1 = 236;   break;
        case 159:  c1 = 240;   break;
        case 160:  c1 = 205;   break;
        case 161:  c1 = 148;   break;
        case 162:  c1 = 198;   break;
        case 163:  c1 = 28;    break;
        case 164:  c1 = 33;    break;
        case 165:  c1 = 55;    break;
        case 166:  c1 = 226;   break;
        case 167:  c1 = 190;   break;
        case 168:  c1 = 4;     break;
        case 169:  c1 = 10;    break;
        case 170:  c1 = 30;    break;
        case 171:  c1 = 114;   break;
        case 172:  c1 = 24;    break;
        case 173:  c1 = 107;   break;
        case 174:  c1 = 7;     break;
        case 175:  c1 = 220;   break;
        case 176:  c1 = 18;    break;
        case 177:  c1 = 212;   break;
        case 178:  c1 = 199;   break;
        case 179:  c1 = 96;    break;
        case 180:  c1 = 185;   break;
        case 181:  c1 = 124;   break;
        case 182:  c1 = 173;   break;
        case 183:  c1 = 75;    break;
        case 184:  c1 = 249;   break;
        case 185:  c1 = 147;   break;
        case 186:  c1 = 238;   break;
        case 187:  c1 = 91;    break;
        case 188:  c1 = 87;    break;
        case 189:  c1 = 115;   break;
        case 190:  c1 = 223;   break;
        case 191:  c1 = 176;   break;
        case 192:  c1 = 218;   break;
        case 193:  c1 = 37;    break;
        case 194:  c1 = 39;    break;
        case 195:  c1 = 66;    break;
        case 196:  c1 = 228;   break;
        case 197:  c1 = 71;    break;
        case 198:  c1 = 48;    break;
        case 199:  c1 = 85;    break;
        case 200:  c1 = 5;     break;
        case 201:  c1 = 157;   break;
        case 202:  c1 = 129;   break;
        case 203:  c1 = 192;   break;
        case 204:  c1 = 133;   break;
        case 205:  c1 = 112;   break;
        case 206:  c1 = 204;   break;
        case 207:  c1 = 125;   break;
        case 208:  c1 = 15;    break;
        case 209:  c1 = 158;   break;
        case 210:  c1 = 229;   break;
        case 211:  c1 = 23;    break;
        case 212:  c1 = 216;   break;
        case 213:  c1 = 245;   break;
        case 214:  c1 = 177;   break;
        case 215:  c1 = 151;   break;
        case 216:  c1 = 184;   break;
        case 217:  c1 = 82;    break;
        case 218:  c1 = 122;   break;
        case 219:  c1 = 197;   break;
        case 220:  c1 = 68;    break;
        case 221:  c1 = 3;     break;
        case 222:  c1 = 241;  break;
        case 223:  c1 = 131;  break;
        case 224:  c1 = 80;   break;
        case 225:  c1 = 8;    break;
        case 226:  c1 = 128;   break;
        case 227:  c1 = 172;   break;
        case 228:  c1 = 40;    break;
        case 229:  c1 = 12;    break;
        case 230:  c1 = 159;   break;
        case 231:  c1 = 219;   break;
        case 232:  c1 = 201;   break;
        case 233:  c1 = 167;   break;
        case 234:  c1 = 206;   break;
        case 235:  c1 = 42;    break;
        case 236:  c1 = 235;   break;
        case 237:  c1 = 214;   break;
        case 238:  c1 = 36;    break;
        case 239:  c1 = 90;    break;
        case 240:  c1 = 195;   break;
        case 241:  c1 = 56;    break;
        case 242:  c1 = 88;    break;
        case 243:  c1 = 144;   break;
        case 244:  c1 = 106;   break;
        case 245:  c1 = 99;    break;
        case 246:  c1 = 67;    break;
        case 247:  c1 = 22;    break;
        case 248:  c1 = 84;    break;
        case 249:  c1 = 41;    break;
        case 250:  c1 = 250;   break;
        case 251:  c1 = 134;   break;
        case 252:  c1 = 208;   break;
        case 253:  c1 = 168;   break;
        case 254:  c1 = 19;    break;
        default:   c1 = 137;   break;
      }
      int c2;
      // c2 and c3 start as the low and high bytes of p2 ^ p3 minus the base, kept in 0..255 by
      // adding 256 when negative; for a low byte of 10 and a base of 20, c2 is -10 + 256 = 246.
      int xorval = p2 ^ p3;
      c2 = (xorval & 255) - c1;
      if (c2 < 0) {
        c2 = c2 + 256;
      }
      int c3 = ((xorval & 65535) >>> 8) - c1;
      if (c3 < 0) {
        c3 = c3 + 256;
      }
      // Even positions use c2 and odd positions c3; after each char its key is rotated right by 3
      // bits within 8 bits and XORed with the decoded char, so each output char depends on all
      // earlier ones of the same parity.
      for (int i = 0; i < chars.length; ++i) {
        int rem = i % 2;
        if (rem == 0) {
          chars[i] = (char) (chars[i] ^ c2);
          c2 = (((c2 >>> 3) | (c2 << 5)) ^ chars[i]) & 255;
        } else {
          chars[i] = (char) (chars[i] ^ c3);
          c3 = (((c3 >>> 3) | (c3 << 5)) ^ chars[i]) & 255;
        }
      }
      // Interning makes repeated decodes of an index return one shared String instance.
      cache[idx] = new String(chars).intern();
    }
    return cache[idx];
  }
  static {
    // The packed source holds segments, each preceded by a char giving its length; the first
    // length is the initial c1, and each segment becomes one entry of s.
    String[] s = new String[14];
    int index = 0;
    String soff = "";
    int slen = "".length();
    char c1 = '\b';
    int c2 = -1;
    int c3 = 88;
    boolean lastPart = false;
    while (true) {
      c2++;
      // c2 points just past the length char; after the segment it advances by the segment's
      // length, and the char found there becomes the next length.
      char[] chars = soff.substring(c2, c2 + c1).toCharArray();
      int i = 0;
      do {
        int shift;
        // Each char is XORed with the block's c3 combined with one of seven values that cycle by
        // position, so positions 0 and 7 use the same mask.
        switch (i % 7) {
          case 0:
            shift = 101;
            break;
          case 1:
            shift = 13;
            break;
          case 2:
            shift = 85;
            break;
          case 3:
            shift = 103;
            break;
          case 4:
            shift = 3;
            break;
          case 5:
            shift = 31;
            break;
          default:
            shift = 81;
            break;
        }
        chars[i] = (char) (chars[i] ^ (c3 ^ shift));
        i++;
      } while (i < chars.length);
      s[index++] = new String(chars).intern();
      // When the current block has no more segments, the loop either ends after the second block
      // or resets soff, slen, c1, c2 and c3 for the next one.
      if ((c2 += c1) < slen) {
        c1 = soff.charAt(c2);
        continue;
      }
      if (lastPart) {
        break;
      }
      // second packed block, decoded with another salt
      soff = "";
      slen = "".length();
      c1 = '\u0015';
      c2 = -1;
      c3 = 45;
      lastPart = true;
    }
    // Both arrays are set only after all segments are decoded; cache starts empty and is filled on
    // demand by decodeString.
    strings = s;
    cache = new String[14];
  }
  /**
   * The unchecked cast to T lets any Throwable, checked or not, be thrown without wrapping; the
   * declared RuntimeException return lets callers write throw rethrow(ex), so the compiler sees
   * that path end.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T
  {
    throw (T) x;
  }
}
