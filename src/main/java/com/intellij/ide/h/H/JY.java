package com.intellij.ide.h.H;

import com.intellij.ide.Prefs;
import com.intellij.ide.h.p;
import com.intellij.ide.inproduct.U;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.util.BuildNumber;
import com.intellij.ui.JBAccountInfoService;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.jetbrains.J.J.Y;
import com.jetbrains.codeWithMe.model.o;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JY {
    private static final Charset H;
    private static final byte[] h;
    @NotNull
    private final sm J;
    @NotNull
    private final Map<@NotNull String, @NotNull String> s;
    @NotNull
    private volatile U k;
    private static final String[] a;
    private static final String[] b;

    static {
        try {
            long key = 15503793167294L;
            String[] decoded = new String[25];
            int count = 0;
            String data = "";
            int dataLength = ""
                    .length();
            char chunkLength = '\u0007';
            int offset = -1;
            chunks:
            while (true) {
                int mask = 97;
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                int stage = -1;
                while (true) {
                    int currentStage = stage;
                    char[] chars = chunk.toCharArray();
                    int charCount = chars.length;
                    int position = 0;
                    int currentMask = mask;
                    boolean atCheck = charCount > 1;
                    while (true) {
                        if (atCheck) {
                            if (charCount <= position) {
                                String value = new String(chars).intern();
                                switch (currentStage) {
                                    case 0:
                                        decoded[count++] = value;
                                        if ((offset += chunkLength) < dataLength) {
                                            chunkLength = data.charAt(offset);
                                            break;
                                        }
                                        a = decoded;
                                        b = new String[25];
                                        H = StandardCharsets.UTF_8;
                                        h = a(-1038729750 + -(char) -25066, -1038729750 - 31706, (int) key)
                                                .getBytes((Charset) o.c(-7457592633084834860L, key).get(null));
                                        break chunks;
                                    default:
                                        decoded[count++] = value;
                                        if ((offset += chunkLength) < dataLength) {
                                            chunkLength = data.charAt(offset);
                                            continue chunks;
                                        }
                                        data = "";
                                        dataLength = ""
                                                .length();
                                        chunkLength = '\u0019';
                                        offset = -1;
                                        break;
                                }
                                mask = 72;
                                offset++;
                                chunk = data.substring(offset, offset + chunkLength);
                                stage = 0;
                                break;
                            }
                            atCheck = false;
                            continue;
                        }
                        int index = position;
                        while (true) {
                            int salt;
                            switch (position % 7) {
                                case 0:
                                    salt = 7;
                                    break;
                                case 1:
                                    salt = 50;
                                    break;
                                case 2:
                                    salt = 86;
                                    break;
                                case 3:
                                    salt = 91;
                                    break;
                                case 4:
                                    salt = 44;
                                    break;
                                case 5:
                                    salt = 35;
                                    break;
                                default:
                                    salt = 56;
                                    break;
                            }
                            chars[index] = (char) (chars[index] ^ (currentMask ^ salt));
                            position++;
                            if (currentMask != 0) {
                                atCheck = true;
                                break;
                            }
                            index = currentMask;
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    public JY(@NotNull sm session, long chainIndex) {
        try {
            long infoKey = chainIndex ^ 0x315cc587af11L;
            if (session == null) {
                J(0);
            }
            Object initialInfo = o.c(2719054015955548465L, chainIndex).get(null);
            o.c(2718292213984837822L, chainIndex).set(this, initialInfo);
            J = session;
            BuildNumber headlessBuild = ApplicationInfoImpl.getShadowInstance().getBuild();
            Object[] propertiesArgs = o.a(a(2095416090 - 24708, 2095416090 - 13660, (int) chainIndex),
                    headlessBuild.getProductCode(), a(2095416090 - 24707, -2095416090 - -29475, (int) chainIndex),
                    headlessBuild.asStringWithoutProductCodeAndSnapshot());
            Method propertiesMethod = o.d(2719285470342982364L, chainIndex);
            Map properties;
            try {
                properties = (Map) propertiesMethod.invoke(null, propertiesArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            s = properties;
            Object[] infoArgs = o.a(infoKey);
            Method infoMethod = o.d(2719189858384513866L, chainIndex);
            Object info;
            try {
                info = infoMethod.invoke(null, infoArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            o.c(2718292213984837822L, chainIndex).set(this, info);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    @NotNull
    private static U J(long chainIndex) {
        try {
            long readKey = chainIndex ^ 0x47eebdba318fL;
            long parseKey = chainIndex ^ 0xf5f47b2c466L;
            long wrapKey = chainIndex ^ 0x1d9fbe1fef40L;
            int wrapHigh = (int) (wrapKey >>> 56);
            int wrapMid = (int) (wrapKey << 8 >>> 32);
            int wrapLow = (int) (wrapKey << 40 >>> 40);
            long fallbackKey = chainIndex ^ 0x6b22c4ad9781L;
            int fallbackHigh = (int) (fallbackKey >>> 56);
            int fallbackMid = (int) (fallbackKey << 8 >>> 32);
            int fallbackLow = (int) (fallbackKey << 40 >>> 40);
            long sourceKey = chainIndex ^ 0x6c96422304d4L;
            long resolveKey = chainIndex ^ 0x773a92dbf24fL;
            Object[] readArgs = o.a(readKey);
            Method readMethod = o.d(-8453306814693395743L, chainIndex);
            String encryptedTokenData;
            try {
                encryptedTokenData = (String) readMethod.invoke(null, readArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object value = encryptedTokenData;
            resolved:
            {
                if (chainIndex >= 0L) {
                    if (value != null) {
                        Object[] parseArgs = o.a(parseKey, encryptedTokenData);
                        Method parseMethod = o.d(-8422099047727855938L, chainIndex);
                        U accountInfo;
                        try {
                            accountInfo = (U) parseMethod.invoke(null, parseArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        try {
                            value = accountInfo;
                            if (chainIndex <= 0L) {
                                break resolved;
                            }
                            if (value != null) {
                                return new J8((byte) wrapHigh, wrapMid, accountInfo, wrapLow);
                            }
                        } catch (IllegalArgumentException e) {
                            throw a(e);
                        }
                    }
                    try {
                        Object[] fallbackArgs = o.a((byte) fallbackHigh, fallbackMid, fallbackLow);
                        Method fallbackMethod = o.d(-8453341252862295745L, chainIndex);
                        try {
                            value = fallbackMethod.invoke(null, fallbackArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (IllegalArgumentException e) {
                        throw a(e);
                    }
                }
            }
            try {
                Object[] sourceArgs = o.a(sourceKey);
                Method sourceMethod = o.d(-8457667316788989640L, chainIndex);
                Object source;
                try {
                    source = sourceMethod.invoke(null, sourceArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] resolveArgs = o.a(value, source, resolveKey);
                Method resolveMethod = o.d(-8457711177564041317L, chainIndex);
                U result;
                try {
                    result = (U) resolveMethod.invoke(null, resolveArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (chainIndex >= 0L && result == null) {
                    Object[] failArgs = o.a(1);
                    Method failMethod = o.d(-8442117501970009184L, chainIndex);
                    try {
                        failMethod.invoke(null, failArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return result;
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    @NotNull
    public sm J_3(long chainIndex) {
        try {
            try {
                sm session = (sm) o.c(7380015103697544119L, chainIndex).get(this);
                if (chainIndex >= 0L && session == null) {
                    Object[] failArgs = o.a(2);
                    Method failMethod = o.d(7355998783867379554L, chainIndex);
                    try {
                        failMethod.invoke(null, failArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return session;
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    public boolean J_4(long chainIndex) {
        try {
            try {
                Object session = o.c(8142018018250692089L, chainIndex).get(this);
                Object[] idArgs = o.d();
                Method idMethod = o.d(8282911011343371849L, chainIndex);
                try {
                    return (String) idMethod.invoke(session, idArgs) != null;
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    @NotNull
    public U h(long chainIndex) {
        try {
            try {
                U userInfo = (U) o.c(5849172976904483883L, chainIndex).get(this);
                if (chainIndex > 0L && userInfo == null) {
                    Object[] failArgs = o.a(3);
                    Method failMethod = o.d(5860199099102259236L, chainIndex);
                    try {
                        failMethod.invoke(null, failArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return userInfo;
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    private void h(@NotNull U userInfo, long chainIndex) {
        try {
            long dataKey = chainIndex ^ 0x1c702cfffc2dL;
            long storeKey = chainIndex ^ 0x1a349be868cbL;
            int storeHigh = (int) (storeKey >>> 56);
            int storeMid = (int) (storeKey << 8 >>> 32);
            int storeLow = (int) (storeKey << 40 >>> 40);
            p[] guards = hC.h();
            U info;
            stored:
            {
                checked:
                {
                    try {
                        info = userInfo;
                        if (guards != null) {
                            break stored;
                        }
                        if (info != null) {
                            break checked;
                        }
                    } catch (IllegalArgumentException e) {
                        throw a(e);
                    }
                    try {
                        Object[] failArgs = o.a(4);
                        Method failMethod = o.d(4659991194145323484L, chainIndex);
                        try {
                            failMethod.invoke(null, failArgs);
                            break checked;
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (IllegalArgumentException e) {
                        throw a(e);
                    }
                }
                o.c(4671480278349489619L, chainIndex).set(this, userInfo);
                info = userInfo;
            }
            Object[] dataArgs = o.a(dataKey, info);
            Method dataMethod = o.d(4671176253322699143L, chainIndex);
            JBAccountInfoService.JBAData jbaData;
            try {
                jbaData = (JBAccountInfoService.JBAData) dataMethod.invoke(null, dataArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] saveArgs = o.a(jbaData, (byte) storeHigh, storeMid, storeLow);
            Method saveMethod = o.d(4671103579319841094L, chainIndex);
            try {
                saveMethod.invoke(null, saveArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    @NotNull
    public CompletableFuture J(byte chainIndex, int intTag, int summaryIndex) {
        try {
            long capturedSummaryIndex = (long) chainIndex << 56 | (long) intTag << 32 >>> 8 | (long) summaryIndex << 40 >>> 40;
            try {
                Object[] supplyArgs = o.a((Supplier<List>) () -> {
                    try {
                        long taskKey = 27121427389485L;
                        long serviceKey = taskKey ^ 0x34279baee0ccL;
                        int serviceHigh = (int) (serviceKey >>> 56);
                        int serviceMid = (int) (serviceKey << 8 >>> 32);
                        int serviceLow = (int) (serviceKey << 40 >>> 40);
                        long tagsKey = taskKey ^ 0x133b8de2700L;
                        try {
                            Object[] serviceArgs = o.a((byte) serviceHigh, serviceMid, serviceLow);
                            Method serviceMethod = o.d(-6982598850580511352L, taskKey);
                            Object service;
                            try {
                                service = serviceMethod.invoke(null, serviceArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object[] tagsArgs = o.a(tagsKey);
                            Method tagsMethod = o.d(-6958737376397407134L, taskKey);
                            try {
                                return (List) tagsMethod.invoke(service, tagsArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        } catch (Throwable error) {
                            Object[] emptyArgs = o.d();
                            Method emptyMethod = o.d(-7085087961392542523L, taskKey);
                            try {
                                return (List) emptyMethod.invoke(null, emptyArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                    } catch (Throwable ex) {
                        throw rethrow$(ex);
                    }
                }, AppExecutorUtil.getAppExecutorService());
                Method supplyMethod = o.d(6929548699117466599L, capturedSummaryIndex);
                CompletableFuture future;
                try {
                    future = (CompletableFuture) supplyMethod.invoke(null, supplyArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (summaryIndex >= 0 && future == null) {
                    Object[] failArgs = o.a(5);
                    Method failMethod = o.d(7114235601078574029L, capturedSummaryIndex);
                    try {
                        failMethod.invoke(null, failArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return future;
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    @NotNull
    public h_ J_5(long chainIndex) {
        try {
            long idKey = chainIndex ^ 0x4bfd660627c9L;
            int idHigh = (int) (idKey >>> 56);
            int idMid = (int) (idKey << 8 >>> 32);
            int idLow = (int) (idKey << 40 >>> 40);
            long awaitKey = chainIndex ^ 0x79a79ab7eeb4L;
            Object model = o.c(-5107224227645727720L, chainIndex).get(this);
            Object[] idArgs = o.a((byte) idHigh, idMid, idLow);
            Method idMethod = o.d(-5085983008848981192L, chainIndex);
            String currentId;
            try {
                currentId = (String) idMethod.invoke(model, idArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object pending;
            resolved:
            {
                requested:
                {
                    h_ result;
                    try {
                        pending = currentId;
                        if (chainIndex < 0L) {
                            break resolved;
                        }
                        if (pending != null) {
                            break requested;
                        }
                        Object[] emptyArgs = o.a(null);
                        Method emptyMethod = o.d(-4904262162257408793L, chainIndex);
                        try {
                            result = (h_) emptyMethod.invoke(null, emptyArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (result != null) {
                            return result;
                        }
                    } catch (IllegalArgumentException e) {
                        throw a(e);
                    }
                    try {
                        Object[] failArgs = o.a(6);
                        Method failMethod = o.d(-5088912260364959721L, chainIndex);
                        try {
                            failMethod.invoke(null, failArgs);
                            return result;
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (IllegalArgumentException e) {
                        throw a(e);
                    }
                }
                Object[] supplyArgs = o.a((Supplier<h_>) () -> {
                    try {
                        long taskKey = 82299239464857L;
                        long sourceKey = taskKey ^ 0x5107f7ded3cdL;
                        int sourceHigh = (int) (sourceKey >>> 56);
                        int sourceMid = (int) (sourceKey << 8 >>> 32);
                        int sourceLow = (int) (sourceKey << 40 >>> 40);
                        long loadKey = taskKey ^ 0x42a2182a2194L;
                        try {
                            Object loader = o.c(-227331742485022460L, taskKey).get(this);
                            Object[] sourceArgs = o.a((byte) sourceHigh, sourceMid, sourceLow);
                            Method sourceMethod = o.d(-227383538818148753L, taskKey);
                            Object source;
                            try {
                                source = sourceMethod.invoke(null, sourceArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object[] loadArgs = o.a(source, loadKey, currentId);
                            Method loadMethod = o.d(-225776259533813332L, taskKey);
                            try {
                                return (h_) loadMethod.invoke(loader, loadArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        } catch (Throwable error) {
                            Object[] fallbackArgs = o.a(null);
                            Method fallbackMethod = o.d(-128759976928261855L, taskKey);
                            try {
                                return (h_) fallbackMethod.invoke(null, fallbackArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                    } catch (Throwable ex) {
                        throw rethrow$(ex);
                    }
                }, AppExecutorUtil.getAppExecutorService());
                Method supplyMethod = o.d(-4904163777231820739L, chainIndex);
                try {
                    pending = supplyMethod.invoke(null, supplyArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            CompletableFuture future = (CompletableFuture) pending;
            try {
                Object[] awaitArgs = o.a(future, (Supplier<String>) () -> null, awaitKey);
                Method awaitMethod = o.d(-5107334715585503284L, chainIndex);
                h_ result;
                try {
                    result = (h_) awaitMethod.invoke(null, awaitArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (chainIndex > 0L && result == null) {
                    Object[] failArgs = o.a(7);
                    Method failMethod = o.d(-5088912260364959721L, chainIndex);
                    try {
                        failMethod.invoke(null, failArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return result;
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    @NotNull
    public h_ J(long chainIndex, @Nullable String accountInfo, @NotNull m accountMessage, Map accountInfos) {
        try {
            long resultKey = chainIndex ^ 0x2a3de3391e1fL;
            try {
                if (accountMessage == null) {
                    Object[] failArgs = o.a(8);
                    Method failMethod = o.d(5317588806791065788L, chainIndex);
                    try {
                        failMethod.invoke(null, failArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
            Object[] taskArgs = o.a((Supplier<JN>) () -> {
                try {
                    long taskKey = 58167761489968L;
                    long modelKey = taskKey ^ 0x186a1467acd1L;
                    int modelHigh = (int) (modelKey >>> 56);
                    int modelMid = (int) (modelKey << 8 >>> 32);
                    int modelLow = (int) (modelKey << 40 >>> 40);
                    long contextKey = taskKey ^ 0x2f3903f2fc64L;
                    int contextHigh = (int) (contextKey >>> 56);
                    int contextMid = (int) (contextKey << 8 >>> 32);
                    int contextLow = (int) (contextKey << 40 >>> 40);
                    long firstKey = taskKey ^ 0x13cfdbede4d9L;
                    long secondKey = taskKey ^ 0x86d632773cdL;
                    int secondHigh = (int) (secondKey >>> 56);
                    int secondMid = (int) (secondKey << 8 >>> 32);
                    int secondLow = (int) (secondKey << 40 >>> 40);
                    long thirdKey = taskKey ^ 0x44ebe92b2068L;
                    int thirdHigh = (int) (thirdKey >>> 56);
                    int thirdMid = (int) (thirdKey << 8 >>> 32);
                    int thirdLow = (int) (thirdKey << 40 >>> 40);
                    long fourthKey = taskKey ^ 0x320592bb933eL;
                    long propertiesKey = taskKey ^ 0x55a2557e5fa5L;
                    long requestKey = taskKey ^ 0x37855345162L;
                    long startKey = taskKey ^ 0x1e01797507cL;
                    long errorKey = taskKey ^ 0x4a382409494cL;
                    long failedKey = taskKey ^ 0x734e8fbe3984L;
                    try {
                        Object[] modelArgs = o.a((byte) modelHigh, modelMid, modelLow);
                        Method modelMethod = o.d(-3240903866705753707L, taskKey);
                        Y model;
                        try {
                            model = (Y) modelMethod.invoke(null, modelArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object service = o.c(-3210744639817623891L, taskKey).get(this);
                        Object[] contextArgs = o.a((byte) contextHigh, contextMid, contextLow);
                        Method contextMethod = o.d(-3210690644266370618L, taskKey);
                        Object context;
                        try {
                            context = contextMethod.invoke(null, contextArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] firstArgs = o.a(firstKey);
                        Method firstMethod = o.d(-3210635672815533191L, taskKey);
                        Object first;
                        try {
                            first = firstMethod.invoke(model, firstArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] secondArgs = o.a((byte) secondHigh, secondMid, secondLow);
                        Method secondMethod = o.d(-3240887392934812710L, taskKey);
                        Object second;
                        try {
                            second = secondMethod.invoke(model, secondArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] thirdArgs = o.a((byte) thirdHigh, thirdMid, thirdLow);
                        Method thirdMethod = o.d(-3210528783016568822L, taskKey);
                        Object third;
                        try {
                            third = thirdMethod.invoke(model, thirdArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] fourthArgs = o.a(fourthKey);
                        Method fourthMethod = o.d(-3210473024059767254L, taskKey);
                        Object fourth;
                        try {
                            fourth = fourthMethod.invoke(model, fourthArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Consumer preprocess = (Consumer<Jw>) this::J;
                        Object[] propertiesArgs = o.a(propertiesKey, accountInfos);
                        Method propertiesMethod = o.d(-3210394094237973907L, taskKey);
                        Object props;
                        try {
                            props = propertiesMethod.invoke(this, propertiesArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] requestArgs = o.a(context, requestKey, first, second, third, true, fourth, accountInfo,
                                preprocess, accountMessage, props);
                        Method requestMethod = o.d(-3210321227270364291L, taskKey);
                        JN response;
                        try {
                            response = (JN) requestMethod.invoke(service, requestArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] startArgs = o.a(startKey);
                        Method startMethod = o.d(-3210181282454638830L, taskKey);
                        try {
                            startMethod.invoke(response, startArgs);
                            return response;
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (Throwable error) {
                        Object[] errorArgs = o.a(errorKey, error);
                        Method errorMethod = o.d(-3210826917906304480L, taskKey);
                        Jn status;
                        try {
                            status = (Jn) errorMethod.invoke(null, errorArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        return new JN<>(failedKey, status, null);
                    }
                } catch (Throwable ex) {
                    throw rethrow$(ex);
                }
            }, AppExecutorUtil.getAppExecutorService());
            Method taskMethod = o.d(5430138960545093782L, chainIndex);
            CompletableFuture future;
            try {
                future = (CompletableFuture) taskMethod.invoke(null, taskArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            try {
                Object[] awaitArgs = o.a(future, (Supplier<Jn>) Jn::J_5, resultKey);
                Method awaitMethod = o.d(5310950918035844967L, chainIndex);
                Object awaited;
                try {
                    awaited = awaitMethod.invoke(null, awaitArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] mapArgs = o.a(awaited, (Function<Jn, Jn>) loaded -> {
                    try {
                        long mapKey = 124701706585349L;
                        long infoKey = mapKey ^ 0x2afda03820e0L;
                        Object[] infoArgs = o.a((byte) (int) (infoKey >>> 56),
                                (int) (infoKey << 8 >>> 32), (int) (infoKey << 40 >>> 40),
                                (Function<Jw, U>) request -> {
                            try {
                                long extractKey = 71028841149793L;
                                long accessorKey = extractKey ^ 0x17b1cd85aa3L;
                                int accessorHigh = (int) (accessorKey >>> 56);
                                int accessorMid = (int) (accessorKey << 8 >>> 32);
                                int accessorLow = (int) (accessorKey << 40 >>> 40);
                                p[] guards = hC.h();
                                Jw current;
                                try {
                                    current = request;
                                    if (guards == null && current == null) {
                                        return null;
                                    }
                                } catch (IllegalArgumentException e) {
                                    throw a(e);
                                }
                                Object[] accessorArgs = o.a((byte) accessorHigh, accessorMid, accessorLow);
                                Method accessorMethod = o.d(8514557389068829319L, extractKey);
                                try {
                                    return (U) accessorMethod.invoke(current, accessorArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            } catch (Throwable ex) {
                                throw rethrow$(ex);
                            }
                        });
                        Method infoMethod = o.d(-8771284775166315076L, mapKey);
                        try {
                            return (Jn) infoMethod.invoke(loaded, infoArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (Throwable ex) {
                        throw rethrow$(ex);
                    }
                });
                Method mapMethod = o.d(5425742677046546824L, chainIndex);
                h_ result;
                try {
                    result = (h_) mapMethod.invoke(null, mapArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (chainIndex >= 0L && result == null) {
                    Object[] failArgs = o.a(9);
                    Method failMethod = o.d(5317588806791065788L, chainIndex);
                    try {
                        failMethod.invoke(null, failArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return result;
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    @NotNull
    public h_ h(@Nullable String accountInfo, @NotNull m accountMessage, Map accountInfos, long chainIndex) {
        try {
            long resultKey = chainIndex ^ 0x2be18c9cc575L;
            try {
                if (accountMessage == null) {
                    Object[] failArgs = o.a(10);
                    Method failMethod = o.d(-3856508579538177267L, chainIndex);
                    try {
                        failMethod.invoke(null, failArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
            Object[] taskArgs = o.a((Supplier<JN>) () -> {
                try {
                    long taskKey = 6326482763344L;
                    long modelKey = taskKey ^ 0x294dd76482b1L;
                    int modelHigh = (int) (modelKey >>> 56);
                    int modelMid = (int) (modelKey << 8 >>> 32);
                    int modelLow = (int) (modelKey << 40 >>> 40);
                    long contextKey = taskKey ^ 0x1e1ec0f1d204L;
                    int contextHigh = (int) (contextKey >>> 56);
                    int contextMid = (int) (contextKey << 8 >>> 32);
                    int contextLow = (int) (contextKey << 40 >>> 40);
                    long firstKey = taskKey ^ 0x22e818eecab9L;
                    long secondKey = taskKey ^ 0x394aa0245dadL;
                    int secondHigh = (int) (secondKey >>> 56);
                    int secondMid = (int) (secondKey << 8 >>> 32);
                    int secondLow = (int) (secondKey << 40 >>> 40);
                    long thirdKey = taskKey ^ 0x75cc2a280e08L;
                    int thirdHigh = (int) (thirdKey >>> 56);
                    int thirdMid = (int) (thirdKey << 8 >>> 32);
                    int thirdLow = (int) (thirdKey << 40 >>> 40);
                    long fourthKey = taskKey ^ 0x32251b8bd5eL;
                    long propertiesKey = taskKey ^ 0x6485967d71c5L;
                    long requestKey = taskKey ^ 0x325f96377f02L;
                    long convertKey = taskKey ^ 0x70001a7c05abL;
                    long errorKey = taskKey ^ 0x7b1fe70a672cL;
                    long failedKey = taskKey ^ 0x42694cbd17e4L;
                    try {
                        Object[] modelArgs = o.a((byte) modelHigh, modelMid, modelLow);
                        Method modelMethod = o.d(-187517046151223307L, taskKey);
                        Y model;
                        try {
                            model = (Y) modelMethod.invoke(null, modelArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object service = o.c(-211363633611048755L, taskKey).get(this);
                        Object[] contextArgs = o.a((byte) contextHigh, contextMid, contextLow);
                        Method contextMethod = o.d(-211276684822440026L, taskKey);
                        Object context;
                        try {
                            context = contextMethod.invoke(null, contextArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] firstArgs = o.a(firstKey);
                        Method firstMethod = o.d(-211186522624283367L, taskKey);
                        Object first;
                        try {
                            first = firstMethod.invoke(model, firstArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] secondArgs = o.a((byte) secondHigh, secondMid, secondLow);
                        Method secondMethod = o.d(-187392852520137286L, taskKey);
                        Object second;
                        try {
                            second = secondMethod.invoke(model, secondArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] thirdArgs = o.a((byte) thirdHigh, thirdMid, thirdLow);
                        Method thirdMethod = o.d(-211149993012988310L, taskKey);
                        Object third;
                        try {
                            third = thirdMethod.invoke(model, thirdArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] fourthArgs = o.a(fourthKey);
                        Method fourthMethod = o.d(-211059036799195062L, taskKey);
                        Object fourth;
                        try {
                            fourth = fourthMethod.invoke(model, fourthArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Consumer preprocess = (Consumer<Jw>) this::J;
                        Object[] propertiesArgs = o.a(propertiesKey, accountInfos);
                        Method propertiesMethod = o.d(-211015302087169011L, taskKey);
                        Object props;
                        try {
                            props = propertiesMethod.invoke(this, propertiesArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] requestArgs = o.a(context, requestKey, first, second, third, false, fourth, accountInfo,
                                preprocess, accountMessage, props);
                        Method requestMethod = o.d(-210942415725114083L, taskKey);
                        Object pendingResponse;
                        try {
                            pendingResponse = requestMethod.invoke(service, requestArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] convertArgs = o.a((Function<Jw, U>) request -> {
                            try {
                                long extractKey = 38224164770985L;
                                long accessorKey = extractKey ^ 0x63216dc37b6bL;
                                int accessorHigh = (int) (accessorKey >>> 56);
                                int accessorMid = (int) (accessorKey << 8 >>> 32);
                                int accessorLow = (int) (accessorKey << 40 >>> 40);
                                p[] guards = hC.h();
                                Jw current;
                                try {
                                    current = request;
                                    if (guards == null && current == null) {
                                        return null;
                                    }
                                } catch (IllegalArgumentException e) {
                                    throw a(e);
                                }
                                Object[] accessorArgs = o.a((byte) accessorHigh, accessorMid, accessorLow);
                                Method accessorMethod = o.d(6332530082790974287L, extractKey);
                                try {
                                    return (U) accessorMethod.invoke(current, accessorArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            } catch (Throwable ex) {
                                throw rethrow$(ex);
                            }
                        }, convertKey);
                        Method convertMethod = o.d(-210833661975170769L, taskKey);
                        try {
                            return (JN) convertMethod.invoke(pendingResponse, convertArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (Throwable error) {
                        Object[] errorArgs = o.a(errorKey, error);
                        Method errorMethod = o.d(-211413229112550336L, taskKey);
                        Jn status;
                        try {
                            status = (Jn) errorMethod.invoke(null, errorArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        return new JN<>(failedKey, status, null);
                    }
                } catch (Throwable ex) {
                    throw rethrow$(ex);
                }
            }, AppExecutorUtil.getAppExecutorService());
            Method taskMethod = o.d(-3969208780189459673L, chainIndex);
            CompletableFuture future;
            try {
                future = (CompletableFuture) taskMethod.invoke(null, taskArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            try {
                Object[] awaitArgs = o.a(future, resultKey, (Supplier<JN>) () -> {
                    try {
                        long fallbackTaskKey = 58984556079884L;
                        long cancelledKey = fallbackTaskKey ^ 0x720cdaffc2b8L;
                        Object[] statusArgs = o.d();
                        Method statusMethod = o.d(2897136579642422969L, fallbackTaskKey);
                        Jn status;
                        try {
                            status = (Jn) statusMethod.invoke(null, statusArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        return new JN<>(cancelledKey, status, null);
                    } catch (Throwable ex) {
                        throw rethrow$(ex);
                    }
                });
                Method awaitMethod = o.d(-3967913502670768332L, chainIndex);
                h_ result;
                try {
                    result = (h_) awaitMethod.invoke(null, awaitArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (chainIndex > 0L && result == null) {
                    Object[] failArgs = o.a(11);
                    Method failMethod = o.d(-3856508579538177267L, chainIndex);
                    try {
                        failMethod.invoke(null, failArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return result;
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    private void J(Jw accountRequest) {
        try {
            long requestKey = 132934500272740L;
            long infoKey = requestKey ^ 0x390595aae5a6L;
            int infoHigh = (int) (infoKey >>> 56);
            int infoMid = (int) (infoKey << 8 >>> 32);
            int infoLow = (int) (infoKey << 40 >>> 40);
            long syncKey = requestKey ^ 0xb547a815b04L;
            int syncHigh = (int) (syncKey >>> 56);
            int syncMid = (int) (syncKey << 8 >>> 32);
            int syncLow = (int) (syncKey << 40 >>> 40);
            try {
                if (accountRequest != null) {
                    Object[] infoArgs = o.a((byte) infoHigh, infoMid, infoLow);
                    Method infoMethod = o.d(-3950518152217838206L, requestKey);
                    Object accountInfo;
                    try {
                        accountInfo = infoMethod.invoke(accountRequest, infoArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] syncArgs = o.a((byte) syncHigh, accountInfo, syncMid, syncLow);
                    Method syncMethod = o.d(-3950585455822198599L, requestKey);
                    try {
                        syncMethod.invoke(this, syncArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    public void J(byte localChainIndex, U remoteAccountInfo, int localSummaryIndex, int remoteSummaryIndex) {
        try {
            long capturedNodeIndex = (long) localChainIndex << 56 | (long) localSummaryIndex << 32 >>> 8
                    | (long) remoteSummaryIndex << 40 >>> 40;
            long storeKey = capturedNodeIndex ^ 0x2b92ebcbd2f4L;
            long secondKey = capturedNodeIndex ^ 0x34b6f6051f15L;
            long thirdKey = capturedNodeIndex ^ 0x706041660cf6L;
            int thirdHigh = (int) (thirdKey >>> 56);
            int thirdMid = (int) (thirdKey << 8 >>> 32);
            int thirdLow = (int) (thirdKey << 40 >>> 40);
            long applyKey = capturedNodeIndex ^ 0x4aa34ac9279eL;
            long flagKey = capturedNodeIndex ^ 0x65669656cd41L;
            int flagHigh = (int) (flagKey >>> 56);
            int flagMid = (int) (flagKey << 8 >>> 32);
            int flagLow = (int) (flagKey << 40 >>> 40);
            long guardKey = capturedNodeIndex ^ 0x3d523e962150L;
            long notifyKey = capturedNodeIndex ^ 0x75db95c3af0dL;
            p[] guards = hC.h();
            U current;
            stored:
            {
                try {
                    current = remoteAccountInfo;
                    if (guards != null) {
                        break stored;
                    }
                    if (current == null) {
                        return;
                    }
                } catch (IllegalArgumentException e) {
                    throw a(e);
                }
                try {
                    Object[] storeArgs = o.a(remoteAccountInfo, storeKey);
                    Method storeMethod = o.d(-7916129551060471153L, capturedNodeIndex);
                    try {
                        storeMethod.invoke(this, storeArgs);
                        current = remoteAccountInfo;
                        break stored;
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (IllegalArgumentException e) {
                    throw a(e);
                }
            }
            Object[] firstArgs = o.d();
            Method firstMethod = o.d(-8057845099043033961L, capturedNodeIndex);
            Object first;
            try {
                first = firstMethod.invoke(current, firstArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] secondArgs = o.a(secondKey);
            Method secondMethod = o.d(-8053338849563257856L, capturedNodeIndex);
            Object second;
            try {
                second = secondMethod.invoke(remoteAccountInfo, secondArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] thirdArgs = o.a((byte) thirdHigh, thirdMid, thirdLow);
            Method thirdMethod = o.d(-7902182392503044089L, capturedNodeIndex);
            Object third;
            try {
                third = thirdMethod.invoke(remoteAccountInfo, thirdArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] applyArgs = o.a(first, applyKey, second, third);
            Method applyMethod = o.d(-7916182704327745226L, capturedNodeIndex);
            try {
                applyMethod.invoke(null, applyArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] flagArgs = o.a((byte) flagHigh, flagMid, flagLow);
            Method flagMethod = o.d(-7801475233457211927L, capturedNodeIndex);
            boolean useStrongGuard;
            try {
                useStrongGuard = (Boolean) flagMethod.invoke(null, flagArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (useStrongGuard) {
                Object[] guardArgs = o.a(guardKey);
                Method guardMethod = o.d(-8067634602037586161L, capturedNodeIndex);
                p platformGuard;
                try {
                    platformGuard = (p) guardMethod.invoke(null, guardArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                p target;
                Object[] notifyArgs;
                prepared:
                {
                    try {
                        target = platformGuard;
                        notifyArgs = guards;
                        if (remoteSummaryIndex <= 0) {
                            break prepared;
                        }
                        if (notifyArgs == null && target == null) {
                            return;
                        }
                    } catch (IllegalArgumentException e) {
                        throw a(e);
                    }
                    notifyArgs = o.a(notifyKey);
                }
                Method notifyMethod = o.d(-8034267338714891577L, capturedNodeIndex);
                try {
                    notifyMethod.invoke(target, notifyArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    public void J_6(long session) {
        try {
            long idKey = session ^ 0x7e5472c7351eL;
            int idHigh = (int) (idKey >>> 56);
            int idMid = (int) (idKey << 8 >>> 32);
            int idLow = (int) (idKey << 40 >>> 40);
            long clearKey = session ^ 0x25a6d86aeb1cL;
            long firstPrefKey = session ^ 0x6133dbc81c3cL;
            int firstPrefHigh = (int) (firstPrefKey >>> 56);
            int firstPrefMid = (int) (firstPrefKey << 8 >>> 32);
            int firstPrefLow = (int) (firstPrefKey << 40 >>> 40);
            long secondPrefKey = session ^ 0x75475666a943L;
            int secondPrefHigh = (int) (secondPrefKey >>> 56);
            int secondPrefMid = (int) (secondPrefKey << 8 >>> 32);
            int secondPrefLow = (int) (secondPrefKey << 40 >>> 40);
            long thirdPrefKey = session ^ 0x39e676efcfc2L;
            int thirdPrefHigh = (int) (thirdPrefKey >>> 56);
            int thirdPrefMid = (int) (thirdPrefKey << 8 >>> 32);
            int thirdPrefLow = (int) (thirdPrefKey << 40 >>> 40);
            long releaseKey = session ^ 0x63442582924aL;
            Object model = o.c(-6068517798854177073L, session).get(this);
            Object[] idArgs = o.a((byte) idHigh, idMid, idLow);
            Method idMethod = o.d(-6071484725268889105L, session);
            String key;
            try {
                key = (String) idMethod.invoke(model, idArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] clearArgs = o.a(o.c(-6067159778376894656L, session).get(null), clearKey);
            Method clearMethod = o.d(-6067390857610245273L, session);
            try {
                clearMethod.invoke(this, clearArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] firstPrefArgs = o.a((byte) firstPrefHigh, firstPrefMid, firstPrefLow);
            Method firstPrefMethod = o.d(-6066804356068288045L, session);
            String firstPref;
            try {
                firstPref = (String) firstPrefMethod.invoke(null, firstPrefArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Prefs.remove(firstPref);
            Object[] secondPrefArgs = o.a((byte) secondPrefHigh, secondPrefMid, secondPrefLow);
            Method secondPrefMethod = o.d(-6066881568686193162L, session);
            String secondPref;
            try {
                secondPref = (String) secondPrefMethod.invoke(null, secondPrefArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Prefs.remove(secondPref);
            Object[] thirdPrefArgs = o.a((byte) thirdPrefHigh, thirdPrefMid, thirdPrefLow);
            Method thirdPrefMethod = o.d(-6066698023940550542L, session);
            String thirdPref;
            try {
                thirdPref = (String) thirdPrefMethod.invoke(null, thirdPrefArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Prefs.remove(thirdPref);
            Object holder = o.c(-6068198477477302763L, session).get(this);
            Object[] releaseArgs = o.a(key, releaseKey);
            Method releaseMethod = o.d(-6066739616276018475L, session);
            try {
                releaseMethod.invoke(holder, releaseArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    @Nullable
    private static String Y(byte readChar, int encryptedString, int thisContext) {
        try {
            long encryptedStrings = (long) readChar << 56 | (long) encryptedString << 32 >>> 8 | (long) thisContext << 40 >>> 40;
            long nameKey = encryptedStrings ^ 0x34525b231fa2L;
            int nameHigh = (int) (nameKey >>> 56);
            int nameMid = (int) (nameKey << 8 >>> 32);
            int nameLow = (int) (nameKey << 40 >>> 40);
            long decodeKey = encryptedStrings ^ 0x5f85c7450f1cL;
            int decodeHigh = (int) (decodeKey >>> 56);
            int decodeMid = (int) (decodeKey << 8 >>> 32);
            int decodeLow = (int) (decodeKey << 40 >>> 40);
            Object[] nameArgs = o.a((byte) nameHigh, nameMid, nameLow);
            Method nameMethod = o.d(2102998843827024663L, encryptedStrings);
            String name;
            try {
                name = (String) nameMethod.invoke(null, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] decodeArgs = o.a(Prefs.get(name, null), (byte) decodeHigh, decodeMid, decodeLow);
            Method decodeMethod = o.d(2098718251192398386L, encryptedStrings);
            try {
                return (String) decodeMethod.invoke(null, decodeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    @Nullable
    private static String h_3(long readValues) {
        try {
            long nameKey = readValues ^ 0x279250033988L;
            int nameHigh = (int) (nameKey >>> 56);
            int nameMid = (int) (nameKey << 8 >>> 32);
            int nameLow = (int) (nameKey << 40 >>> 40);
            long decodeKey = readValues ^ 0x583141cb9c49L;
            int decodeHigh = (int) (decodeKey >>> 56);
            int decodeMid = (int) (decodeKey << 8 >>> 32);
            int decodeLow = (int) (decodeKey << 40 >>> 40);
            Object[] nameArgs = o.a((byte) nameHigh, nameMid, nameLow);
            Method nameMethod = o.d(-8180182663218660249L, readValues);
            String name;
            try {
                name = (String) nameMethod.invoke(null, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] decodeArgs = o.a(Prefs.get(name, null), (byte) decodeHigh, decodeMid, decodeLow);
            Method decodeMethod = o.d(-8181595121423408793L, readValues);
            try {
                return (String) decodeMethod.invoke(null, decodeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    @Nullable
    private static String k(long keyName) {
        try {
            long nameKey = keyName ^ 0x543f02bddf2dL;
            int nameHigh = (int) (nameKey >>> 56);
            int nameMid = (int) (nameKey << 8 >>> 32);
            int nameLow = (int) (nameKey << 40 >>> 40);
            long decodeKey = keyName ^ 0x7349be52a912L;
            int decodeHigh = (int) (decodeKey >>> 56);
            int decodeMid = (int) (decodeKey << 8 >>> 32);
            int decodeLow = (int) (decodeKey << 40 >>> 40);
            Object[] nameArgs = o.a((byte) nameHigh, nameMid, nameLow);
            Method nameMethod = o.d(-4962492267162533731L, keyName);
            String name;
            try {
                name = (String) nameMethod.invoke(null, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] decodeArgs = o.a(Prefs.get(name, null), (byte) decodeHigh, decodeMid, decodeLow);
            Method decodeMethod = o.d(-4959015225154857924L, keyName);
            try {
                return (String) decodeMethod.invoke(null, decodeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    private static void J(String remoteProps, long localProps, String secondValue, String thirdValue) {
        try {
            long firstNameKey = localProps ^ 0x25a4a2a0024aL;
            int firstNameHigh = (int) (firstNameKey >>> 56);
            int firstNameMid = (int) (firstNameKey << 8 >>> 32);
            int firstNameLow = (int) (firstNameKey << 40 >>> 40);
            long encodeKey = localProps ^ 0x33008652a6d5L;
            long secondNameKey = localProps ^ 0x31d02f0eb735L;
            int secondNameHigh = (int) (secondNameKey >>> 56);
            int secondNameMid = (int) (secondNameKey << 8 >>> 32);
            int secondNameLow = (int) (secondNameKey << 40 >>> 40);
            long thirdNameKey = localProps ^ 0x7d710f87d1b4L;
            int thirdNameHigh = (int) (thirdNameKey >>> 56);
            int thirdNameMid = (int) (thirdNameKey << 8 >>> 32);
            int thirdNameLow = (int) (thirdNameKey << 40 >>> 40);
            p[] guards = hC.h();
            Object[] firstNameArgs = o.a((byte) firstNameHigh, firstNameMid, firstNameLow);
            Method firstNameMethod = o.d(-5352487459568891995L, localProps);
            String firstName;
            try {
                firstName = (String) firstNameMethod.invoke(null, firstNameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] firstValueArgs = o.a(encodeKey, remoteProps);
            Method firstValueMethod = o.d(-5352670359420374121L, localProps);
            String encodedFirst;
            try {
                encodedFirst = (String) firstValueMethod.invoke(null, firstValueArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Prefs.put(firstName, encodedFirst);
            String pending;
            p[] currentGuards;
            guardChecked:
            {
                guarded:
                {
                    secondDone:
                    {
                        try {
                            pending = secondValue;
                            currentGuards = guards;
                            if (localProps <= 0L) {
                                break guardChecked;
                            }
                            if (currentGuards != null) {
                                break guarded;
                            }
                            if (pending == null) {
                                break secondDone;
                            }
                        } catch (IllegalArgumentException e) {
                            throw a(e);
                        }
                        try {
                            Object[] secondNameArgs = o.a((byte) secondNameHigh, secondNameMid, secondNameLow);
                            Method secondNameMethod = o.d(-5352422826857964672L, localProps);
                            String secondName;
                            try {
                                secondName = (String) secondNameMethod.invoke(null, secondNameArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Object[] secondValueArgs = o.a(encodeKey, secondValue);
                            Method secondValueMethod = o.d(-5352670359420374121L, localProps);
                            String encodedSecond;
                            try {
                                encodedSecond = (String) secondValueMethod.invoke(null, secondValueArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Prefs.put(secondName, encodedSecond);
                        } catch (IllegalArgumentException e) {
                            throw a(e);
                        }
                    }
                    pending = thirdValue;
                }
                currentGuards = guards;
            }
            removed:
            {
                missing:
                {
                    if (currentGuards != null) {
                        break removed;
                    }
                    if (pending == null) {
                        break missing;
                    }
                    try {
                        Object[] thirdNameArgs = o.a((byte) thirdNameHigh, thirdNameMid, thirdNameLow);
                        Method thirdNameMethod = o.d(-5352379872274706940L, localProps);
                        String thirdName;
                        try {
                            thirdName = (String) thirdNameMethod.invoke(null, thirdNameArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] thirdValueArgs = o.a(encodeKey, thirdValue);
                        Method thirdValueMethod = o.d(-5352670359420374121L, localProps);
                        String encodedThird;
                        try {
                            encodedThird = (String) thirdValueMethod.invoke(null, thirdValueArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Prefs.put(thirdName, encodedThird);
                        if (guards == null) {
                            return;
                        }
                    } catch (IllegalArgumentException e) {
                        throw a(e);
                    }
                }
                try {
                    Object[] thirdNameArgs = o.a((byte) thirdNameHigh, thirdNameMid, thirdNameLow);
                    Method thirdNameMethod = o.d(-5352379872274706940L, localProps);
                    try {
                        pending = (String) thirdNameMethod.invoke(null, thirdNameArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (IllegalArgumentException e) {
                    throw a(e);
                }
            }
            Prefs.remove(pending);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    private static String s(byte encodedBytes, int startType, int idType) {
        return a(-1421716290 - -23579, -1421716290 - -27850,
                (int) ((long) encodedBytes << 56 | (long) startType << 32 >>> 8 | (long) idType << 40 >>> 40));
    }

    private static String O(byte encodedBytes, int startType, int idType) {
        return a(652990740 + 11411, -652990740 - 15406,
                (int) ((long) encodedBytes << 56 | (long) startType << 32 >>> 8 | (long) idType << 40 >>> 40));
    }

    private static String J_7(byte encodedBytes, int startType, int idType) {
        return a(107346330 - (char) -27015, 107346330 - (char) -20300,
                (int) ((long) encodedBytes << 56 | (long) startType << 32 >>> 8 | (long) idType << 40 >>> 40));
    }

    private static String h(long inputValue, String plainText) {
        try {
            long maskKey = inputValue ^ 0x6ba0449e0a9L;
            p[] guards = hC.h();
            try {
                String unencodedValue = plainText;
                if (guards != null) {
                    return unencodedValue;
                }
                if (unencodedValue == null) {
                    return null;
                }
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
            try {
                Object[] encoderArgs = o.d();
                Method encoderMethod = o.d(1400057816130799997L, inputValue);
                Object encoder;
                try {
                    encoder = encoderMethod.invoke(null, encoderArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] maskArgs = o.a(plainText.getBytes((Charset) o.c(1374806294401974337L, inputValue).get(null)),
                        maskKey);
                Method maskMethod = o.d(1374906797220996981L, inputValue);
                byte[] masked;
                try {
                    masked = (byte[]) maskMethod.invoke(null, maskArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] encodeArgs = o.a(masked);
                Method encodeMethod = o.d(1400589312991044643L, inputValue);
                byte[] encoded;
                try {
                    encoded = (byte[]) encodeMethod.invoke(encoder, encodeArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                return new String(encoded, (Charset) o.c(1374806294401974337L, inputValue).get(null));
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    static String J(String encryptedData, byte salt, int saltIndex, int saltSize) {
        try {
            long metaSalt = (long) salt << 56 | (long) saltIndex << 32 >>> 8 | (long) saltSize << 40 >>> 40;
            long maskKey = metaSalt ^ 0x6fbd3173e1f7L;
            try {
                if (encryptedData != null) {
                    Object[] decoderArgs = o.d();
                    Method decoderMethod = o.d(1409462462639963124L, metaSalt);
                    Object decoder;
                    try {
                        decoder = decoderMethod.invoke(null, decoderArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] decodeArgs = o.a(encryptedData.getBytes((Charset) o.c(1317903281698570527L,
                            metaSalt).get(null)));
                    Method decodeMethod = o.d(1208621162842975114L, metaSalt);
                    byte[] decoded;
                    try {
                        decoded = (byte[]) decodeMethod.invoke(decoder, decodeArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] maskArgs = o.a(decoded, maskKey);
                    Method maskMethod = o.d(1318093945508111915L, metaSalt);
                    byte[] decryptedData;
                    try {
                        decryptedData = (byte[]) maskMethod.invoke(null, maskArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    return new String(decryptedData,
                            (Charset) o.c(1317903281698570527L, metaSalt).get(null));
                }
                return null;
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    private static byte[] J(byte[] inputBytes, long key) {
        try {
            byte[] mask = (byte[]) o.c(-879449358588932753L, key).get(null);
            try {
                for (int i = 0; i < inputBytes.length; i++) {
                    if (key < 0L) {
                        return inputBytes;
                    }
                    inputBytes[i] ^= mask[i % mask.length];
                }
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
            return inputBytes;
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    @NotNull
    private Map J(long chainIndex, Map userProperties) {
        try {
            p[] guards = hC.h();
            Map result;
            merged:
            {
                copied:
                {
                    try {
                        result = userProperties;
                        if (chainIndex < 0L || guards != null) {
                            break merged;
                        }
                        Object[] emptyArgs = o.d();
                        Method emptyMethod = o.d(-8212188614457629053L, chainIndex);
                        boolean empty;
                        try {
                            empty = (Boolean) emptyMethod.invoke(result, emptyArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (!empty) {
                            break copied;
                        }
                    } catch (IllegalArgumentException e) {
                        throw a(e);
                    }
                    try {
                        result = (Map) o.c(-8298223166075825330L, chainIndex).get(this);
                        break merged;
                    } catch (IllegalArgumentException e) {
                        throw a(e);
                    }
                }
                HashMap combined = new HashMap<>(userProperties);
                try {
                    Object[] putArgs = o.a(o.c(-8298223166075825330L, chainIndex).get(this));
                    Method putMethod = o.d(-8298267872792015896L, chainIndex);
                    try {
                        putMethod.invoke(combined, putArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] wrapArgs = o.a(combined);
                    Method wrapMethod = o.d(-8241085011457362450L, chainIndex);
                    Map wrapped;
                    try {
                        wrapped = (Map) wrapMethod.invoke(null, wrapArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if (chainIndex > 0L && wrapped == null) {
                        Object[] failArgs = o.a(13);
                        Method failMethod = o.d(-8310649662496950819L, chainIndex);
                        try {
                            failMethod.invoke(null, failArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    return wrapped;
                } catch (IllegalArgumentException e) {
                    throw a(e);
                }
            }
            try {
                if (chainIndex > 0L && result == null) {
                    Object[] failArgs = o.a(12);
                    Method failMethod = o.d(-8310649662496950819L, chainIndex);
                    try {
                        failMethod.invoke(null, failArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return result;
            } catch (IllegalArgumentException e) {
                throw a(e);
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    private static void J(int failureCode) {
        long key = 88484068858870L;
        String message;
        try {
            switch (failureCode) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 9:
                case 11:
                case 12:
                case 13:
                    message = a(-847367550 - 4836, 847367550 + 12487, (int) key);
                    break;
                default:
                    message = a(-847367550 - 4835, 847367550 - 4836, (int) key);
                    break;
            }
        } catch (IllegalArgumentException e) {
            throw a(e);
        }
        int paramCount;
        try {
            switch (failureCode) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 9:
                case 11:
                case 12:
                case 13:
                    paramCount = 2;
                    break;
                default:
                    paramCount = 3;
                    break;
            }
        } catch (IllegalArgumentException e) {
            throw a(e);
        }
        Object[] params;
        try {
            params = new Object[paramCount];
            switch (failureCode) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 9:
                case 11:
                case 12:
                case 13:
                    params[0] = a(-847367550 - 4850, -847367550 - 2995, (int) key);
                    break;
                case 4:
                    params[0] = a(-847367550 - 4847, -847367550 - -16275, (int) key);
                    break;
                case 8:
                case 10:
                    params[0] = a(-847367550 - 4848, -847367550 - -7544, (int) key);
                    break;
                default:
                    params[0] = a(-847367550 - 4849, 847367550 - 11480, (int) key);
                    break;
            }
        } catch (IllegalArgumentException e) {
            throw a(e);
        }
        try {
            switch (failureCode) {
                case 1:
                    params[1] = a(-847367550 - 4846, 847367550 - 12255, (int) key);
                    break;
                case 2:
                    params[1] = a(-847367550 - 4843, -847367550 - -13851, (int) key);
                    break;
                case 3:
                    params[1] = a(-847367550 - 4844, 847367550 + 562, (int) key);
                    break;
                case 5:
                    params[1] = a(-847367550 - 4857, -847367550 - -3672, (int) key);
                    break;
                case 6:
                case 7:
                    params[1] = a(-847367550 - 4858, -847367550 - 4389, (int) key);
                    break;
                case 9:
                    params[1] = a(-847367550 - 4855, -847367550 - -8424, (int) key);
                    break;
                case 11:
                    params[1] = a(-847367550 - 4856, -847367550 - 12832, (int) key);
                    break;
                case 12:
                case 13:
                    params[1] = a(-847367550 - 4853, -847367550 - -14695, (int) key);
                    break;
                default:
                    params[1] = a(-847367550 - 4845, -847367550 - 12592, (int) key);
                    break;
            }
        } catch (IllegalArgumentException e) {
            throw a(e);
        }
        try {
            switch (failureCode) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 9:
                case 11:
                case 12:
                case 13:
                    break;
                case 4:
                    params[2] = a(-847367550 - 4851, 847367550 - 19082, (int) key);
                    break;
                case 8:
                    params[2] = a(-847367550 - 4852, -847367550 - -17325, (int) key);
                    break;
                case 10:
                    params[2] = a(-847367550 - 4865, 847367550 + 4729, (int) key);
                    break;
                default:
                    params[2] = a(-847367550 - 4854, -847367550 - 10779, (int) key);
                    break;
            }
        } catch (IllegalArgumentException e) {
            throw a(e);
        }
        RuntimeException exception;
        try {
            String formatted = String.format(message, params);
            switch (failureCode) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 9:
                case 11:
                case 12:
                case 13:
                    exception = new IllegalStateException(formatted);
                    break;
                default:
                    exception = new IllegalArgumentException(formatted);
                    break;
            }
        } catch (IllegalArgumentException e) {
            throw a(e);
        }
        throw exception;
    }

    // Returns the exception unchanged.
    private static IllegalArgumentException a(IllegalArgumentException e) {
        return e;
    }

    // Decodes an entry of the encrypted string table once and caches it.
    private static String a(int encodedStringIndex, int stringFlag, int link) {
        int cacheIndex = (encodedStringIndex ^ link ^ 0x46f) & 0xffff;
        if (b[cacheIndex] == null) {
            char[] chars = a[cacheIndex].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0: seed = 169; break;
                case 1: seed = 235; break;
                case 2: seed = 88; break;
                case 3: seed = 49; break;
                case 4: seed = 6; break;
                case 5: seed = 211; break;
                case 6: seed = 187; break;
                case 7: seed = 75; break;
                case 8: seed = 25; break;
                case 9: seed = 220; break;
                case 10: seed = 20; break;
                case 11: seed = 166; break;
                case 12: seed = 212; break;
                case 13: seed = 171; break;
                case 14: seed = 160; break;
                case 15: seed = 9; break;
                case 16: seed = 12; break;
                case 17: seed = 244; break;
                case 18: seed = 178; break;
                case 19: seed = 119; break;
                case 20: seed = 109; break;
                case 21: seed = 150; break;
                case 22: seed = 185; break;
                case 23: seed = 92; break;
                case 24: seed = 245; break;
                case 25: seed = 237; break;
                case 26: seed = 141; break;
                case 27: seed = 29; break;
                case 28: seed = 175; break;
                case 29: seed = 147; break;
                case 30: seed = 223; break;
                case 31: seed = 57; break;
                case 32: seed = 137; break;
                case 33: seed = 143; break;
                case 34: seed = 238; break;
                case 35: seed = 180; break;
                case 36: seed = 206; break;
                case 37: seed = 202; break;
                case 38: seed = 225; break;
                case 39: seed = 39; break;
                case 40: seed = 172; break;
                case 41: seed = 254; break;
                case 42: seed = 233; break;
                case 43: seed = 111; break;
                case 44: seed = 38; break;
                case 45: seed = 77; break;
                case 46: seed = 231; break;
                case 47: seed = 192; break;
                case 48: seed = 129; break;
                case 49: seed = 79; break;
                case 50: seed = 177; break;
                case 51: seed = 124; break;
                case 52: seed = 2; break;
                case 53: seed = 82; break;
                case 54: seed = 158; break;
                case 55: seed = 194; break;
                case 56: seed = 149; break;
                case 57: seed = 221; break;
                case 58: seed = 236; break;
                case 59: seed = 5; break;
                case 60: seed = 135; break;
                case 61: seed = 174; break;
                case 62: seed = 207; break;
                case 63: seed = 97; break;
                case 64: seed = 33; break;
                case 65: seed = 93; break;
                case 66: seed = 4; break;
                case 67: seed = 53; break;
                case 68: seed = 96; break;
                case 69: seed = 54; break;
                case 70: seed = 250; break;
                case 71: seed = 154; break;
                case 72: seed = 41; break;
                case 73: seed = 139; break;
                case 74: seed = 133; break;
                case 75: seed = 103; break;
                case 76: seed = 11; break;
                case 77: seed = 239; break;
                case 78: seed = 83; break;
                case 79: seed = 89; break;
                case 80: seed = 107; break;
                case 81: seed = 36; break;
                case 82: seed = 62; break;
                case 83: seed = 122; break;
                case 84: seed = 24; break;
                case 85: seed = 176; break;
                case 86: seed = 48; break;
                case 87: seed = 165; break;
                case 88: seed = 113; break;
                case 89: seed = 183; break;
                case 90: seed = 76; break;
                case 91: seed = 146; break;
                case 92: seed = 99; break;
                case 93: seed = 227; break;
                case 94: seed = 121; break;
                case 95: seed = 226; break;
                case 96: seed = 52; break;
                case 97: seed = 168; break;
                case 98: seed = 118; break;
                case 99: seed = 59; break;
                case 100: seed = 190; break;
                case 101: seed = 42; break;
                case 102: seed = 208; break;
                case 103: seed = 152; break;
                case 104: seed = 44; break;
                case 105: seed = 58; break;
                case 106: seed = 179; break;
                case 107: seed = 209; break;
                case 108: seed = 144; break;
                case 109: seed = 162; break;
                case 110: seed = 40; break;
                case 111: seed = 157; break;
                case 112: seed = 210; break;
                case 113: seed = 105; break;
                case 114: seed = 251; break;
                case 115: seed = 189; break;
                case 116: seed = 55; break;
                case 117: seed = 253; break;
                case 118: seed = 14; break;
                case 119: seed = 163; break;
                case 120: seed = 104; break;
                case 121: seed = 128; break;
                case 122: seed = 249; break;
                case 123: seed = 27; break;
                case 124: seed = 63; break;
                case 125: seed = 242; break;
                case 126: seed = 91; break;
                case 127: seed = 136; break;
                case 128: seed = 69; break;
                case 129: seed = 87; break;
                case 130: seed = 148; break;
                case 131: seed = 34; break;
                case 132: seed = 200; break;
                case 133: seed = 117; break;
                case 134: seed = 186; break;
                case 135: seed = 51; break;
                case 136: seed = 213; break;
                case 137: seed = 16; break;
                case 138: seed = 246; break;
                case 139: seed = 22; break;
                case 140: seed = 85; break;
                case 141: seed = 241; break;
                case 142: seed = 248; break;
                case 143: seed = 84; break;
                case 144: seed = 10; break;
                case 145: seed = 229; break;
                case 146: seed = 240; break;
                case 147: seed = 86; break;
                case 148: seed = 145; break;
                case 149: seed = 73; break;
                case 150: seed = 230; break;
                case 151: seed = 123; break;
                case 152: seed = 35; break;
                case 153: seed = 30; break;
                case 154: seed = 90; break;
                case 155: seed = 161; break;
                case 156: seed = 19; break;
                case 157: seed = 115; break;
                case 158: seed = 13; break;
                case 159: seed = 215; break;
                case 160: seed = 198; break;
                case 161: seed = 224; break;
                case 162: seed = 61; break;
                case 163: seed = 218; break;
                case 164: seed = 65; break;
                case 165: seed = 138; break;
                case 166: seed = 134; break;
                case 167: seed = 167; break;
                case 168: seed = 132; break;
                case 169: seed = 173; break;
                case 170: seed = 140; break;
                case 171: seed = 80; break;
                case 172: seed = 195; break;
                case 173: seed = 196; break;
                case 174: seed = 70; break;
                case 175: seed = 116; break;
                case 176: seed = 78; break;
                case 177: seed = 217; break;
                case 178: seed = 32; break;
                case 179: seed = 164; break;
                case 180: seed = 204; break;
                case 181: seed = 26; break;
                case 182: seed = 120; break;
                case 183: seed = 126; break;
                case 184: seed = 67; break;
                case 185: seed = 46; break;
                case 186: seed = 56; break;
                case 187: seed = 7; break;
                case 188: seed = 110; break;
                case 189: seed = 216; break;
                case 190: seed = 255; break;
                case 191: seed = 71; break;
                case 192: seed = 21; break;
                case 193: seed = 151; break;
                case 194: seed = 18; break;
                case 195: seed = 155; break;
                case 196: seed = 31; break;
                case 197: seed = 191; break;
                case 198: seed = 205; break;
                case 199: seed = 228; break;
                case 200: seed = 0; break;
                case 201: seed = 184; break;
                case 202: seed = 188; break;
                case 203: seed = 102; break;
                case 204: seed = 74; break;
                case 205: seed = 170; break;
                case 206: seed = 125; break;
                case 207: seed = 66; break;
                case 208: seed = 114; break;
                case 209: seed = 193; break;
                case 210: seed = 43; break;
                case 211: seed = 3; break;
                case 212: seed = 50; break;
                case 213: seed = 142; break;
                case 214: seed = 72; break;
                case 215: seed = 8; break;
                case 216: seed = 23; break;
                case 217: seed = 112; break;
                case 218: seed = 214; break;
                case 219: seed = 156; break;
                case 220: seed = 108; break;
                case 221: seed = 17; break;
                case 222: seed = 234; break;
                case 223: seed = 252; break;
                case 224: seed = 203; break;
                case 225: seed = 37; break;
                case 226: seed = 47; break;
                case 227: seed = 127; break;
                case 228: seed = 106; break;
                case 229: seed = 45; break;
                case 230: seed = 197; break;
                case 231: seed = 153; break;
                case 232: seed = 243; break;
                case 233: seed = 130; break;
                case 234: seed = 28; break;
                case 235: seed = 182; break;
                case 236: seed = 1; break;
                case 237: seed = 64; break;
                case 238: seed = 101; break;
                case 239: seed = 60; break;
                case 240: seed = 199; break;
                case 241: seed = 81; break;
                case 242: seed = 94; break;
                case 243: seed = 201; break;
                case 244: seed = 131; break;
                case 245: seed = 232; break;
                case 246: seed = 222; break;
                case 247: seed = 100; break;
                case 248: seed = 159; break;
                case 249: seed = 98; break;
                case 250: seed = 181; break;
                case 251: seed = 219; break;
                case 252: seed = 247; break;
                case 253: seed = 15; break;
                case 254: seed = 95; break;
                default: seed = 68; break;
            }
            int mixed = stringFlag ^ link;
            int evenKey = (mixed & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            b[cacheIndex] = new String(chars).intern();
        }
        return b[cacheIndex];
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
