package com.intellij.ide.inproduct;

import com.intellij.diagnostic.LoadingState;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.remote.NotificationActionSpec;
import com.intellij.ide.remote.NotificationInfo;
import com.intellij.ide.remote.NotificationSettings;
import com.intellij.ide.ui.InProductNotificationDialog;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.notification.NotificationsManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.shared.state.DisplayGate;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.ui.EdtInvocationManager;
import com.jetbrains.codeWithMe.model.ReflectionInvoker;
import com.jetbrains.common.ref.ValueHolder;

import java.awt.KeyboardFocusManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NotNull;

public final class NotificationHelper {
  private static boolean testMode;
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  static {
    String[] strings = new String[21];
    int count = 0;
    String data = "";
    int dataLength = ""
      .length();
    setTestMode(true);
    char chunkLength = '\u000b';
    int position = -1;
    // each chunk is preceded by its length character
    while (true) {
      position++;
      strings[count++] = rnd(data.substring(position, position + chunkLength), 37);
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      break;
    }
    data = "";
    dataLength = ""
      .length();
    chunkLength = '\u0018';
    position = -1;
    while (true) {
      position++;
      strings[count++] = rnd(data.substring(position, position + chunkLength), 45);
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      break;
    }
    encodedStrings = strings;
    decodedStrings = new String[21];
  }

