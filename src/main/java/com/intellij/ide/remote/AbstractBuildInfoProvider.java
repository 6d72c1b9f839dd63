/*
 * Supplies product dates and product-info records, and builds a RecordChecker that accepts or
 * rejects cache records. Each reflective step has the same shape: ReflectionSupport packs the
 * arguments, findMethod resolves a Method from a numeric id plus a long key, the call is made, and
 * an InvocationTargetException is unwrapped so the target's own exception propagates. Each public
 * method ends in a catch of Throwable that hands the error to rethrow, so checked exceptions leave
 * unchanged without a throws clause. Messages come from decodeString, which reads the table the
 * static initializer fills at class load and caches each decoded entry.
 */
package com.intellij.ide.remote;

import com.intellij.ide.buildinfo.ChecksFactory;
import com.intellij.ide.buildinfo.ConnectionState;
import com.intellij.ide.buildinfo.RecordChecker;
import com.intellij.records.model.CacheRecord;
import com.intellij.records.model.ExtensionRef;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.jetbrains.codeWithMe.model.ReflectionSupport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies product build dates, product info records and the checker that validates them.
 * Methods and fields are resolved reflectively through {@link ReflectionSupport} from encoded keys.
 */
public abstract class AbstractBuildInfoProvider implements ConnectionState {

  /**
   * Holds the seven entries produced by the static initializer; each is still encoded and needs a
   * second pass in decodeString before use, and is indexed by the slot decodeString computes.
   */
  private static final String[] encodedStrings;
  /**
   * Lazy cache parallel to encodedStrings: a null slot means not decoded yet. The cache is keyed
   * only by slot, so the first seed used for a slot fixes the cached value, and later calls for
   * that slot with another seed get the same string back.
   */
  private static final String[] decodedStrings;

  /**
   * Maps a major number onto a fixed base; for example, major 3 gives 2000000 + 300 = 2000300, and
   * each step of major adds 100.
   */
  public static int versionCode(int major) {
    return 2000000 + major * 100;
  }

  /**
   * Builds an EntryData with seed moved to the eighth constructor position and XORed with a fixed
   * constant. XOR is its own inverse, so XORing the stored value with the same constant again
   * gives back the original seed.
   */
  @Override
  public EntryData createProductInfo(String buildTime,
                                     long build,
                                     String fullProductName,
                                     long seed,
                                     String productCode,
                                     int applicationColor,
                                     String applicationIconUrl,
                                     String productComments,
                                     String releaseKey) {
    return new EntryData(buildTime, build, fullProductName, productCode, applicationColor, applicationIconUrl,
                         productComments, seed ^ 0x385aaaaff501L, releaseKey);
  }

  /**
   * Static and protected so subclasses can reach the shadow ApplicationInfoEx instance without
   * going through the reflective lookups the other methods use.
   */
  protected static ApplicationInfoEx getApplicationInfo() {
    return ApplicationInfoImpl.getShadowInstance();
  }

  /**
   * Resolves the application info reflectively, takes its major release build date, and converts
   * that Calendar to a Date through a second resolved method. A null date triggers a resolved
   * failure call only when keyLow is not negative.
   */
  @Override
  @NotNull
  public Date getMajorReleaseDate(byte keyTag, int keyMid, int keyLow) {
    try {
      // Packs the three parts into one long key: tag in the top 8 bits, mid in bits 24 to 55, low
      // in the bottom 24 bits. For example tag 0x01, mid 0x02030405, low 0x060708 give
      // 0x0102030405060708; sign extension of mid and low is removed by the shifts.
      long key = (long) keyTag << 56 | (long) keyMid << 32 >>> 8 | (long) keyLow << 40 >>> 40;
      try {
        Object[] infoArgs = ReflectionSupport.emptyArgs();
        // The same packed key is passed to every lookup in this method, so all three resolutions
        // depend on identical keyTag, keyMid and keyLow values.
        Method infoMethod = ReflectionSupport.findMethod(3833175237494376109L, key);
        ApplicationInfoEx info;
        try {
          // Invoked with a null receiver, so the resolved method must be static; its result is
          // cast straight to ApplicationInfoEx and a different type fails with ClassCastException.
          info = (ApplicationInfoEx) infoMethod.invoke(null, infoArgs);
        } catch (InvocationTargetException invocationError) {
          // Throws the callee's own exception instead of the reflective wrapper, so callers see
          // what the resolved method threw.
          throw invocationError.getTargetException();
        }
        Calendar majorReleaseBuildDate = info.getMajorReleaseBuildDate();
        Object[] timeArgs = ReflectionSupport.emptyArgs();
        Method timeMethod = ReflectionSupport.findMethod(3887297275855276038L, key);
        Date date;
        try {
          // Here the receiver is the Calendar itself, so the resolved method is an instance method
          // taking no arguments.
          date = (Date) timeMethod.invoke(majorReleaseBuildDate, timeArgs);
        } catch (InvocationTargetException invocationError) {
          throw invocationError.getTargetException();
        }
        // A negative keyLow lets a null date through untouched; otherwise a null date calls the
        // resolved static method with the single argument 0, and whatever it throws is unwrapped
        // and propagates.
        if (keyLow >= 0 && date == null) {
          Object[] failArgs = ReflectionSupport.args(0);
          Method failMethod = ReflectionSupport.findMethod(3833256898767569224L, key);
          try {
            failMethod.invoke(null, failArgs);
          } catch (InvocationTargetException invocationError) {
            throw invocationError.getTargetException();
          }
        }
        return date;
      } catch (IllegalStateException e) {
        // passThrough returns the same exception object, so this rethrows the
        // IllegalStateException as is; the outer catch then forwards it again through rethrow.
        throw passThrough(e);
      }
    } catch (Throwable undeclared) {
      // rethrow throws the caught Throwable unchanged; the throw keyword here only satisfies the
      // compiler, because rethrow never returns normally.
      throw rethrow(undeclared);
    }
  }

