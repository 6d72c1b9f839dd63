package com.intellij.ide.remote;

import com.intellij.ide.inproduct.AppReadyCallback;
import com.intellij.ide.inproduct.ClientSession;
import com.intellij.ide.store.Owner;
import com.intellij.ide.remote.store.OwnerCache;
import com.intellij.ide.store.PlatformInfo;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.ui.LicensingFacade;

import com.jetbrains.codeWithMe.model.o;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Function;

import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.GlobalScope;

import org.jetbrains.annotations.NotNull;

public class RemoteSessionProxy extends ProviderRegistry {

  private final ProjectHost host;
  private final Collection<Owner> projects;
  private final String clientId;
  private final String sessionId;
  private final BiConsumer<? super Project, Boolean> onReady;
  private final BiConsumer<? super Project, ? super LicensingFacade> onLicensing;
  private final Future<? extends Project> projectFuture;
  private final File cacheDir;
  private final ConnectionState connection;
  private final SessionSettings settings;

  private final ClientHandle clientHandle;

  private volatile boolean disposed;

  // XOR salts applied per character position when unpacking the string table
  private static final int[] CHUNK_SALTS = {31, 54, 46, 15, 29, 106, 67};

  // Substitution table selected by the first character of an encoded string
  private static final int[] STRING_KEYS = {
    237, 175, 250, 19, 244, 36, 179, 214, 205, 73,
    14, 120, 164, 166, 160, 38, 44, 110, 25, 239,
    211, 129, 78, 192, 146, 151, 13, 232, 173, 219,
    119, 103, 126, 123, 4, 137, 107, 15, 187, 0,
    132, 63, 203, 136, 155, 84, 61, 26, 171, 68,
    228, 190, 162, 140, 1, 245, 213, 122, 194, 220,
    157, 102, 113, 149, 154, 215, 247, 12, 58, 33,
    109, 89, 55, 170, 217, 28, 177, 242, 178, 111,
    248, 118, 71, 76, 150, 2, 163, 236, 23, 243,
    209, 204, 233, 27, 201, 83, 165, 70, 141, 59,
    72, 135, 48, 168, 169, 229, 254, 96, 105, 11,
    104, 226, 176, 98, 79, 252, 148, 196, 212, 82,
    87, 153, 182, 152, 125, 67, 85, 189, 65, 69,
    216, 88, 235, 53, 41, 93, 3, 16, 156, 241,
    108, 218, 64, 56, 112, 238, 91, 43, 145, 77,
    130, 210, 21, 17, 133, 172, 90, 9, 191, 143,
    223, 106, 66, 37, 131, 8, 134, 206, 195, 185,
    121, 97, 225, 114, 246, 221, 32, 57, 199, 116,
    46, 35, 158, 138, 230, 249, 117, 167, 255, 45,
    34, 29, 31, 227, 74, 253, 40, 231, 94, 7,
    224, 49, 147, 42, 200, 174, 128, 127, 101, 142,
    234, 62, 240, 161, 86, 180, 50, 95, 144, 60,
    100, 52, 81, 208, 24, 54, 80, 75, 30, 22,
    51, 183, 6, 139, 115, 197, 202, 10, 18, 198,
    222, 186, 251, 188, 124, 184, 99, 20, 47, 181,
    159, 92, 39, 193, 5, 207
  };

  private static final String[] STRING_TABLE;
  private static final String[] STRING_CACHE;

  static {
    // The packed data holds two length-prefixed sequences of chunks, each masked with its own value
    String[] strings = new String[13];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0015';
    int offset = -1;
    int mask = 119;
    boolean lastPart = false;
    while (true) {
      String chunk = packed.substring(++offset, offset + chunkLength);
      strings[count++] = unmask(chunk, mask);
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      if (lastPart) {
        break;
      }
      lastPart = true;
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0006';
      offset = -1;
      mask = 68;
    }
    STRING_TABLE = strings;
    STRING_CACHE = new String[13];
  }