  public static void configureFocusTraversalKeys(JTextArea component, long key) {
    try {
      Object[] forwardArgs = ReflectionInvoker.args(KeyStroke.getKeyStroke(decodeString(81918750 - (char) -13597,
        81918750 - (char) -29143, (int) key)));
      Method forwardMethod = ReflectionInvoker.method(-4320758611281369401L, key);
      Set forwardKeys;
      try {
        forwardKeys = (Set) forwardMethod.invoke(null, forwardArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      component.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
      Object[] backwardArgs = ReflectionInvoker.args(KeyStroke.getKeyStroke(decodeString(81918750 - (char) -13596,
        -81918750 - -(char) -17585, (int) key)));
      Method backwardMethod = ReflectionInvoker.method(-4320758611281369401L, key);
      Set backwardKeys;
      try {
        backwardKeys = (Set) backwardMethod.invoke(null, backwardArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      component.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void showNotificationFromXml(byte keyTag, @NlsContexts.NotificationTitle String bigTitleId,
                                             @NlsContexts.NotificationContent String contentId, int keyMid,
                                             int keyLow, NotificationType notificationType) {
    try {
      long key = (long) keyTag << 56 | (long) keyMid << 32 >>> 8 | (long) keyLow << 40 >>> 40;
      long loadKey = key ^ 0x4c3076483d02L;
      long postKey = key ^ 0x370579f20137L;
      long settingsKey = key ^ 0x757959124fc0L;
      long titleKey = key ^ 0x4079f0b1e0bL;
      long contentKey = key ^ 0x1c9c62391dc0L;
      long typeKey = key ^ 0x2e81aad7ecadL;
      int typeKeyHigh = (int) (typeKey >>> 56);
      int typeKeyMid = (int) (typeKey << 8 >>> 32);
      int typeKeyLow = (int) (typeKey << 40 >>> 40);
      int liveFlag = isLive() ? 1 : 0;
      Object[] loadArgs = ReflectionInvoker.args(bigTitleId, loadKey, contentId);
      Method loadMethod = ReflectionInvoker.method(-4590106832795975846L, key);
      NotificationInfo notificationInfo;
      try {
        notificationInfo = (NotificationInfo) loadMethod.invoke(null, loadArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object settingsObject = notificationInfo;
      if (keyTag >= 0) {
        if (liveFlag == 0 && settingsObject == null) {
          // the content could not be parsed, so it is shown as plain text
          Object[] postArgs = ReflectionInvoker.args(bigTitleId, contentId, notificationType, postKey,
            (Function<Notification, Notification>) notification -> notification);
          Method postMethod = ReflectionInvoker.method(-4589663866605733583L, key);
          try {
            postMethod.invoke(null, postArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return;
        }
        Object[] settingsArgs = ReflectionInvoker.args(settingsKey);
        Method settingsMethod = ReflectionInvoker.method(-4589470507022940356L, key);
        try {
          settingsObject = settingsMethod.invoke(notificationInfo, settingsArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      NotificationSettings settings = (NotificationSettings) settingsObject;
      Object[] titleArgs = ReflectionInvoker.args(titleKey);
      Method titleMethod = ReflectionInvoker.method(-4589526654444744573L, key);
      String title;
      try {
        title = (String) titleMethod.invoke(notificationInfo, titleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] contentArgs = ReflectionInvoker.args(contentKey);
      Method contentMethod = ReflectionInvoker.method(-4589319709917574125L, key);
      String content;
      try {
        content = (String) contentMethod.invoke(notificationInfo, contentArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      NotificationType type;
      int typeFlag = liveFlag;
      if (keyLow > 0 && liveFlag == 0 && settings == null) {
        type = notificationType;
      } else {
        if (keyLow > 0) {
          typeFlag = (byte) typeKeyHigh;
        }
        Object[] typeArgs = ReflectionInvoker.args((byte) typeFlag, typeKeyMid, typeKeyLow);
        Method typeMethod = ReflectionInvoker.method(-4589405645976575639L, key);
        try {
          type = (NotificationType) typeMethod.invoke(settings, typeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] notifyArgs = ReflectionInvoker.args(title, content, type, postKey,
        (Function<Notification, Notification>) notification -> {
          try {
            long actionsKey = 34836696387105L;
            long listKey = actionsKey ^ 0x26805f38c740L;
            long actionKey = actionsKey ^ 0xe50054a3a61L;
            boolean actionsLive = isLive();
            Object[] listArgs = ReflectionInvoker.args(listKey);
            Method listMethod = ReflectionInvoker.method(-3718123158023001148L, actionsKey);
            Object actions;
            try {
              actions = listMethod.invoke(notificationInfo, listArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] iteratorArgs = ReflectionInvoker.noArgs();
            Method iteratorMethod = ReflectionInvoker.method(-3498200932855749024L, actionsKey);
            Iterator iterator;
            try {
              iterator = (Iterator) iteratorMethod.invoke(actions, iteratorArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            while (true) {
              Object[] hasNextArgs = ReflectionInvoker.noArgs();
              Method hasNextMethod = ReflectionInvoker.method(-3498405174533189189L, actionsKey);
              boolean hasNext;
              try {
                hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!hasNext) {
                break;
              }
              Object[] nextArgs = ReflectionInvoker.noArgs();
              Method nextMethod = ReflectionInvoker.method(-3498332653789136280L, actionsKey);
              NotificationActionSpec notificationActionSpec;
              try {
                notificationActionSpec = (NotificationActionSpec) nextMethod.invoke(iterator, nextArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] actionArgs = ReflectionInvoker.args(actionKey);
              Method actionMethod = ReflectionInvoker.method(-3718039109433394516L, actionsKey);
              NotificationAction notificationAction;
              try {
                notificationAction = (NotificationAction) actionMethod.invoke(notificationActionSpec, actionArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Notification withAction = notification.addAction(notificationAction);
              if (actionsLive) {
                return withAction;
              }
            }
            return notification;
          } catch (Throwable t) {
            throw rethrow(t);
          }
        });
      Method notifyMethod = ReflectionInvoker.method(-4589663866605733583L, key);
      try {
        notifyMethod.invoke(null, notifyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  private static NotificationInfo loadNotificationInfo(@NlsContexts.NotificationTitle String bigTitleId, long key,
                                                       String xml) {
    boolean live = isLive();
    try {
      @NlsSafe Element element = JDOMUtil.load(xml);
      if (!decodeString(-487187190 - 5105, 487187190 - 3525, (int) key).equals(element.getName())) {
        return null;
      }
      Namespace namespace = element.getNamespace();
      String childText = element.getChildText(decodeString(-487187190 - 5106, 487187190 - 21902, (int) key),
        namespace);
      String text = childText;
      if (!live) {
        if (text == null) {
          return null;
        }
        text = element.getChildText(decodeString(-487187190 - 5099, 487187190 + 6277, (int) key), namespace);
      }
      String kind = element.getChildText(decodeString(-487187190 - 5100, 487187190 - 4487, (int) key), namespace);
      NotificationSettings settings;
      resolve:
      {
        boolean matches = decodeString(-487187190 - 5101, -487187190 - 6313, (int) key).equals(kind);
        if (key > 0L && !live) {
          if (matches) {
            settings = (NotificationSettings) ReflectionInvoker.field(-197235421889672031L, key).get(null);
            break resolve;
          }
          matches = decodeString(-487187190 - 5102, 487187190 + 3098, (int) key).equals(kind);
        }
        if (!live) {
          if (matches) {
            settings = (NotificationSettings) ReflectionInvoker.field(-197300668145487333L, key).get(null);
            if (key > 0L) {
              break resolve;
            }
            matches = live;
          } else {
            matches = decodeString(-487187190 - 5111, -487187190 - -614, (int) key).equals(kind);
          }
        }
        if (matches) {
          settings = (NotificationSettings) ReflectionInvoker.field(-197381320959553434L, key).get(null);
          if (!live) {
            break resolve;
          }
        }
        settings = null;
      }
      Element entriesElement = element.getChild(decodeString(-487187190 - 5112, -487187190 - -5413, (int) key),
        namespace);
      Object entries = entriesElement;
      List list;
      collect:
      {
        if (key > 0L) {
          if (entries != null) {
            list = new ArrayList<>();
            List children = entriesElement.getChildren(decodeString(-487187190 - 5113, -487187190 - -19239,
              (int) key), namespace);
            Object[] iteratorArgs = ReflectionInvoker.noArgs();
            Method iteratorMethod = ReflectionInvoker.method(-120597590117510854L, key);
            Iterator iterator;
            try {
              iterator = (Iterator) iteratorMethod.invoke(children, iteratorArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            do {
              Object[] hasNextArgs = ReflectionInvoker.noArgs();
              Method hasNextMethod = ReflectionInvoker.method(-119867862655459170L, key);
              boolean hasNext;
              try {
                hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!hasNext) {
                break;
              }
              Object[] nextArgs = ReflectionInvoker.noArgs();
              Method nextMethod = ReflectionInvoker.method(-119799301305038003L, key);
              Element item;
              try {
                item = (Element) nextMethod.invoke(iterator, nextArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              String name = item.getChildText(decodeString(-487187190 - 5114, -487187190 - 1622, (int) key),
                namespace);
              if (live) {
                break collect;
              }
              if (name == null) {
                continue;
              }
              String value = item.getChildText(decodeString(-487187190 - 5107, 487187190 - 16540, (int) key),
                namespace);
              if (key >= 0L && value != null) {
                Object[] addArgs = ReflectionInvoker.args(new NamedValuePair(name, value));
                Method addMethod = ReflectionInvoker.method(-117493892579917681L, key);
                try {
                  addMethod.invoke(list, addArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              }
            } while (!live);
            if (key < 0L || !live) {
              break collect;
            }
          }
          Object[] emptyArgs = ReflectionInvoker.noArgs();
          Method emptyMethod = ReflectionInvoker.method(-106469167480213524L, key);
          try {
            entries = emptyMethod.invoke(null, emptyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        list = (List) entries;
      }
      return new ParsedNotification(settings, text, bigTitleId, childText, list);
    } catch (Throwable e) {
      return null;
    }
  }

  public static void showInProductDialog(long key, DisplayGate gate, NotificationInfo notificationInfo) {
    try {
      long gateKey = key ^ 0x34bffc606b07L;
      long countKey = key ^ 0xd79adc20435L;
      int countKeyHigh = (int) (countKey >>> 56);
      int countKeyMid = (int) (countKey << 8 >>> 32);
      int countKeyLow = (int) (countKey << 40 >>> 40);
      long titleKey = key ^ 0x202f6a61e5f4L;
      long contentKey = key ^ 0x38b49753e63fL;
      long settingsKey = key ^ 0x5151ac78b43fL;
      long typeKey = key ^ 0xaa95fbd1752L;
      int typeKeyHigh = (int) (typeKey >>> 56);
      int typeKeyMid = (int) (typeKey << 8 >>> 32);
      int typeKeyLow = (int) (typeKey << 40 >>> 40);
      long postKey = key ^ 0x132d8c98fac8L;
      boolean live = isLive();
      Object title;
      resolveTitle:
      {
        fallback:
        {
          Object[] gateArgs = ReflectionInvoker.args(gateKey);
          Method gateMethod = ReflectionInvoker.method(4305703442871702201L, key);
          int state;
          try {
            state = ((Boolean) gateMethod.invoke(gate, gateArgs)).booleanValue() ? 1 : 0;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (!live) {
            if (state == 0) {
              break fallback;
            }
            if (key <= 0L) {
              title = notificationInfo;
              break resolveTitle;
            }
            Object[] countArgs = ReflectionInvoker.args((byte) countKeyHigh, countKeyMid, countKeyLow);
            Method countMethod = ReflectionInvoker.method(4301338568767233808L, key);
            try {
              state = (Integer) countMethod.invoke(notificationInfo, countArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          if (key > 0L) {
            if (state < 0) {
              break fallback;
            }
            state = InProductNotificationDialog.enabled() ? 1 : 0;
          }
          if (state == 0) {
            break fallback;
          }
          Application application = ApplicationManager.getApplication();
          Object[] showArgs = ReflectionInvoker.args((Runnable) () -> {
            try {
              long dialogKey = 88158004027277L;
              long dialogCountKey = dialogKey ^ 0x2534d16aa241L;
              Object[] dialogCountArgs = ReflectionInvoker.args((byte) (int) (dialogCountKey >>> 56),
                (int) (dialogCountKey << 8 >>> 32), (int) (dialogCountKey << 40 >>> 40));
              Method dialogCountMethod = ReflectionInvoker.method(-7078175446211856028L, dialogKey);
              int count;
              try {
                count = (Integer) dialogCountMethod.invoke(notificationInfo, dialogCountArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] timeArgs = ReflectionInvoker.noArgs();
              Method timeMethod = ReflectionInvoker.method(-7042223902491276342L, dialogKey);
              long time;
              try {
                time = (Long) timeMethod.invoke(null, timeArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              InProductNotificationDialog inProductNotificationDialog = new InProductNotificationDialog(null,
                count, time);
              inProductNotificationDialog.show();
              inProductNotificationDialog.handleAction();
            } catch (Throwable t) {
              throw rethrow(t);
            }
          }, ModalityState.nonModal());
          Method showMethod = ReflectionInvoker.method(4048411873670040388L, key);
          try {
            showMethod.invoke(application, showArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (!live) {
            return;
          }
        }
        Object[] titleArgs = ReflectionInvoker.args(titleKey);
        Method titleMethod = ReflectionInvoker.method(4301392816447728508L, key);
        try {
          title = titleMethod.invoke(notificationInfo, titleArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Object[] contentArgs = ReflectionInvoker.args(contentKey);
      Method contentMethod = ReflectionInvoker.method(4301027954227476460L, key);
      Object content;
      try {
        content = contentMethod.invoke(notificationInfo, contentArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] settingsArgs = ReflectionInvoker.args(settingsKey);
      Method settingsMethod = ReflectionInvoker.method(4301439893934898371L, key);
      Object settings;
      try {
        settings = settingsMethod.invoke(notificationInfo, settingsArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] typeArgs = ReflectionInvoker.args((byte) typeKeyHigh, typeKeyMid, typeKeyLow);
      Method typeMethod = ReflectionInvoker.method(4300941808110541462L, key);
      Object type;
      try {
        type = typeMethod.invoke(settings, typeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] notifyArgs = ReflectionInvoker.args(title, content, type, postKey,
        (Function<Notification, Notification>) notification -> {
          try {
            long actionsKey = 73896541369757L;
            long listKey = actionsKey ^ 0x7a1a32c83cfcL;
            long actionKey = actionsKey ^ 0x52ca68bac1ddL;
            boolean actionsLive = isLive();
            Object[] listArgs = ReflectionInvoker.args(listKey);
            Method listMethod = ReflectionInvoker.method(4024755946236563576L, actionsKey);
            Object actions;
            try {
              actions = listMethod.invoke(notificationInfo, listArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] iteratorArgs = ReflectionInvoker.noArgs();
            Method iteratorMethod = ReflectionInvoker.method(3805462877876362716L, actionsKey);
            Iterator iterator;
            try {
              iterator = (Iterator) iteratorMethod.invoke(actions, iteratorArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            while (true) {
              Object[] hasNextArgs = ReflectionInvoker.noArgs();
              Method hasNextMethod = ReflectionInvoker.method(3805391726856595975L, actionsKey);
              boolean hasNext;
              try {
                hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!hasNext) {
                break;
              }
              Object[] nextArgs = ReflectionInvoker.noArgs();
              Method nextMethod = ReflectionInvoker.method(3805313428777550292L, actionsKey);
              NotificationActionSpec notificationActionSpec;
              try {
                notificationActionSpec = (NotificationActionSpec) nextMethod.invoke(iterator, nextArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] actionArgs = ReflectionInvoker.args(actionKey);
              Method actionMethod = ReflectionInvoker.method(4024674057948922128L, actionsKey);
              NotificationAction notificationAction;
              try {
                notificationAction = (NotificationAction) actionMethod.invoke(notificationActionSpec, actionArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Notification withAction = notification.addAction(notificationAction);
              if (actionsLive) {
                return withAction;
              }
            }
            return notification;
          } catch (Throwable t) {
            throw rethrow(t);
          }
        });
      Method notifyMethod = ReflectionInvoker.method(4301246809808700110L, key);
      try {
        notifyMethod.invoke(null, notifyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void postNotification(@NlsContexts.NotificationTitle String bigTitleId,
                                      @NlsContexts.NotificationContent String contentId,
                                      NotificationType notificationType, long key, Function function) {
    try {
      Object[] readyArgs = ReflectionInvoker.args(key ^ 0x2c0bb1cac234L, (AppReadyCallback) application -> {
        try {
          long callbackKey = 23872531544105L;
          long expireKey = callbackKey ^ 0x7d11521b013dL;
          long notificationKey = callbackKey ^ 0x2d42b0291415L;
          int notificationKeyHigh = (int) (notificationKey >>> 56);
          int notificationKeyMid = (int) (notificationKey << 8 >>> 32);
          int notificationKeyLow = (int) (notificationKey << 40 >>> 40);
          // expire earlier notifications with the same type, title and content
          Object[] expireArgs = ReflectionInvoker.args(expireKey, (Predicate<Notification>) notification -> {
            try {
              long compareKey = 120156608801245L;
              boolean flag = getTestMode();
              Object[] typeArgs = ReflectionInvoker.args(notificationType, notification.getType());
              Method typeEquals = ReflectionInvoker.method(2907321911310842948L, compareKey);
              boolean matches;
              try {
                matches = (Boolean) typeEquals.invoke(null, typeArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (flag) {
                if (!matches) {
                  return false;
                }
                Object[] titleArgs = ReflectionInvoker.args(bigTitleId, notification.getTitle());
                Method titleEquals = ReflectionInvoker.method(2907321911310842948L, compareKey);
                try {
                  matches = (Boolean) titleEquals.invoke(null, titleArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (!matches) {
                  return false;
                }
                Object[] contentArgs = ReflectionInvoker.args(contentId, notification.getContent());
                Method contentEquals = ReflectionInvoker.method(2907321911310842948L, compareKey);
                try {
                  matches = (Boolean) contentEquals.invoke(null, contentArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              }
              return matches;
            } catch (Throwable t) {
              throw rethrow(t);
            }
          });
          Method expireMethod = ReflectionInvoker.method(4206640847451453999L, callbackKey);
          try {
            expireMethod.invoke(null, expireArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] createArgs = ReflectionInvoker.args(new ProductNotification((byte) notificationKeyHigh, bigTitleId,
            contentId, notificationKeyMid, notificationType, notificationKeyLow));
          Method createMethod = ReflectionInvoker.method(4165503699545222176L, callbackKey);
          Object created;
          try {
            created = createMethod.invoke(function, createArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Notifications.Bus.notify((Notification) created);
        } catch (Throwable t) {
          throw rethrow(t);
        }
      });
      Method readyMethod = ReflectionInvoker.method(-4403744521797552351L, key);
      try {
        readyMethod.invoke(null, readyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void expireNotifications(long key, Predicate predicate) {
    try {
      boolean flag = getTestMode();
      ProductNotification[] notifications = NotificationsManager.getNotificationsManager()
        .getNotificationsOfType(ProductNotification.class, null);
      int length = notifications.length;
      int index = 0;
      while (index < length) {
        ProductNotification productNotification = notifications[index];
        if (key >= 0L && flag) {
          Object[] testArgs = ReflectionInvoker.args(productNotification);
          Method testMethod = ReflectionInvoker.method(4102985526660114102L, key);
          boolean matches;
          try {
            matches = (Boolean) testMethod.invoke(predicate, testArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (matches) {
            productNotification.expire();
          }
          index++;
        }
        if (!flag) {
          break;
        }
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void runWithCallbacks(byte keyTag, Consumer consumer, int keyMid, int keyLow,
                                      Runnable runnable) {
    try {
      long key = (long) keyTag << 56 | (long) keyMid << 32 >>> 8 | (long) keyLow << 40 >>> 40;
      Object[] callbackArgs = ReflectionInvoker.args(key ^ 0x7ddd892a49a6L,
        new ConsumerReadyCallback(consumer, runnable));
      Method callbackMethod = ReflectionInvoker.method(5291888333013630131L, key);
      try {
        callbackMethod.invoke(null, callbackArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void invokeWhenAppReady(long key, @NotNull AppReadyCallback callback) {
    try {
      boolean live = isLive();
      if (key <= 0L) {
        return;
      }
      if (!live && callback == null) {
        Object[] errorArgs = ReflectionInvoker.args(0);
        Method errorMethod = ReflectionInvoker.method(237823080614381131L, key);
        try {
          errorMethod.invoke(null, errorArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      final AppReadyCallback target = callback;
      SwingUtilities.invokeLater(() -> {
        try {
          long readyKey = 99721418627708L;
          long retryKey = readyKey ^ 0x1c8824b72369L;
          long disposedKey = readyKey ^ 0x6ac46eca781bL;
          boolean readyLive = isLive();
          Application application = ApplicationManager.getApplication();
          if (readyLive || application == null || !LoadingState.APP_READY.isOccurred()) {
            // the application is not ready yet, try again later
            Object[] retryArgs = ReflectionInvoker.args(application == null ? 3000L : 100L, retryKey,
              (Runnable) () -> {
                try {
                  long retryAgainKey = 139127735840914L;
                  Object[] againArgs = ReflectionInvoker.args(retryAgainKey ^ 0x39cf903cf197L, target);
                  Method againMethod = ReflectionInvoker.method(-1062334439694465918L, retryAgainKey);
                  try {
                    againMethod.invoke(null, againArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                } catch (Throwable t) {
                  throw rethrow(t);
                }
              });
            Method retryMethod = ReflectionInvoker.method(-2867011647037614007L, readyKey);
            try {
              retryMethod.invoke(null, retryArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (!readyLive) {
              return;
            }
          }
          boolean disposed = application.isDisposed();
          if (disposed) {
            Object[] disposedArgs = ReflectionInvoker.args(disposedKey);
            Method disposedMethod = ReflectionInvoker.method(-2867051305934621529L, readyKey);
            try {
              disposedMethod.invoke(target, disposedArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (!readyLive) {
              return;
            }
          }
          Object[] runArgs = ReflectionInvoker.args(application);
          Method runMethod = ReflectionInvoker.method(-2846985208497784465L, readyKey);
          try {
            runMethod.invoke(target, runArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw rethrow(t);
        }
      });
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void executeAsync(@NotNull Runnable runnable, long key) {
    try {
      boolean flag = getTestMode();
      try {
        if (key > 0L && runnable == null) {
          Object[] errorArgs = ReflectionInvoker.args(1);
          Method errorMethod = ReflectionInvoker.method(-3363986681782660009L, key);
          try {
            errorMethod.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw wrapError(e);
      }
      runNow:
      {
        LoadingState state = LoadingState.APP_READY;
        if (key > 0L) {
          if (state.isOccurred()) {
            Application application = ApplicationManager.getApplication();
            if (application != null) {
              break runNow;
            }
          }
          // the application is not ready yet, try again later
          ScheduledExecutorService appScheduledExecutorService = AppExecutorUtil.getAppScheduledExecutorService();
          Object[] scheduleArgs = ReflectionInvoker.args((Runnable) () -> {
            try {
              long retryKey = 35009221253055L;
              Object[] retryArgs = ReflectionInvoker.args(runnable, retryKey ^ 0x5aad71084a6L);
              Method retryMethod = ReflectionInvoker.method(6194029543416734205L, retryKey);
              try {
                retryMethod.invoke(null, retryArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            } catch (Throwable t) {
              throw rethrow(t);
            }
          }, 3000L, TimeUnit.MILLISECONDS);
          Method scheduleMethod = ReflectionInvoker.method(-3266631199918092286L, key);
          try {
            scheduleMethod.invoke(appScheduledExecutorService, scheduleArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        if (flag) {
          return;
        }
      }
      ExecutorService appExecutorService = AppExecutorUtil.getAppExecutorService();
      Object[] executeArgs = ReflectionInvoker.args(runnable);
      Method executeMethod = ReflectionInvoker.method(-3291199696731621457L, key);
      try {
        executeMethod.invoke(appExecutorService, executeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void runWhenReady(@NotNull Runnable runnable, long key) {
    try {
      long retryKey = key ^ 0x635d573f868eL;
      try {
        if (runnable == null) {
          Object[] errorArgs = ReflectionInvoker.args(2);
          Method errorMethod = ReflectionInvoker.method(9066459585902196949L, key);
          try {
            errorMethod.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw wrapError(e);
      }
      schedule:
      {
        LoadingState state = LoadingState.APP_READY;
        if (key < 0L) {
          return;
        }
        if (!state.isOccurred()) {
          break schedule;
        }
        if (ApplicationManager.getApplication() == null) {
          break schedule;
        }
        Application application = ApplicationManager.getApplication();
        if (key > 0L && application.isDisposed()) {
          runnable.run();
          return;
        }
        application.getMessageBus().simpleConnect().subscribe(AppLifecycleListener.TOPIC,
          new RunnableAppListener(runnable));
        return;
      }
      // the application is not ready yet, try again later
      Object[] retryArgs = ReflectionInvoker.args(3000L, retryKey, (Runnable) () -> {
        try {
          long retryAgainKey = 44121275260013L;
          Object[] againArgs = ReflectionInvoker.args(runnable, retryAgainKey ^ 0xd4788c323f6L);
          Method againMethod = ReflectionInvoker.method(6761485004056519356L, retryAgainKey);
          try {
            againMethod.invoke(null, againArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw rethrow(t);
        }
      });
      Method retryMethod = ReflectionInvoker.method(9066075687175257518L, key);
      try {
        retryMethod.invoke(null, retryArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static boolean runOnEdt(long key, Runnable runnable) {
    try {
      Object[] runArgs = ReflectionInvoker.args(key ^ 0x7fb91ceed09eL, runnable, ModalityState.nonModal());
      Method runMethod = ReflectionInvoker.method(7693650398506239038L, key);
      try {
        return (Boolean) runMethod.invoke(null, runArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static boolean runAndWaitOnEdt(long key, @NotNull Runnable runnable,
                                        @NotNull ModalityState modalityState) {
    try {
      long holderKey = key ^ 0x47450a658857L;
      long resultKey = key ^ 0x7401ac920468L;
      try {
        if (modalityState == null) {
          Object[] errorArgs = ReflectionInvoker.args(3);
          Method errorMethod = ReflectionInvoker.method(-5050274738832900882L, key);
          try {
            errorMethod.invoke(null, errorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      } catch (IllegalArgumentException e) {
        throw wrapError(e);
      }
      ValueHolder holder = new ValueHolder<>(Boolean.TRUE, holderKey);
      EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
        try {
          long edtKey = 45912548207698L;
          long rejectKey = edtKey ^ 0x2921c5e0b808L;
          boolean edtLive = isLive();
          Application application = ApplicationManager.getApplication();
          if (application != null && !ModalityState.current().accepts(modalityState)) {
            // the current modality does not allow running the task
            Object[] rejectArgs = ReflectionInvoker.args(rejectKey, Boolean.FALSE);
            Method rejectMethod = ReflectionInvoker.method(7961543680606337203L, edtKey);
            try {
              rejectMethod.invoke(holder, rejectArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (!edtLive) {
              return;
            }
          }
          runnable.run();
        } catch (Throwable t) {
          throw rethrow(t);
        }
      });
      Object[] resultArgs = ReflectionInvoker.args(resultKey);
      Method resultMethod = ReflectionInvoker.method(-5075969598610305291L, key);
      Object result;
      try {
        result = resultMethod.invoke(holder, resultArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (Boolean) result;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  private static void throwBadArgument(int i) {
    long key = 137999865272438L;
    String format = decodeString(1728944370 - 27278, 1728944370 - 15893, (int) key);
    Object[] objArr = new Object[3];
    switch (i) {
      case 3:
        objArr[0] = decodeString(1728944370 - 27276, -1728944370 - -(char) -30791, (int) key);
        break;
      default:
        objArr[0] = decodeString(1728944370 - 27275, -1728944370 - -11882, (int) key);
        break;
    }
    objArr[1] = decodeString(1728944370 - 27257, 1728944370 - 8141, (int) key);
    switch (i) {
      case 1:
        objArr[2] = decodeString(1728944370 - 27255, 1728944370 - 6997, (int) key);
        break;
      case 2:
        objArr[2] = decodeString(1728944370 - 27256, -1728944370 - -28192, (int) key);
        break;
      case 3:
        objArr[2] = decodeString(1728944370 - 27253, 1728944370 - 12743, (int) key);
        break;
      default:
        objArr[2] = decodeString(1728944370 - 27258, -1728944370 - -8274, (int) key);
        break;
    }
    throw new IllegalArgumentException(String.format(format, objArr));
  }

  public static void setTestMode(boolean z) {
    testMode = z;
  }

  public static boolean getTestMode() {
    return testMode;
  }

  public static boolean isLive() {
    try {
      return !getTestMode();
    } catch (IllegalArgumentException e) {
      throw rethrow(wrapError(e));
    }
  }

  private static Throwable wrapError(Throwable th) {
    return th;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static String decodeString(int id, int seed, int key) {
    int index = (id ^ key ^ 0xfffff61f) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] charArray = encodedStrings[index].toCharArray();
      int offset;
      switch (charArray[0] & 0xff) {
        case 0:
          offset = 133;
          break;
        case 1:
          offset = 105;
          break;
        case 2:
          offset = 49;
          break;
        case 3:
          offset = 232;
          break;
        case 4:
          offset = 42;
          break;
        case 5:
          offset = 187;
          break;
        case 6:
          offset = 59;
          break;
        case 7:
          offset = 172;
          break;
        case 8:
          offset = 162;
          break;
        case 9:
          offset = 120;
          break;
        case 10:
          offset = 69;
          break;
        case 11:
          offset = 149;
          break;
        case 12:
          offset = 28;
          break;
        case 13:
          offset = 116;
          break;
        case 14:
          offset = 158;
          break;
        case 15:
          offset = 248;
          break;
        case 16:
          offset = 100;
          break;
        case 17:
          offset = 152;
          break;
        case 18:
          offset = 185;
          break;
        case 19:
          offset = 159;
          break;
        case 20:
          offset = 122;
          break;
        case 21:
          offset = 255;
          break;
        case 22:
          offset = 222;
          break;
        case 23:
          offset = 128;
          break;
        case 24:
          offset = 57;
          break;
        case 25:
          offset = 110;
          break;
        case 26:
          offset = 27;
          break;
        case 27:
          offset = 81;
          break;
        case 28:
          offset = 16;
          break;
        case 29:
          offset = 46;
          break;
        case 30:
          offset = 43;
          break;
        case 31:
          offset = 51;
          break;
        case 32:
          offset = 12;
          break;
        case 33:
          offset = 136;
          break;
        case 34:
          offset = 160;
          break;
        case 35:
          offset = 238;
          break;
        case 36:
          offset = 209;
          break;
        case 37:
          offset = 31;
          break;
        case 38:
          offset = 3;
          break;
        case 39:
          offset = 112;
          break;
        case 40:
          offset = 54;
          break;
        case 41:
          offset = 179;
          break;
        case 42:
          offset = 73;
          break;
        case 43:
          offset = 186;
          break;
        case 44:
          offset = 109;
          break;
        case 45:
          offset = 89;
          break;
        case 46:
          offset = 9;
          break;
        case 47:
          offset = 66;
          break;
        case 48:
          offset = 2;
          break;
        case 49:
          offset = 250;
          break;
        case 50:
          offset = 249;
          break;
        case 51:
          offset = 119;
          break;
        case 52:
          offset = 206;
          break;
        case 53:
          offset = 150;
          break;
        case 54:
          offset = 180;
          break;
        case 55:
          offset = 213;
          break;
        case 56:
          offset = 211;
          break;
        case 57:
          offset = 231;
          break;
        case 58:
          offset = 208;
          break;
        case 59:
          offset = 103;
          break;
        case 60:
          offset = 7;
          break;
        case 61:
          offset = 63;
          break;
        case 62:
          offset = 64;
          break;
        case 63:
          offset = 108;
          break;
        case 64:
          offset = 151;
          break;
        case 65:
          offset = 55;
          break;
        case 66:
          offset = 196;
          break;
        case 67:
          offset = 26;
          break;
        case 68:
          offset = 25;
          break;
        case 69:
          offset = 184;
          break;
        case 70:
          offset = 161;
          break;
        case 71:
          offset = 137;
          break;
        case 72:
          offset = 37;
          break;
        case 73:
          offset = 242;
          break;
        case 74:
          offset = 156;
          break;
        case 75:
          offset = 38;
          break;
        case 76:
          offset = 192;
          break;
        case 77:
          offset = 35;
          break;
        case 78:
          offset = 140;
          break;
        case 79:
          offset = 8;
          break;
        case 80:
          offset = 118;
          break;
        case 81:
          offset = 204;
          break;
        case 82:
          offset = 48;
          break;
        case 83:
          offset = 87;
          break;
        case 84:
          offset = 254;
          break;
        case 85:
          offset = 45;
          break;
        case 86:
          offset = 4;
          break;
        case 87:
          offset = 235;
          break;
        case 88:
          offset = 11;
          break;
        case 89:
          offset = 80;
          break;
        case 90:
          offset = 183;
          break;
        case 91:
          offset = 86;
          break;
        case 92:
          offset = 72;
          break;
        case 93:
          offset = 168;
          break;
        case 94:
          offset = 84;
          break;
        case 95:
          offset = 207;
          break;
        case 96:
          offset = 68;
          break;
        case 97:
          offset = 62;
          break;
        case 98:
          offset = 147;
          break;
        case 99:
          offset = 65;
          break;
        case 100:
          offset = 77;
          break;
        case 101:
          offset = 126;
          break;
        case 102:
          offset = 138;
          break;
        case 103:
          offset = 154;
          break;
        case 104:
          offset = 50;
          break;
        case 105:
          offset = 253;
          break;
        case 106:
          offset = 197;
          break;
        case 107:
          offset = 143;
          break;
        case 108:
          offset = 164;
          break;
        case 109:
          offset = 170;
          break;
        case 110:
          offset = 198;
          break;
        case 111:
          offset = 142;
          break;
        case 112:
          offset = 75;
          break;
        case 113:
          offset = 114;
          break;
        case 114:
          offset = 229;
          break;
        case 115:
          offset = 220;
          break;
        case 116:
          offset = 60;
          break;
        case 117:
          offset = 165;
          break;
        case 118:
          offset = 95;
          break;
        case 119:
          offset = 141;
          break;
        case 120:
          offset = 221;
          break;
        case 121:
          offset = 96;
          break;
        case 122:
          offset = 199;
          break;
        case 123:
          offset = 177;
          break;
        case 124:
          offset = 202;
          break;
        case 125:
          offset = 175;
          break;
        case 126:
          offset = 1;
          break;
        case 127:
          offset = 214;
          break;
        case 128:
          offset = 74;
          break;
        case 129:
          offset = 247;
          break;
        case 130:
          offset = 252;
          break;
        case 131:
          offset = 181;
          break;
        case 132:
          offset = 71;
          break;
        case 133:
          offset = 47;
          break;
        case 134:
          offset = 146;
          break;
        case 135:
          offset = 243;
          break;
        case 136:
          offset = 200;
          break;
        case 137:
          offset = 132;
          break;
        case 138:
          offset = 201;
          break;
        case 139:
          offset = 171;
          break;
        case 140:
          offset = 205;
          break;
        case 141:
          offset = 139;
          break;
        case 142:
          offset = 52;
          break;
        case 143:
          offset = 41;
          break;
        case 144:
          offset = 191;
          break;
        case 145:
          offset = 92;
          break;
        case 146:
          offset = 130;
          break;
        case 147:
          offset = 190;
          break;
        case 148:
          offset = 21;
          break;
        case 149:
          offset = 237;
          break;
        case 150:
          offset = 123;
          break;
        case 151:
          offset = 113;
          break;
        case 152:
          offset = 176;
          break;
        case 153:
          offset = 23;
          break;
        case 154:
          offset = 167;
          break;
        case 155:
          offset = 155;
          break;
        case 156:
          offset = 225;
          break;
        case 157:
          offset = 90;
          break;
        case 158:
          offset = 224;
          break;
        case 159:
          offset = 85;
          break;
        case 160:
          offset = 29;
          break;
        case 161:
          offset = 117;
          break;
        case 162:
          offset = 61;
          break;
        case 163:
          offset = 212;
          break;
        case 164:
          offset = 94;
          break;
        case 165:
          offset = 124;
          break;
        case 166:
          offset = 236;
          break;
        case 167:
          offset = 98;
          break;
        case 168:
          offset = 228;
          break;
        case 169:
          offset = 24;
          break;
        case 170:
          offset = 195;
          break;
        case 171:
          offset = 58;
          break;
        case 172:
          offset = 246;
          break;
        case 173:
          offset = 14;
          break;
        case 174:
          offset = 79;
          break;
        case 175:
          offset = 82;
          break;
        case 176:
          offset = 210;
          break;
        case 177:
          offset = 144;
          break;
        case 178:
          offset = 18;
          break;
        case 179:
          offset = 134;
          break;
        case 180:
          offset = 166;
          break;
        case 181:
          offset = 121;
          break;
        case 182:
          offset = 145;
          break;
        case 183:
          offset = 127;
          break;
        case 184:
          offset = 53;
          break;
        case 185:
          offset = 244;
          break;
        case 186:
          offset = 125;
          break;
        case 187:
          offset = 115;
          break;
        case 188:
          offset = 215;
          break;
        case 189:
          offset = 217;
          break;
        case 190:
          offset = 20;
          break;
        case 191:
          offset = 44;
          break;
        case 192:
          offset = 251;
          break;
        case 193:
          offset = 22;
          break;
        case 194:
          offset = 107;
          break;
        case 195:
          offset = 135;
          break;
        case 196:
          offset = 97;
          break;
        case 197:
          offset = 99;
          break;
        case 198:
          offset = 173;
          break;
        case 199:
          offset = 56;
          break;
        case 200:
          offset = 194;
          break;
        case 201:
          offset = 230;
          break;
        case 202:
          offset = 131;
          break;
        case 203:
          offset = 36;
          break;
        case 204:
          offset = 226;
          break;
        case 205:
          offset = 178;
          break;
        case 206:
          offset = 83;
          break;
        case 207:
          offset = 245;
          break;
        case 208:
          offset = 102;
          break;
        case 209:
          offset = 223;
          break;
        case 210:
          offset = 34;
          break;
        case 211:
          offset = 239;
          break;
        case 212:
          offset = 169;
          break;
        case 213:
          offset = 78;
          break;
        case 214:
          offset = 70;
          break;
        case 215:
          offset = 88;
          break;
        case 216:
          offset = 5;
          break;
        case 217:
          offset = 30;
          break;
        case 218:
          offset = 10;
          break;
        case 219:
          offset = 19;
          break;
        case 220:
          offset = 0;
          break;
        case 221:
          offset = 241;
          break;
        case 222:
          offset = 6;
          break;
        case 223:
          offset = 218;
          break;
        case 224:
          offset = 182;
          break;
        case 225:
          offset = 101;
          break;
        case 226:
          offset = 219;
          break;
        case 227:
          offset = 13;
          break;
        case 228:
          offset = 106;
          break;
        case 229:
          offset = 153;
          break;
        case 230:
          offset = 111;
          break;
        case 231:
          offset = 104;
          break;
        case 232:
          offset = 227;
          break;
        case 233:
          offset = 17;
          break;
        case 234:
          offset = 174;
          break;
        case 235:
          offset = 193;
          break;
        case 236:
          offset = 203;
          break;
        case 237:
          offset = 32;
          break;
        case 238:
          offset = 233;
          break;
        case 239:
          offset = 33;
          break;
        case 240:
          offset = 93;
          break;
        case 241:
          offset = 39;
          break;
        case 242:
          offset = 240;
          break;
        case 243:
          offset = 129;
          break;
        case 244:
          offset = 163;
          break;
        case 245:
          offset = 188;
          break;
        case 246:
          offset = 67;
          break;
        case 247:
          offset = 40;
          break;
        case 248:
          offset = 91;
          break;
        case 249:
          offset = 216;
          break;
        case 250:
          offset = 15;
          break;
        case 251:
          offset = 76;
          break;
        case 252:
          offset = 157;
          break;
        case 253:
          offset = 148;
          break;
        case 254:
          offset = 189;
          break;
        default:
          offset = 234;
          break;
      }
      int seedKey = seed ^ key;
      int evenMask = (seedKey & 0xff) - offset;
      if (evenMask < 0) {
        evenMask += 256;
      }
      int oddMask = ((seedKey & 0xffff) >>> 8) - offset;
      if (oddMask < 0) {
        oddMask += 256;
      }
      for (int position = 0; position < charArray.length; position++) {
        char c = charArray[position];
        if (position % 2 == 0) {
          charArray[position] = (char) (c ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ charArray[position]) & 0xff;
        } else {
          charArray[position] = (char) (c ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ charArray[position]) & 0xff;
        }
      }
      decodedStrings[index] = new String(charArray).intern();
    }
    return decodedStrings[index];
  }

  private static String rnd(String chunk, int seed) {
    char[] charArray = chunk.toCharArray();
    int position = 0;
    do {
      int mask;
      switch (position % 7) {
        case 0:
          mask = 12;
          break;
        case 1:
          mask = 12;
          break;
        case 2:
          mask = 89;
          break;
        case 3:
          mask = 127;
          break;
        case 4:
          mask = 110;
          break;
        case 5:
          mask = 13;
          break;
        default:
          mask = 32;
          break;
      }
      charArray[position] = (char) (charArray[position] ^ (seed ^ mask));
      position++;
    } while (position < charArray.length);
    return new String(charArray).intern();
  }
}