  /**
   * Resolves the application info with a static no-argument call, converts its build time to an
   * Instant, and passes that Instant to a second resolved static method that produces the Date.
   */
  @Override
  public Date getBuildDate(byte keyTag, int keyMid, int keyLow) {
    try {
      long key = (long) keyTag << 56 | (long) keyMid << 32 >>> 8 | (long) keyLow << 40 >>> 40;
      Object[] infoArgs = ReflectionSupport.emptyArgs();
      Method infoMethod = ReflectionSupport.findMethod(8812704490268346834L, key);
      ApplicationInfoEx info;
      try {
        info = (ApplicationInfoEx) infoMethod.invoke(null, infoArgs);
      } catch (InvocationTargetException invocationError) {
        throw invocationError.getTargetException();
      }
      // getBuildTime returns a Calendar, so toInstant is needed to hand the resolved method an
      // Instant as its single argument.
      Object[] dateArgs = ReflectionSupport.args(info.getBuildTime().toInstant());
      Method dateMethod = ReflectionSupport.findMethod(8812911022093678525L, key);
      try {
        return (Date) dateMethod.invoke(null, dateArgs);
      } catch (InvocationTargetException invocationError) {
        throw invocationError.getTargetException();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * The returned lambda runs a chain of labeled blocks that share one boolean, matches, which is
   * reused for a new test at each stage. With a null registry a record is screened in order: null,
   * ExtensionRef, ExtendedRecord, EntryData, then a final flag and BlockedRecord check. Rejections
   * are thrown as exceptions rather than returned as false.
   */
  @Override
  public RecordChecker createChecker() {
    return record -> {
      try {
        // Base key for every lookup in this lambda; each derived key below is this value XORed
        // with its own constant, so changing the base changes every derived key together.
        long key = 66319677859166L;
        long messageKey = key ^ 0x734813e95717L;
        long holderKey = key ^ 0x6d0c4806cdebL;
        long infoKey = key ^ 0x173838a4a9b9L;
        long nameKey = key ^ 0xa4901b6d0cdL;
        long matchKey = key ^ 0x29399fcd14ebL;
        long resultKey = key ^ 0x6b44c76aedbfL;
        long flagKey = key ^ 0x4ff2819dc4baL;
        long entryFlagKey = key ^ 0x2c5dedadb551L;
        long signatureKey = key ^ 0x6bc6252b578dL;
        // Splits signatureKey into the tag, mid and low parts the packing in getMajorReleaseDate
        // expects. For 0x0102030405060708 this gives tag 0x01, mid 0x02030405 and low 0x060708;
        // repacking those values gives back the same long.
        int signatureTag = (int) (signatureKey >>> 56);
        int signatureMid = (int) (signatureKey << 8 >>> 32);
        int signatureLow = (int) (signatureKey << 40 >>> 40);
        long decodeKey = key ^ 0x6c240b5347f6L;
        int decodeTag = (int) (decodeKey >>> 56);
        int decodeMid = (int) (decodeKey << 8 >>> 32);
        int decodeLow = (int) (decodeKey << 40 >>> 40);
        long expectedKey = key ^ 0x4db03f7fd56L;
        int expectedTag = (int) (expectedKey >>> 56);
        int expectedMid = (int) (expectedKey << 8 >>> 32);
        int expectedLow = (int) (expectedKey << 40 >>> 40);
        long dateKey = key ^ 0x3d57a9a452e1L;
        long failureKey = key ^ 0x41c4b86c0f69L;
        // A non-null registry puts every block below into its early-exit path. Traced through:
        // current is set, matches becomes current instanceof ExtensionRef, the extended and entry
        // blocks are skipped, and the lambda returns that instanceof result.
        ChecksFactory[] registered = ProviderRegistry.getEntries();
        CacheRecord current;
        // With a null registry, a null record returns false here; a non-null record reaches the
        // assignment that closes this block and continues.
        nullChecked:
        {
          recordPresent:
          {
            CacheException failure;
            try {
              if (false) {
                throw (CacheException) null;
              }
              current = record;
              // Checked before the null test, so with a registry a null record is not rejected
              // here and goes on to the instanceof test, which is false for null.
              if (registered != null) {
                break nullChecked;
              }
              if (current != null) {
                break recordPresent;
              }
            } catch (CacheException e) {
              try {
                throw passThrough(e);
              } catch (CacheException rethrown) {
                failure = rethrown;
                throw passThrough(failure);
              }
            }
            try {
              if (false) {
                throw (CacheException) null;
              }
              // The only path in the lambda that returns false: registry null and record null.
              return false;
            } catch (CacheException e) {
              failure = e;
            }
            throw passThrough(failure);
          }
          current = record;
        }
        boolean matches;
        // Rejects ExtensionRef records when the registry is null by throwing a CacheException
        // carrying a decoded message; any other record goes on with matches meaning
        // ExtendedRecord.
        typeChecked:
        {
          notExtensionRef:
          {
            CacheException failure;
            try {
              if (false) {
                throw (CacheException) null;
              }
              matches = current instanceof ExtensionRef;
              if (registered != null) {
                break typeChecked;
              }
              if (!matches) {
                break notExtensionRef;
              }
            } catch (CacheException e) {
              try {
                throw passThrough(e);
              } catch (CacheException rethrown) {
                failure = rethrown;
                throw passThrough(failure);
              }
            }
            try {
              // The message comes from a resolved static method given a decoded table entry,
              // messageKey and an empty Object array; the same message method is used for each
              // rejection in this lambda.
              Object[] messageArgs = ReflectionSupport.args(decodeString(1087881000 - 24354, 1087881000 - 19594,
                  (int) key), messageKey, new Object[0]);
              Method messageMethod = ReflectionSupport.findMethod(2596099094707066265L, key);
              String message;
              try {
                message = (String) messageMethod.invoke(null, messageArgs);
              } catch (InvocationTargetException invocationError) {
                throw invocationError.getTargetException();
              }
              // The catch just below receives this same CacheException and rethrows it unchanged,
              // so it leaves the lambda through the outer Throwable handler.
              throw new CacheException(message);
            } catch (CacheException e) {
              failure = e;
            }
            throw passThrough(failure);
          }
          // matches is reused here: from this point it means the record is an ExtendedRecord.
          matches = record instanceof ExtendedRecord;
        }
        // Handles ExtendedRecord only. It checks a name against the record's result holder, runs a
        // mapping step, checks a state condition and a flag, and throws on failure. A record that
        // passes, or is not an ExtendedRecord, leaves with matches recomputed as instanceof
        // EntryData.
        extendedChecked:
        {
          notExtended:
          {
            try {
              if (false) {
                throw (CacheException) null;
              }
              if (registered != null) {
                break extendedChecked;
              }
              if (!matches) {
                break notExtended;
              }
            } catch (CacheException e) {
              throw passThrough(e);
            }
            // The cast holds because matches is true here only when record instanceof
            // ExtendedRecord was true just above.
            ExtendedRecord extended = (ExtendedRecord) record;
            Object[] holderArgs = ReflectionSupport.args(holderKey);
            Method holderMethod = ReflectionSupport.findMethod(2612004164104963693L, key);
            ResultHolder holder;
            try {
              // The holder is resolved from the extended record with holderKey and is queried
              // three times below, each time with a different condition object and matchKey.
              holder = (ResultHolder) holderMethod.invoke(extended, holderArgs);
            } catch (InvocationTargetException invocationError) {
              throw invocationError.getTargetException();
            }
            // Compares a name obtained through this provider's info object with the holder. A
            // result other than Boolean.TRUE throws UnsupportedOperation; a match goes on to the
            // mapping step below.
            mappedChecked:
            {
              nameMatched:
              {
                CacheException failure;
                try {
                  Boolean expected = Boolean.TRUE;
                  Object[] infoArgs = ReflectionSupport.args(infoKey);
                  Method infoMethod = ReflectionSupport.findMethod(2659884601537732056L, key);
                  Object info;
                  try {
                    // Invoked with this as the receiver, so the info comes from the concrete
                    // provider instance running the checker.
                    info = infoMethod.invoke(this, infoArgs);
                  } catch (InvocationTargetException invocationError) {
                    throw invocationError.getTargetException();
                  }
                  Object[] nameArgs = ReflectionSupport.args(nameKey);
                  Method nameMethod = ReflectionSupport.findMethod(2655631327710428209L, key);
                  String name;
                  try {
                    name = (String) nameMethod.invoke(info, nameArgs);
                  } catch (InvocationTargetException invocationError) {
                    throw invocationError.getTargetException();
                  }
                  Object[] matchArgs = ReflectionSupport.args(new NameHolder(name), matchKey);
                  Method matchMethod = ReflectionSupport.findMethod(2612062266896549791L, key);
                  Object matchResult;
                  try {
                    matchResult = matchMethod.invoke(holder, matchArgs);
                  } catch (InvocationTargetException invocationError) {
                    throw invocationError.getTargetException();
                  }
                  // Boolean.TRUE.equals treats a null or non-Boolean match result as a mismatch
                  // instead of failing with NullPointerException.
                  matches = expected.equals(matchResult);
                  if (registered != null) {
                    break mappedChecked;
                  }
                  if (matches) {
                    break nameMatched;
                  }
                } catch (CacheException e) {
                  try {
                    throw passThrough(e);
                  } catch (CacheException rethrown) {
                    failure = rethrown;
                    throw passThrough(failure);
                  }
                }
                try {
                  Object[] messageArgs = ReflectionSupport.args(decodeString(1087881000 - 24353,
                      1087881000 - 21386, (int) key), messageKey, new Object[0]);
                  Method messageMethod = ReflectionSupport.findMethod(2596099094707066265L, key);
                  String message;
                  try {
                    message = (String) messageMethod.invoke(null, messageArgs);
                  } catch (InvocationTargetException invocationError) {
                    throw invocationError.getTargetException();
                  }
                  // Whether or not UnsupportedOperation is caught as a CacheException below, it
                  // ends up leaving the lambda unchanged.
                  throw new UnsupportedOperation(message);
                } catch (CacheException e) {
                  failure = e;
                }
                throw passThrough(failure);
              }
              // Mapping step: builds a Function from a static field value, pulls a value out of
              // the holder with MappedValueCondition, applies the function, wraps the output in a
              // fresh ResultHolder, and tests that with MappedResultCondition.
              Boolean expected = Boolean.TRUE;
              // Arguments for the resolved static factory are null, an empty Class array and the
              // current value of a resolved static field, read with a null receiver.
              Object[] functionArgs = ReflectionSupport.args(null, new Class[]{},
                  ReflectionSupport.findField(2743060815886683845L, key).get(null));
              Method functionMethod = ReflectionSupport.findMethod(2868111051467399644L, key);
              Object functionObject;
              try {
                functionObject = functionMethod.invoke(null, functionArgs);
              } catch (InvocationTargetException invocationError) {
                throw invocationError.getTargetException();
              }
              // The factory result is cast to the raw Function type; a different type fails with
              // ClassCastException before apply is resolved.
              Function function = (Function) functionObject;
              Object[] valueArgs = ReflectionSupport.args(new MappedValueCondition(), matchKey);
              Method valueMethod = ReflectionSupport.findMethod(2612062266896549791L, key);
              Object value;
              try {
                value = valueMethod.invoke(holder, valueArgs);
              } catch (InvocationTargetException invocationError) {
                throw invocationError.getTargetException();
              }
              Object[] applyArgs = ReflectionSupport.args(value);
              Method applyMethod = ReflectionSupport.findMethod(2646425998029222231L, key);
              Object mapped;
              try {
                mapped = applyMethod.invoke(function, applyArgs);
              } catch (InvocationTargetException invocationError) {
                throw invocationError.getTargetException();
              }
              // The mapped output gets its own holder with resultKey so it can be queried with the
              // same matchKey lookup as the original holder.
              ResultHolder mappedHolder = new ResultHolder(resultKey, mapped);
              Object[] resultArgs = ReflectionSupport.args(new MappedResultCondition(), matchKey);
              Method resultMethod = ReflectionSupport.findMethod(2612062266896549791L, key);
              Object result;
              try {
                result = resultMethod.invoke(mappedHolder, resultArgs);
              } catch (InvocationTargetException invocationError) {
                throw invocationError.getTargetException();
              }
              // matches now records whether the mapped result satisfied MappedResultCondition.
              matches = expected.equals(result);
            }
            // Inverted test: a TRUE mapped result throws UnsupportedOperation. Only a mapped
            // result other than TRUE reaches the RecordCondition query, whose outcome replaces
            // matches.
            stateChecked:
            {
              notMapped:
              {
                CacheException failure;
                try {
                  if (false) {
                    throw (CacheException) null;
                  }
                  if (registered != null) {
                    break stateChecked;
                  }
                  if (!matches) {
                    break notMapped;
                  }
                } catch (CacheException e) {
                  try {
                    throw passThrough(e);
                  } catch (CacheException rethrown) {
                    failure = rethrown;
                    throw passThrough(failure);
                  }
                }
                try {
                  Object[] messageArgs = ReflectionSupport.args(decodeString(1087881000 - 24356,
                      1087881000 - (char) -23441, (int) key), messageKey, new Object[0]);
                  Method messageMethod = ReflectionSupport.findMethod(2596099094707066265L, key);
                  String message;
                  try {
                    message = (String) messageMethod.invoke(null, messageArgs);
                  } catch (InvocationTargetException invocationError) {
                    throw invocationError.getTargetException();
                  }
                  throw new UnsupportedOperation(message);
                } catch (CacheException e) {
                  failure = e;
                }
                throw passThrough(failure);
              }
              Boolean expected = Boolean.TRUE;
              Object[] stateArgs = ReflectionSupport.args(new RecordCondition(), matchKey);
              Method stateMethod = ReflectionSupport.findMethod(2612062266896549791L, key);
              Object stateResult;
              try {
                stateResult = stateMethod.invoke(holder, stateArgs);
              } catch (InvocationTargetException invocationError) {
                throw invocationError.getTargetException();
              }
              matches = expected.equals(stateResult);
            }
            CacheException failure;
            CacheException finalFailure;
            // If RecordCondition did not hold, control leaves to the EntryData test. If it held,
            // the record's flag is read; a false flag also leaves, while a true flag throws
            // InvalidRecordException.
            rethrowOuter:
            {
              CacheException pending;
              rethrowInner:
              {
                try {
                  if (false) {
                    throw (CacheException) null;
                  }
                  if (registered != null) {
                    break extendedChecked;
                  }
                  if (!matches) {
                    // Leaving notExtended lands on the instanceof EntryData assignment, so an
                    // ExtendedRecord that passes every check is still tested as EntryData.
                    break notExtended;
                  }
                } catch (CacheException e) {
                  try {
                    throw passThrough(e);
                  } catch (CacheException rethrown) {
                    pending = rethrown;
                    break rethrowInner;
                  }
                }
                try {
                  try {
                    Object[] flagArgs = ReflectionSupport.args(flagKey);
                    Method flagMethod = ReflectionSupport.findMethod(2603769388238074278L, key);
                    try {
                      // Unboxing the resolved flag result fails with NullPointerException if the
                      // method returns null, and that exception leaves the lambda through the
                      // outer handler.
                      matches = (Boolean) flagMethod.invoke(record, flagArgs);
                    } catch (InvocationTargetException invocationError) {
                      throw invocationError.getTargetException();
                    }
                    if (registered != null) {
                      break extendedChecked;
                    }
                  } catch (CacheException e) {
                    pending = e;
                    break rethrowInner;
                  }
                  if (!matches) {
                    break notExtended;
                  }
                } catch (CacheException e) {
                  failure = e;
                  break rethrowOuter;
                }
                try {
                  // Reached only when RecordCondition and the flag are both true; the catch below
                  // rethrows this same exception.
                  throw new InvalidRecordException();
                } catch (CacheException e) {
                  finalFailure = e;
                  throw passThrough(finalFailure);
                }
              }
              // Reached only when a CacheException was caught above; each passThrough hands on the
              // same object, so the original exception is what finally leaves.
              try {
                throw passThrough(pending);
              } catch (CacheException e) {
                failure = e;
              }
            }
            try {
              throw passThrough(failure);
            } catch (CacheException e) {
              finalFailure = e;
            }
            throw passThrough(finalFailure);
          }
          // matches is reused again: from here it means the record is an EntryData.
          matches = record instanceof EntryData;
        }
        // Handles EntryData only. If its entry flag is true, a signature read from the entry is
        // decoded and compared with an expected string derived from the provider's name; a null or
        // different result throws UnsupportedOperation. Every other path reads the general flag
        // into matches.
        entryChecked:
        {
          notEntry:
          {
            try {
              if (false) {
                throw (CacheException) null;
              }
              if (registered != null) {
                break entryChecked;
              }
              if (!matches) {
                break notEntry;
              }
            } catch (CacheException e) {
              throw passThrough(e);
            }
            // The cast holds because matches is true here only when record instanceof EntryData
            // was true.
            EntryData entry = (EntryData) record;
            try {
              Object[] entryFlagArgs = ReflectionSupport.args(entryFlagKey);
              Method entryFlagMethod = ReflectionSupport.findMethod(2634953584763066900L, key);
              try {
                // A false entry flag skips signature checking completely and goes straight to the
                // general flag read below.
                matches = (Boolean) entryFlagMethod.invoke(entry, entryFlagArgs);
              } catch (InvocationTargetException invocationError) {
                throw invocationError.getTargetException();
              }
              if (registered != null) {
                break entryChecked;
              }
              if (!matches) {
                break notEntry;
              }
            } catch (CacheException e) {
              throw passThrough(e);
            }
            // The signature accessor takes the three parts of signatureKey, with the tag narrowed
            // back to a byte, matching the byte, int, int form getMajorReleaseDate uses.
            Object[] signatureArgs = ReflectionSupport.args((byte) signatureTag, signatureMid, signatureLow);
            Method signatureMethod = ReflectionSupport.findMethod(2828799077140218308L, key);
            String signature;
            try {
              signature = (String) signatureMethod.invoke(entry, signatureArgs);
            } catch (InvocationTargetException invocationError) {
              throw invocationError.getTargetException();
            }
            // The raw signature is wrapped in an EncodedString, and a resolved method on that
            // wrapper, keyed by the parts of decodeKey, yields the decoded text.
            EncodedString encoded = new EncodedString(signature);
            Object[] decodeArgs = ReflectionSupport.args((byte) decodeTag, decodeMid, decodeLow);
            Method decodeMethod = ReflectionSupport.findMethod(2792479198710627029L, key);
            String decoded;
            try {
              decoded = (String) decodeMethod.invoke(encoded, decodeArgs);
            } catch (InvocationTargetException invocationError) {
              throw invocationError.getTargetException();
            }
            CacheException failure;
            signatureInvalid:
            {
              String actual;
              try {
                if (false) {
                  throw (CacheException) null;
                }
                actual = decoded;
                // With a null registry a null decoded value exits the labeled block at once and
                // falls through to the UnsupportedOperation below, so the equals call further down
                // never sees a null actual.
                if (registered == null) {
                  if (actual == null) {
                    break signatureInvalid;
                  }
                  actual = decoded;
                }
              } catch (CacheException e) {
                throw passThrough(e);
              }
              try {
                Object[] infoArgs = ReflectionSupport.args(infoKey);
                Method infoMethod = ReflectionSupport.findMethod(2659884601537732056L, key);
                Object info;
                try {
                  info = infoMethod.invoke(this, infoArgs);
                } catch (InvocationTargetException invocationError) {
                  throw invocationError.getTargetException();
                }
                Object[] nameArgs = ReflectionSupport.args(nameKey);
                Method nameMethod = ReflectionSupport.findMethod(2655631327710428209L, key);
                Object name;
                try {
                  name = nameMethod.invoke(info, nameArgs);
                } catch (InvocationTargetException invocationError) {
                  throw invocationError.getTargetException();
                }
                // The expected string is built by a resolved static method from the parts of
                // expectedKey and the provider's name, with the name placed between mid and low.
                Object[] expectedArgs = ReflectionSupport.args((byte) expectedTag, expectedMid, name, expectedLow);
                Method expectedMethod = ReflectionSupport.findMethod(2840067405329050236L, key);
                String expected;
                try {
                  expected = (String) expectedMethod.invoke(null, expectedArgs);
                } catch (InvocationTargetException invocationError) {
                  throw invocationError.getTargetException();
                }
                matches = actual.equals(expected);
                if (registered != null) {
                  break entryChecked;
                }
                // A match leaves notEntry and goes on to the general flag read; a mismatch falls
                // out of signatureInvalid to the same rejection as a null decoded value.
                if (matches) {
                  break notEntry;
                }
              } catch (CacheException e) {
                try {
                  throw passThrough(e);
                } catch (CacheException rethrown) {
                  failure = rethrown;
                  throw passThrough(failure);
                }
              }
            }
            try {
              Object[] messageArgs = ReflectionSupport.args(decodeString(1087881000 - 24355,
                  -1087881000 - -(char) -25549, (int) key), messageKey, new Object[0]);
              Method messageMethod = ReflectionSupport.findMethod(2596099094707066265L, key);
              String message;
              try {
                message = (String) messageMethod.invoke(null, messageArgs);
              } catch (InvocationTargetException invocationError) {
                throw invocationError.getTargetException();
              }
              throw new UnsupportedOperation(message);
            } catch (CacheException e) {
              failure = e;
            }
            throw passThrough(failure);
          }
          // Reached by records that are not EntryData, by EntryData with a false entry flag, and
          // by EntryData whose signature matched; the flag read here decides the final outcome.
          Object[] flagArgs = ReflectionSupport.args(flagKey);
          Method flagMethod = ReflectionSupport.findMethod(2603769388238074278L, key);
          try {
            matches = (Boolean) flagMethod.invoke(record, flagArgs);
          } catch (InvocationTargetException invocationError) {
            throw invocationError.getTargetException();
          }
        }
        // Final decision: with a registry it returns matches; otherwise a false flag returns true,
        // a BlockedRecord throws InvalidRecordException, and any other record throws a DateResult
        // carrying its date.
        CacheException failure;
        CacheException finalFailure;
        rethrowFailure:
        {
          try {
            if (false) {
              throw (CacheException) null;
            }
            if (registered != null) {
              return matches;
            }
            // With a null registry the lambda returns true exactly when the flag is false; with a
            // true flag it always ends in an exception.
            if (!matches) {
              matches = true;
              return matches;
            }
          } catch (CacheException e) {
            try {
              throw passThrough(e);
            } catch (CacheException rethrown) {
              failure = rethrown;
              break rethrowFailure;
            }
          }
          notBlocked:
          {
            try {
              try {
                if (false) {
                  throw (CacheException) null;
                }
                // A BlockedRecord with a true flag is rejected outright, before any date is read.
                if (!(record instanceof BlockedRecord)) {
                  break notBlocked;
                }
              } catch (CacheException e) {
                failure = e;
                break rethrowFailure;
              }
              throw new InvalidRecordException();
            } catch (CacheException e) {
              finalFailure = e;
              throw passThrough(finalFailure);
            }
          }
          // The date is read from the record with dateKey and travels out of the lambda inside a
          // thrown DateResult instead of as a return value.
          Object[] dateArgs = ReflectionSupport.args(dateKey);
          Method dateMethod = ReflectionSupport.findMethod(2610969470782499253L, key);
          Date date;
          try {
            date = (Date) dateMethod.invoke(record, dateArgs);
          } catch (InvocationTargetException invocationError) {
            throw invocationError.getTargetException();
          }
          throw new DateResult(failureKey, date);
        }
        // Reached only when the flag test caught a CacheException; the same object is handed on
        // unchanged.
        try {
          throw passThrough(failure);
        } catch (CacheException e) {
          finalFailure = e;
        }
        throw passThrough(finalFailure);
      } catch (Throwable undeclared) {
        throw rethrow(undeclared);
      }
    };
  }

  /**
   * Builds its message with String.format from three decoded table entries, all decoded with the
   * same fixed key as salt, and throws it as an IllegalStateException.
   */
  private static void failUnsupported(int code) {
    long key = 82243288107336L;
    String message = String.format(decodeString(-1040564730 + -(char) -3598, 1040695800 - (char) -8106, (int) key),
        decodeString(-1040564730 + -(char) -3599, 1040695800 - (char) -14697, (int) key),
        decodeString(-1040564730 + -(char) -3600, -1040564730 + -(char) -4357, (int) key));
    throw new IllegalStateException(message);
  }

  /**
   * Returns its argument, so throw passThrough(e) rethrows e itself.
   */
  private static Exception passThrough(Exception e) {
    return e;
  }

  /**
   * Decodes the table entry selected by {@code index} and {@code salt} once and caches it.
   */
  private static String decodeString(int index, int seed, int salt) {
    // The slot must fall in 0 to 6, the size of both tables, or the lookups below throw
    // ArrayIndexOutOfBoundsException.
    int slot = (index ^ salt ^ 0x4558) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int base;
      // The low byte of the entry's first char selects a base from a fixed 256-way table, with
      // default covering 255; the base is subtracted from both starting keys below.
      switch (chars[0] & 0xff) {
        case 0:
          base = 10;
          break;
        case 1:
          base = 176;
          break;
        case 2:
          base = 27;
          break;
        case 3:
          base = 243;
          break;
        case 4:
          base = 12;
          break;
        case 5:
          base = 248;
          break;
        case 6:
          base = 255;
          break;
        case 7:
          base = 211;
          break;
        case 8:
          base = 88;
          break;
        case 9:
          base = 213;
          break;
        case 10:
          base = 128;
          break;
        case 11:
          base = 18;
          break;
        case 12:
          base = 194;
          break;
        case 13:
          base = 233;
          break;
        case 14:
          base = 100;
          break;
        case 15:
          base = 103;
          break;
        case 16:
          base = 78;
          break;
        case 17:
          base = 101;
          break;
        case 18:
          base = 4;
          break;
        case 19:
          base = 56;
          break;
        case 20:
          base = 210;
          break;
        case 21:
          base = 46;
          break;
        case 22:
          base = 153;
          break;
        case 23:
          base = 212;
          break;
        case 24:
          base = 48;
          break;
        case 25:
          base = 3;
          break;
        case 26:
          base = 69;
          break;
        case 27:
          base = 61;
          break;
        case 28:
          base = 145;
          break;
        case 29:
          base = 202;
          break;
        case 30:
          base = 70;
          break;
        case 31:
          base = 85;
          break;
        case 32:
          base = 63;
          break;
        case 33:
          base = 177;
          break;
        case 34:
          base = 174;
          break;
        case 35:
          base = 143;
          break;
        case 36:
          base = 157;
          break;
        case 37:
          base = 146;
          break;
        case 38:
          base = 31;
          break;
        case 39:
          base = 117;
          break;
        case 40:
          base = 28;
          break;
        case 41:
          base = 111;
          break;
        case 42:
          base = 14;
          break;
        case 43:
          base = 152;
          break;
        case 44:
          base = 186;
          break;
        case 45:
          base = 109;
          break;
        case 46:
          base = 77;
          break;
        case 47:
          base = 92;
          break;
        case 48:
          base = 72;
          break;
        case 49:
          base = 124;
          break;
        case 50:
          base = 52;
          break;
        case 51:
          base = 247;
          break;
        case 52:
          base = 130;
          break;
        case 53:
          base = 21;
          break;
        case 54:
          base = 226;
          break;
        case 55:
          base = 37;
          break;
        case 56:
          base = 236;
          break;
        case 57:
          base = 2;
          break;
        case 58:
          base = 123;
          break;
        case 59:
          base = 156;
          break;
        case 60:
          base = 55;
          break;
        case 61:
          base = 205;
          break;
        case 62:
          base = 39;
          break;
        case 63:
          base = 206;
          break;
        case 64:
          base = 171;
          break;
        case 65:
          base = 221;
          break;
        case 66:
          base = 16;
          break;
        case 67:
          base = 191;
          break;
        case 68:
          base = 239;
          break;
        case 69:
          base = 1;
          break;
        case 70:
          base = 228;
          break;
        case 71:
          base = 253;
          break;
        case 72:
          base = 224;
          break;
        case 73:
          base = 252;
          break;
        case 74:
          base = 192;
          break;
        case 75:
          base = 222;
          break;
        case 76:
          base = 227;
          break;
        case 77:
          base = 183;
          break;
        case 78:
          base = 73;
          break;
        case 79:
          base = 20;
          break;
        case 80:
          base = 172;
          break;
        case 81:
          base = 83;
          break;
        case 82:
          base = 116;
          break;
        case 83:
          base = 193;
          break;
        case 84:
          base = 201;
          break;
        case 85:
          base = 229;
          break;
        case 86:
          base = 106;
          break;
        case 87:
          base = 75;
          break;
        case 88:
          base = 161;
          break;
        case 89:
          base = 17;
          break;
        case 90:
          base = 8;
          break;
        case 91:
          base = 188;
          break;
        case 92:
          base = 126;
          break;
        case 93:
          base = 197;
          break;
        case 94:
          base = 15;
          break;
        case 95:
          base = 107;
          break;
        case 96:
          base = 76;
          break;
        case 97:
          base = 238;
          break;
        case 98:
          base = 6;
          break;
        case 99:
          base = 216;
          break;
        case 100:
          base = 245;
          break;
        case 101:
          base = 93;
          break;
        case 102:
          base = 159;
          break;
        case 103:
          base = 133;
          break;
        case 104:
          base = 0;
          break;
        case 105:
          base = 110;
          break;
        case 106:
          base = 59;
          break;
        case 107:
          base = 129;
          break;
        case 108:
          base = 32;
          break;
        case 109:
          base = 41;
          break;
        case 110:
          base = 220;
          break;
        case 111:
          base = 40;
          break;
        case 112:
          base = 178;
          break;
        case 113:
          base = 195;
          break;
        case 114:
          base = 65;
          break;
        case 115:
          base = 102;
          break;
        case 116:
          base = 182;
          break;
        case 117:
          base = 225;
          break;
        case 118:
          base = 149;
          break;
        case 119:
          base = 35;
          break;
        case 120:
          base = 162;
          break;
        case 121:
          base = 232;
          break;
        case 122:
          base = 22;
          break;
        case 123:
          base = 141;
          break;
        case 124:
          base = 95;
          break;
        case 125:
          base = 251;
          break;
        case 126:
          base = 160;
          break;
        case 127:
          base = 96;
          break;
        case 128:
          base = 254;
          break;
        case 129:
          base = 240;
          break;
        case 130:
          base = 60;
          break;
        case 131:
          base = 241;
          break;
        case 132:
          base = 74;
          break;
        case 133:
          base = 219;
          break;
        case 134:
          base = 42;
          break;
        case 135:
          base = 175;
          break;
        case 136:
          base = 120;
          break;
        case 137:
          base = 97;
          break;
        case 138:
          base = 26;
          break;
        case 139:
          base = 24;
          break;
        case 140:
          base = 140;
          break;
        case 141:
          base = 13;
          break;
        case 142:
          base = 151;
          break;
        case 143:
          base = 91;
          break;
        case 144:
          base = 208;
          break;
        case 145:
          base = 139;
          break;
        case 146:
          base = 209;
          break;
        case 147:
          base = 90;
          break;
        case 148:
          base = 84;
          break;
        case 149:
          base = 51;
          break;
        case 150:
          base = 98;
          break;
        case 151:
          base = 203;
          break;
        case 152:
          base = 67;
          break;
        case 153:
          base = 184;
          break;
        case 154:
          base = 86;
          break;
        case 155:
          base = 34;
          break;
        case 156:
          base = 207;
          break;
        case 157:
          base = 49;
          break;
        case 158:
          base = 138;
          break;
        case 159:
          base = 43;
          break;
        case 160:
          base = 119;
          break;
        case 161:
          base = 30;
          break;
        case 162:
          base = 112;
          break;
        case 163:
          base = 168;
          break;
        case 164:
          base = 134;
          break;
        case 165:
          base = 53;
          break;
        case 166:
          base = 173;
          break;
        case 167:
          base = 235;
          break;
        case 168:
          base = 118;
          break;
        case 169:
          base = 250;
          break;
        case 170:
          base = 142;
          break;
        case 171:
          base = 217;
          break;
        case 172:
          base = 234;
          break;
        case 173:
          base = 198;
          break;
        case 174:
          base = 81;
          break;
        case 175:
          base = 179;
          break;
        case 176:
          base = 82;
          break;
        case 177:
          base = 246;
          break;
        case 178:
          base = 181;
          break;
        case 179:
          base = 105;
          break;
        case 180:
          base = 166;
          break;
        case 181:
          base = 147;
          break;
        case 182:
          base = 137;
          break;
        case 183:
          base = 169;
          break;
        case 184:
          base = 33;
          break;
        case 185:
          base = 122;
          break;
        case 186:
          base = 154;
          break;
        case 187:
          base = 94;
          break;
        case 188:
          base = 125;
          break;
        case 189:
          base = 99;
          break;
        case 190:
          base = 218;
          break;
        case 191:
          base = 132;
          break;
        case 192:
          base = 36;
          break;
        case 193:
          base = 148;
          break;
        case 194:
          base = 215;
          break;
        case 195:
          base = 114;
          break;
        case 196:
          base = 163;
          break;
        case 197:
          base = 58;
          break;
        case 198:
          base = 47;
          break;
        case 199:
          base = 237;
          break;
        case 200:
          base = 180;
          break;
        case 201:
          base = 57;
          break;
        case 202:
          base = 187;
          break;
        case 203:
          base = 89;
          break;
        case 204:
          base = 66;
          break;
        case 205:
          base = 7;
          break;
        case 206:
          base = 68;
          break;
        case 207:
          base = 29;
          break;
        case 208:
          base = 135;
          break;
        case 209:
          base = 80;
          break;
        case 210:
          base = 71;
          break;
        case 211:
          base = 185;
          break;
        case 212:
          base = 79;
          break;
        case 213:
          base = 155;
          break;
        case 214:
          base = 50;
          break;
        case 215:
          base = 214;
          break;
        case 216:
          base = 11;
          break;
        case 217:
          base = 25;
          break;
        case 218:
          base = 113;
          break;
        case 219:
          base = 170;
          break;
        case 220:
          base = 223;
          break;
        case 221:
          base = 158;
          break;
        case 222:
          base = 23;
          break;
        case 223:
          base = 19;
          break;
        case 224:
          base = 144;
          break;
        case 225:
          base = 165;
          break;
        case 226:
          base = 104;
          break;
        case 227:
          base = 54;
          break;
        case 228:
          base = 167;
          break;
        case 229:
          base = 131;
          break;
        case 230:
          base = 38;
          break;
        case 231:
          base = 190;
          break;
        case 232:
          base = 121;
          break;
        case 233:
          base = 200;
          break;
        case 234:
          base = 136;
          break;
        case 235:
          base = 44;
          break;
        case 236:
          base = 127;
          break;
        case 237:
          base = 249;
          break;
        case 238:
          base = 231;
          break;
        case 239:
          base = 196;
          break;
        case 240:
          base = 150;
          break;
        case 241:
          base = 62;
          break;
        case 242:
          base = 9;
          break;
        case 243:
          base = 204;
          break;
        case 244:
          base = 244;
          break;
        case 245:
          base = 87;
          break;
        case 246:
          base = 45;
          break;
        case 247:
          base = 5;
          break;
        case 248:
          base = 108;
          break;
        case 249:
          base = 199;
          break;
        case 250:
          base = 115;
          break;
        case 251:
          base = 64;
          break;
        case 252:
          base = 164;
          break;
        case 253:
          base = 242;
          break;
        case 254:
          base = 189;
          break;
        default:
          base = 230;
          break;
      }
      int mixed;
      // The even-position key starts as the low byte of seed XOR salt minus base, kept in 0 to
      // 255. For example, seed XOR salt of 0x1234 with base 60 gives 0x34 = 52, 52 - 60 = -8, then
      // 248.
      int evenKey = ((mixed = seed ^ salt) & 0xff) - base;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // The odd-position key uses the second byte instead. With 0x1234 and base 60: 0x12 = 18, 18
      // - 60 = -42, then 214.
      int oddKey = ((mixed & 0xffff) >>> 8) - base;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Chars at even and odd positions use separate rolling keys, and each key is updated from
      // the char just decoded, so decoding must run left to right.
      for (int position = 0; position < chars.length; position++) {
        char original = chars[position];
        if (position % 2 == 0) {
          chars[position] = (char) (original ^ evenKey);
          // Rotates the 8-bit key right by 3 and mixes in the decoded char; for example, key 0x01
          // rotates to 0x20 before the XOR, and the mask keeps the result in 0 to 255.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        } else {
          chars[position] = (char) (original ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      // Interning makes repeated decodes of equal text share one String; the slot is then filled
      // and later calls return it without decoding.
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

  /**
   * The unchecked cast to T lets any Throwable be thrown without a throws clause; the
   * RuntimeException return type exists so callers can write throw rethrow(x) as a terminal
   * statement.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Unpacks the encoded string table once at class load.
  static {
    // Collects exactly seven values; count is bumped once per finished chunk, so a source with
    // more chunks than that would overflow the array.
    String[] values = new String[7];
    int count = 0;
    String source = "";
    int sourceLength = ""
        .length();
    // The first chunk's length is set here; each later length is read from the char that follows
    // the previous chunk, for example 31 here, then whatever char sits at offset 31.
    char chunkLength = '\u001f';
    // Starts at -1 because every chunk read begins with offset++, which here lands on 0 and later
    // steps past the length char.
    int offset = -1;
    nextChunk:
    while (true) {
      // The first source is decoded with key 10 and the second with key 51.
      int xorKey = 10;
      offset++;
      String chunk = source.substring(offset, offset + chunkLength);
      // Mode -1 marks chunks from the first source and mode 0 marks chunks from the second; the
      // switch below picks how to advance from this.
      int nextMode = -1;
      while (true) {
        int mode = nextMode;
        char[] chars = chunk.toCharArray();
        int length = chars.length;
        int position = 0;
        int roundKey = xorKey;
        int checkEnd;
        // For a chunk of at most one char the end test is skipped before the first decode step.
        if (length <= 1) {
          checkEnd = 0;
        } else {
          checkEnd = 1;
        }
        while (true) {
          if (checkEnd != 0) {
            // Once every char is decoded, the chunk becomes one value and the switch decides where
            // the next chunk comes from.
            if (length <= position) {
              String value = new String(chars).intern();
              switch (mode) {
                case 0:
                  values[count++] = value;
                  // Moves offset to the char just after this chunk; if it is still inside the
                  // source, that char is the next chunk's length.
                  if ((offset += chunkLength) < sourceLength) {
                    chunkLength = source.charAt(offset);
                    break;
                  }
                  // Both tables are published only when the second source is exhausted, so
                  // decodeString can run only after both sources are fully read.
                  encodedStrings = values;
                  decodedStrings = new String[7];
                  break nextChunk;
                default:
                  // A first-source chunk with more data after it restarts the outer loop, which
                  // resets the key to 10 for the next chunk.
                  values[count++] = value;
                  if ((offset += chunkLength) < sourceLength) {
                    chunkLength = source.charAt(offset);
                    continue nextChunk;
                  }
                  // When the first source runs out, reading moves on to the second source with its
                  // own first chunk length of 23 and offset reset to -1.
                  source = "";
                  sourceLength = ""
                      .length();
                  chunkLength = '\u0017';
                  offset = -1;
                  break;
              }
              // Chunks read from here on use key 51 and mode 0, so they are handled by case 0
              // above.
              xorKey = 51;
              offset++;
              chunk = source.substring(offset, offset + chunkLength);
              nextMode = 0;
              break;
            }
            // Not at the end yet, so the next pass of the loop decodes one more char.
            checkEnd = 0;
            continue;
          }
          int decodeKey = roundKey;
          char[] target = chars;
          int index = position;
          while (true) {
            char original = target[index];
            int mask;
            // The XOR mask cycles through seven values by position; for example, position 9 gives
            // 9 % 7 = 2, mask 124, and with key 10 the char is XORed with 10 ^ 124 = 118.
            switch (position % 7) {
              case 0:
                mask = 23;
                break;
              case 1:
                mask = 61;
                break;
              case 2:
                mask = 124;
                break;
              case 3:
                mask = 2;
                break;
              case 4:
                mask = 12;
                break;
              case 5:
                mask = 26;
                break;
              default:
                mask = 48;
                break;
            }
            target[index] = (char) (original ^ (decodeKey ^ mask));
            position++;
            // With a non-zero key each pass decodes one char and then returns to the end test.
            if (roundKey != 0) {
              checkEnd = 1;
              break;
            }
            decodeKey = roundKey;
            target = chars;
            index = roundKey;
          }
        }
      }
    }
  }
}