  public RemoteSessionProxy(ProjectHost host, int msgRate, String id,
                            Collection projects,
                            long key,
                            String clientId,
                            Future projectFuture,
                            BiConsumer onReady,
                            @NotNull BiConsumer onLicensing,
                            @NotNull File cacheDir) {
    super((byte) ((key ^ 0x20c366eb16a0L) >>> 56), (int) ((key ^ 0x20c366eb16a0L) << 8 >>> 32),
          new LazyHolder(() -> null), (int) ((key ^ 0x20c366eb16a0L) << 40 >>> 40));
    try {
      long settingsKey = key ^ 0x1cda81612427L;
      long clientKey = key ^ 0x34ce8000c79cL;
      o.c(6931503328217114102L, key).setBoolean(this, true);
      this.host = host;
      this.clientId = clientId;
      Object[] sortArgs = o.a(projects);
      this.projects = (Collection) invoke(o.d(7156966805951908753L, key), null, sortArgs);
      this.projectFuture = projectFuture;
      sessionId = id;
      this.cacheDir = cacheDir;
      connection = new SessionSource(host, id, msgRate, key ^ 0x42842155ab7fL);
      settings = new SessionSettings(host, (byte) (settingsKey >>> 56), (int) (settingsKey << 8 >>> 32),
                                     (int) (settingsKey << 40 >>> 40));
      Object[] hostNameArgs = o.a(key ^ 0x19d709981b87L);
      String hostName = (String) invoke(o.d(7190586344327384187L, key), host, hostNameArgs);
      clientHandle = new ClientSession(new PlatformInfo(key ^ 0x7d09cee5aefcL, hostName), (byte) (clientKey >>> 56),
                                       (int) (clientKey << 8 >>> 32), (int) (clientKey << 40 >>> 40));
      this.onReady = onReady;
      this.onLicensing = onLicensing;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @NotNull
  @Override
  public ConnectionState getConnection(byte keyTag, int keyMid, int keyLow) {
    try {
      // The three parts form the key by which members are resolved reflectively
      long key = (long) keyTag << 56 | (long) keyMid << 32 >>> 8 | (long) keyLow << 40 >>> 40;
      return (ConnectionState) o.c(3458758566058515818L, key).get(this);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @NotNull
  @Override
  public SessionSettings getSettings(long key) {
    try {
      return (SessionSettings) o.c(-471774026700656623L, key).get(this);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public ClientHandle getClientHandle(long key) {
    try {
      return (ClientHandle) o.c(6559040357035700096L, key).get(this);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  protected final boolean isReady(long key) {
    return false;
  }

  @Override
  protected final void activate(long key) {
    try {
      Object[] args = o.a(false, key ^ 0x32fd6df0ae3cL);
      invoke(o.d(6615817827167257152L, key), this, args);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  protected final void deactivate(long key) {
    try {
      Object[] args = o.a(true, key ^ 0xaaa3c11bd82L);
      invoke(o.d(5219147594204271102L, key), this, args);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  protected boolean isDisposedFlag(byte keyTag, int keyMid, int keyLow) {
    try {
      return o.c(-6152266581501513895L,
                 (long) keyTag << 56 | (long) keyMid << 32 >>> 8 | (long) keyLow << 40 >>> 40)
        .getBoolean(this);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public String getSessionName(long key) {
    try {
      Object[] args = o.a(decodeString(-84933360 - 30675, -84933360 - 22714, (int) key),
                          key ^ 0x55aa562e59e6L,
                          new Object[]{});
      return (String) invoke(o.d(3095684597732432744L, key), null, args);
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void dispatch(byte keyTag,
                       int keyMid,
                       int keyLow,
                       @NotNull SessionListener listener) {
    try {
      long key = (long) keyTag << 56 | (long) keyMid << 32 >>> 8 | (long) keyLow << 40 >>> 40;
      long registerKey = key ^ 0x5f67e71dc5c0L;
      long collectKey = key ^ 0x953896b5e43L;
      long emptyKey = key ^ 0x6062b14bcbcL;
      long delayKey = key ^ 0x73cefa85ad1aL;
      long scheduleKey = key ^ 0x5e557861b8c6L;
      long hostKey = key ^ 0x2b6e5a6f2ed0L;
      long launchKey = key ^ 0x4dd79ea5e04eL;
      try {
        Object[] startArgs = o.d();
        invoke(o.d(-3551753172407279975L, key), listener, startArgs);
      }
      finally {
        Object[] registerArgs = o.a(registerKey, (Iterable<Object>) () -> {
          try {
            long ownersKey = 42206058336839L;
            Object owners = o.c(5818690047101055772L, ownersKey).get(this);
            Object[] iteratorArgs = o.d();
            Object ownerIterator = invoke(o.d(5986934293166160390L, ownersKey), owners, iteratorArgs);
            Object[] mapArgs = o.a(ownerIterator, (Function<Owner, OwnerEntry>) owner -> {
              try {
                long entryKey = 53856051170863L;
                long cacheKey = entryKey ^ 0xa5b0acaaf60L;
                long partsKey = entryKey ^ 0x4178e0f6df7aL;
                return new OwnerEntry(this, owner, (byte) (int) (partsKey >>> 56),
                                      new OwnerCache(owner,
                                                     (String) o.c(-8311866812086921682L, entryKey).get(this),
                                                     cacheKey,
                                                     (File) o.c(-8311815280737596292L, entryKey).get(this)),
                                      (int) (partsKey << 8 >>> 32), (int) (partsKey << 40 >>> 40));
              }
              catch (Throwable t) {
                throw sneakyThrow(t);
              }
            });
            return (Iterator) invoke(o.d(6024669544725159556L, ownersKey), null, mapArgs);
          }
          catch (Throwable t) {
            throw sneakyThrow(t);
          }
        });
        invoke(o.d(-3558279328898291270L, key), this, registerArgs);
        Object[] collectArgs = o.a(true, null, collectKey);
        Collection collection = (Collection) invoke(o.d(-3551667519177342978L, key), this, collectArgs);
        o.c(-3551851372399737188L, key).setBoolean(this, true);
        Object[] emptyArgs = o.d();
        boolean empty = (Boolean) invoke(o.d(-3557807091987913969L, key), collection, emptyArgs);
        if (empty) {
          Object[] args = o.a((byte) (emptyKey >>> 56), (int) (emptyKey << 8 >>> 32),
                              o.c(-3555515066504233787L, key).get(null), (int) (emptyKey << 40 >>> 40));
          invoke(o.d(-3558239728282685768L, key), this, args);
        }
        else {
          Object scheduler = o.c(-3552145242803874197L, key).get(this);
          Object[] delayArgs = o.a(delayKey);
          long delay = (Long) invoke(o.d(-3552083117775765130L, key), null, delayArgs);
          // The delay is kept between 5 seconds and 15 minutes
          Object[] scheduleArgs = o.a((byte) (scheduleKey >>> 56), Math.min(Math.max(5000L, delay), 900000L),
                                      (int) (scheduleKey << 8 >>> 32), (int) (scheduleKey << 40 >>> 40), this);
          invoke(o.d(-3541394127123853894L, key), scheduler, scheduleArgs);
          Object[] iteratorArgs = o.d();
          Object iterator = invoke(o.d(-3587712481528617178L, key), collection, iteratorArgs);
          Object[] nextArgs = o.d();
          OwnerEntry entry = (OwnerEntry) invoke(o.d(-3587844206756971730L, key), iterator, nextArgs);
          Object[] hostArgs = o.a((byte) (hostKey >>> 56), (int) (hostKey << 8 >>> 32), (int) (hostKey << 40 >>> 40));
          ProjectHost entryHost = (ProjectHost) invoke(o.d(-3555389256514388981L, key), entry, hostArgs);
          Object[] launchArgs = o.a(o.c(-3611378493499696808L, key).get(this), launchKey,
                                    (AppReadyCallback) application -> {
            try {
              long callbackKey = 125190534681505L;
              Object[] args = o.a(application, entryHost, null, callbackKey ^ 0x2230a77758ccL);
              invoke(o.d(5882130016585104973L, callbackKey), this, args);
            }
            catch (Throwable t) {
              throw sneakyThrow(t);
            }
          });
          invoke(o.d(-3642512295746773483L, key), null, launchArgs);
        }
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private void notifyProjectReady(boolean ready, long key) {
    try {
      Object future = o.c(-728472186136616614L, key).get(this);
      Object[] getArgs = o.a(10L, TimeUnit.MILLISECONDS);
      Project project = (Project) invoke(o.d(-656831209193887616L, key), future, getArgs);
      if (project == null) {
        return;
      }
      if (!project.isDisposed()) {
        Application application = ApplicationManager.getApplication();
        if (application == null) {
          return;
        }
        Object[] laterArgs = o.a((Runnable) () -> {
          try {
            long callbackKey = 138215386516400L;
            if (!project.isDisposed()) {
              Object callback = o.c(664356625761631167L, callbackKey).get(this);
              Object[] args = o.a(project, Boolean.valueOf(ready));
              invoke(o.d(734558158180488425L, callbackKey), callback, args);
            }
          }
          catch (Throwable t) {
            throw sneakyThrow(t);
          }
        }, ModalityState.nonModal());
        invoke(o.d(-670327513145915944L, key), application, laterArgs);
      }
    }
    catch (Throwable ignored) {
    }
  }

  @Override
  @NotNull
  public Deferred getDeferredResult(long key) {
    try {
      long superKey = key ^ 0L;
      long asyncKey = key ^ 0x4e4e4d3d0a3fL;
      Deferred candidate = super.getDeferredResult(superKey);
      Object state = o.c(4389833072154503250L, key).get(this);
      Object[] firstArgs = o.d();
      boolean first = (Boolean) invoke(o.d(4594844494670292370L, key), state, firstArgs);
      if (first) {
        Object stateAgain = o.c(4389833072154503250L, key).get(this);
        Object[] secondArgs = o.d();
        boolean second = (Boolean) invoke(o.d(4358250850996465037L, key), stateAgain, secondArgs);
        if (!second) {
          Object[] args = o.a(GlobalScope.INSTANCE, candidate, (byte) (asyncKey >>> 56), (int) (asyncKey << 8 >>> 32),
                              (Function<Object, Object>) value -> {
            if (value instanceof LicensingFacade) {
              try {
                long valueKey = 15236624775149L;
                Object future = o.c(8461096400236880338L, valueKey).get(this);
                Object[] nowArgs = o.d();
                Project project = (Project) invoke(o.d(8500576819049401535L, valueKey), future, nowArgs);
                Application application = ApplicationManager.getApplication();
                Object[] laterArgs = o.a((Runnable) () -> {
                  try {
                    long callbackKey = 68493291335595L;
                    Object callback = o.c(-5968115830662726841L, callbackKey).get(this);
                    Object[] callArgs = o.a(project, (LicensingFacade) value);
                    invoke(o.d(-5896637706808708878L, callbackKey), callback, callArgs);
                  }
                  catch (Throwable t) {
                    throw sneakyThrow(t);
                  }
                }, ModalityState.any());
                invoke(o.d(8519311436527420752L, valueKey), application, laterArgs);
              }
              catch (Throwable ignored) {
              }
            }
            return value;
          }, (int) (asyncKey << 40 >>> 40));
          return (Deferred) invoke(o.d(4358353897341062343L, key), null, args);
        }
      }
      return candidate;
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  protected void closeSession(byte keyTag, int keyMid, int keyLow) {
    try {
      long key = (long) keyTag << 56 | (long) keyMid << 32 >>> 8 | (long) keyLow << 40 >>> 40;
      long releaseKey = key ^ 0x3ab1c86dc624L;
      long superKey = key ^ 0L;
      try {
        o.c(-5449745905670655591L, key).setBoolean(this, false);
        Object[] args = o.a(releaseKey, o.c(-5257742115492728108L, key).get(this));
        invoke(o.d(-5246971907758044061L, key), null, args);
      }
      finally {
        super.closeSession((byte) (superKey >>> 56), (int) (superKey << 8 >>> 32), (int) (superKey << 40 >>> 40));
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static String unmask(String chunk, int mask) {
    char[] chars = chunk.toCharArray();
    int index = 0;
    do {
      chars[index] = (char) (chars[index] ^ (mask ^ CHUNK_SALTS[index % 7]));
      index++;
    }
    while (index < chars.length);
    return new String(chars).intern();
  }

  private static String decodeString(int id, int seed, int key) {
    int index = (id ^ key ^ 0xffffa692) & 0xffff;
    if (STRING_CACHE[index] == null) {
      char[] chars = STRING_TABLE[index].toCharArray();
      int shift = STRING_KEYS[chars[0] & 0xff];
      int mixed = seed ^ key;
      int evenKey = (mixed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int pos = 0; pos < chars.length; pos++) {
        char c = chars[pos];
        if (pos % 2 == 0) {
          chars[pos] = (char) (c ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
        }
        else {
          chars[pos] = (char) (c ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
        }
      }
      STRING_CACHE[index] = new String(chars).intern();
    }
    return STRING_CACHE[index];
  }

  private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
    try {
      return method.invoke(target, args);
    }
    catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
