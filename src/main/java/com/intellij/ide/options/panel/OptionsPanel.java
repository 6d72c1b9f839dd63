/*
 * Builds the content panel of a settings page and keeps its widgets in step with a SettingsModel.
 * createContentPanel stacks an HTML text pane, a hint component, a button row, a second row and a
 * final options row in one GridBag column. The helper methods build sub-panels with GroupLayout
 * and register Consumers on the model, so button enabled state, checkbox selection and label
 * visibility follow model updates, while checkbox clicks are written back to the model. Almost
 * every call goes through ReflectionInvoker by numeric id, with a long key derived by XOR from the
 * caller's key. Text keys come from decryptString, which depends on the static initializer having
 * filled encodedStrings first.
 */
package com.intellij.ide.options.panel;

import com.intellij.ide.inproduct.Messages;
import com.intellij.ide.inproduct.HintComponent;
import com.intellij.ide.inproduct.options.model.HintText;
import com.intellij.ide.inproduct.options.model.Settings;
import com.intellij.ide.inproduct.options.model.SettingsModel;
import com.intellij.ide.inproduct.options.model.Validator;
import com.intellij.ide.ui.laf.darcula.ui.DarculaCheckBoxUI;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.HTMLEditorKitBuilder;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.StyleSheetUtil;
import com.intellij.util.ui.SwingHelper;
import com.jetbrains.codeWithMe.model.ReflectionInvoker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.ButtonUI;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NotNull;

/**
 * The model passed to the constructor goes to ConfigurablePanel. createContentPanel reads a
 * SettingsModel back from this through ReflectionInvoker.getField, using the same id each time,
 * and casts it to Settings where a Settings is needed.
 */
class OptionsPanel extends ConfigurablePanel<SettingsModel> {
  /**
   * Filled exactly once by the static initializer with 33 interned entries; decryptString reads a
   * slot from it the first time that slot is requested.
   */
  private static final String[] encodedStrings;
  /**
   * Lazy cache parallel to encodedStrings. A null slot means the entry has not been decoded yet;
   * once set, a slot is never cleared.
   */
  private static final String[] decodedStrings;

  /**
   * The title passed to the superclass comes from Messages.message, using a key from decryptString
   * and no format arguments. Both the superclass key and the message key are derived from j by
   * XOR, so a different j selects different keys.
   */
  OptionsPanel(long j, @NotNull SettingsModel settingsModel) {
    super(settingsModel, j ^ 0x531ed81090a9L, Messages.message(decryptString(-1465624740 - -5998, 1465624740 + 20607, (int) j), j ^ 0x7e7e0465bc35L, new Object[0]));
  }

  /**
   * Assembles the page top to bottom. It creates the outer panel, resolves the texts, builds the
   * button, the hint, the label panel and the rows, and adds them in order. Every Method.invoke
   * here unwraps InvocationTargetException, so the invoked method's own exception reaches the
   * caller, not the reflection wrapper. The outer catch sends any Throwable through sneakyThrow,
   * so checked exceptions escape even though none are declared.
   */
  @Override // com.intellij.ide.options.panel.ConfigurablePanel
  @NotNull
  JPanel createContentPanel(long j) {
    try {
      // Each derived key is passed to exactly one kind of call further down. Because all of them
      // are j XOR a constant, they change together whenever j changes.
      long j2 = j ^ 0x1d97539b76fcL;
      long j3 = j ^ 0x4ab69bc0dcaL;
      long j4 = j ^ 0x6dc64caceec5L;
      long j5 = j ^ 0x468600013fe8L;
      long j6 = j ^ 0x64c4ee9eff29L;
      long j7 = j ^ 0x4511c71f8ca3L;
      long j8 = j ^ 0x6c3816c63fd7L;
      long j9 = j ^ 0x26aa066fc5d0L;
      // Splits j9 into a top byte, a 32-bit middle and a 24-bit low part, which is the form the
      // callee takes. The callee rebuilds the long with the shift formula seen in
      // createHintComponent. For example, 0x0102030405060708 splits into 0x01, 0x02030405 and
      // 0x060708, and those reassemble to the same value.
      byte b = (byte) (j9 >>> 56);
      int i = (int) ((j9 << 8) >>> 32);
      int i2 = (int) ((j9 << 40) >>> 40);
      long j10 = j ^ 0x2e2f085b3c4aL;
      long j11 = j ^ 0x18b3b169a9f9L;
      byte b2 = (byte) (j11 >>> 56);
      int i3 = (int) ((j11 << 8) >>> 32);
      int i4 = (int) ((j11 << 40) >>> 40);
      long j12 = j ^ 0x1f282d4656c8L;
      byte b3 = (byte) (j12 >>> 56);
      int i5 = (int) ((j12 << 8) >>> 32);
      int i6 = (int) ((j12 << 40) >>> 40);
      // The outer panel comes from a static factory whose only arguments are a fresh GridBagLayout
      // and j2. The result is cast to JBPanel, and every row below is added to it.
      Object[] createArgs = ReflectionInvoker.createArgs(new GridBagLayout(), j2);
      Method findMethod = ReflectionInvoker.findMethod(9077663307708248014L, j);
      JBPanel jBPanel;
      try {
        jBPanel = (JBPanel) findMethod.invoke(null, createArgs);
      } catch (InvocationTargetException e) {
        // Rethrowing the target exception lets the reflected method's own failure propagate. The
        // InvocationTargetException wrapper is discarded.
        throw e.getTargetException();
      }
      // All rows fill their cell in both directions and stick to the top-left corner. With weightx
      // 1 the single column takes the full panel width.
      GridBag gridBag = new GridBag().setDefaultFill(GridBagConstraints.BOTH).setDefaultAnchor(GridBagConstraints.NORTHWEST);
      gridBag.setDefaultWeightX(1.0d);
      // Text lookups use this same static method id with a decryptString key, j3 and an empty
      // argument array, as at 117, 126 and 221. The result is kept as Object here and used as the
      // first button's text.
      Object[] createArgs2 = ReflectionInvoker.createArgs(decryptString(-981583230 - 23374, -981583230 - 26472, (int) j), j3, new Object[0]);
      Method findMethod2 = ReflectionInvoker.findMethod(9140695068799078212L, j);
      Object invoke;
      try {
        invoke = findMethod2.invoke(null, createArgs2);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The model is read once here, and the lambda at 99 captures this reference. Later reads of
      // the same field happen separately rather than reusing this local.
      SettingsModel settingsModel = (SettingsModel) ReflectionInvoker.getField(9077608991603917384L, j).get(this);
      Object[] createArgs3 = ReflectionInvoker.createArgs(settingsModel);
      Method findMethod3 = ReflectionInvoker.findMethod(9075856339979355710L, j);
      try {
        // A static call that takes only the model. Its return value is ignored, so the call
        // matters only for its effect on the model or elsewhere.
        findMethod3.invoke(null, createArgs3);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The first button is built by an instance method from the looked-up text, key j4 and a
      // Runnable that calls performAction on the model captured at 91.
      Object[] createArgs4 = ReflectionInvoker.createArgs(invoke, j4, (Runnable) () -> {
        settingsModel.performAction();
      });
      Method findMethod4 = ReflectionInvoker.findMethod(9031479334234154983L, j);
      JButton jButton;
      try {
        jButton = (JButton) findMethod4.invoke(this, createArgs4);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      SwingHelper.HtmlViewerBuilder htmlViewerBuilder = new SwingHelper.HtmlViewerBuilder();
      // The pane's editor kit is replaced below. Replacing the kit also replaces the document, so
      // setText must come after setEditorKit or the text would be lost.
      JEditorPane htmlPane = htmlViewerBuilder.create();
      // The two loaded sheets are added to the default sheet, and rules from added sheets are
      // consulted together with it. The combined sheet is then handed to the kit builder.
      StyleSheet defaultStyleSheet = StyleSheetUtil.getDefaultStyleSheet();
      defaultStyleSheet.addStyleSheet(StyleSheetUtil.loadStyleSheet(decryptString(-981583230 - 23371, -981583230 - 17794, (int) j)));
      defaultStyleSheet.addStyleSheet(StyleSheetUtil.loadStyleSheet(decryptString(-981583230 - 23372, -981583230 - 16987, (int) j)));
      HTMLEditorKitBuilder hTMLEditorKitBuilder = new HTMLEditorKitBuilder();
      hTMLEditorKitBuilder.withStyleSheet(defaultStyleSheet);
      htmlPane.setEditorKit(hTMLEditorKitBuilder.build());
      Object[] createArgs5 = ReflectionInvoker.createArgs(decryptString(-981583230 - 23377, -981583230 + -(char) -29844, (int) j), j3, new Object[0]);
      Method findMethod5 = ReflectionInvoker.findMethod(9140695068799078212L, j);
      String paneText;
      try {
        paneText = (String) findMethod5.invoke(null, createArgs5);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      htmlPane.setText(paneText);
      Object[] createArgs6 = ReflectionInvoker.createArgs(decryptString(-981583230 - 23378, 981583230 + 26505, (int) j), j3, new Object[0]);
      Method findMethod6 = ReflectionInvoker.findMethod(9140695068799078212L, j);
      String labelText;
      try {
        labelText = (String) findMethod6.invoke(null, createArgs6);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The label starts hidden with a 14 px top border. Its visibility changes only through the
      // validator consumer registered below.
      JLabel jLabel = new JLabel(labelText, AnimatedIcon.Default.INSTANCE, SwingConstants.LEADING);
      jLabel.setBorder(JBUI.Borders.emptyTop(14));
      jLabel.setVisible(false);
      SettingsModel settingsModel2 = (SettingsModel) ReflectionInvoker.getField(9077608991603917384L, j).get(this);
      // Registers a Consumer<Validator> on the model, keyed by a static field value and j5. Each
      // time it runs, it recomputes the label's visibility.
      Object[] createArgs7 = ReflectionInvoker.createArgs(ReflectionInvoker.getField(9068453496590965750L, j).get(null), j5, (Consumer<Validator>) validator -> {
        try {
          // The lambda uses a fixed key rather than the enclosing j. Its reflected lookup
          // therefore does not depend on the key createContentPanel was called with.
          long j13 = 121684623679355L;
          long j14 = j13 ^ 0x4b8c5e404952L;
          String token = FlowGuard.token();
          boolean visible = false;
          // Without a guard token a missing validator keeps the label hidden.
          if (token != null || validator != null) {
            // The validator's reflected method is invoked on the validator with the key j14, and
            // its Boolean result becomes the label's visibility.
            Object[] validateArgs = ReflectionInvoker.createArgs(j14);
            Method validateMethod = ReflectionInvoker.findMethod(-2510993088888624581L, j13);
            try {
              visible = (Boolean) validateMethod.invoke(validator, validateArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          // Reached with false whenever the reflected check is skipped. A run without the check
          // therefore hides a label that an earlier run had shown.
          jLabel.setVisible(visible);
        } catch (Throwable t) {
          // Swing's Consumer cannot throw checked exceptions, so any failure from the reflected
          // check is rethrown unchecked through sneakyThrow.
          throw sneakyThrow(t);
        }
      });
      Method findMethod7 = ReflectionInvoker.findMethod(9066116325824442346L, j);
      try {
        findMethod7.invoke(settingsModel2, createArgs7);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Slot 0 holds the first button and slot 1 a second button from another instance method
      // keyed by j6. The array is then combined into one component by a static call with j7.
      JComponent[] jComponentArr = new JComponent[2];
      jComponentArr[0] = jButton;
      Object[] createArgs8 = ReflectionInvoker.createArgs(j6);
      Method findMethod8 = ReflectionInvoker.findMethod(9030408910379332827L, j);
      try {
        jComponentArr[1] = (JButton) findMethod8.invoke(this, createArgs8);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] createArgs9 = ReflectionInvoker.createArgs(j7, jComponentArr);
      Method findMethod9 = ReflectionInvoker.findMethod(9030548688907148113L, j);
      Object invoke2;
      try {
        invoke2 = findMethod9.invoke(null, createArgs9);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The combined buttons, the hidden label and j8 go into a static call that returns the
      // JPanel later passed into the options row at 229.
      Object[] createArgs10 = ReflectionInvoker.createArgs(invoke2, jLabel, j8);
      Method findMethod10 = ReflectionInvoker.findMethod(8954920954117136278L, j);
      JPanel jPanel;
      try {
        jPanel = (JPanel) findMethod10.invoke(null, createArgs10);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // An untyped field of this and the model, cast to Settings, are the first two arguments of
      // the static call that produces row2.
      Object obj = ReflectionInvoker.getField(9077132871981354989L, j).get(this);
      Settings settings = (Settings) ReflectionInvoker.getField(9077608991603917384L, j).get(this);
      // The empty JBPanel is only handed to the Row2 factory. The panel is not added anywhere in
      // this method.
      JBPanel jBPanel3 = new JBPanel();
      // The arguments line up with layoutButtonRow's parameters: the model, the three parts of j9
      // and the first button.
      Object[] createArgs11 = ReflectionInvoker.createArgs((SettingsModel) ReflectionInvoker.getField(9077608991603917384L, j).get(this), Byte.valueOf(b), Integer.valueOf(i), Integer.valueOf(i2), jButton);
      Method findMethod11 = ReflectionInvoker.findMethod(8954851554681898118L, j);
      Object invoke3;
      try {
        invoke3 = findMethod11.invoke(this, createArgs11);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The two nulls, false and j10 fill the remaining parameters of the Row2 factory. The result
      // is cast to Row2 and added as the third row.
      Object[] createArgs12 = ReflectionInvoker.createArgs(obj, settings, jBPanel3, invoke3, null, null, false, Long.valueOf(j10));
      Method findMethod12 = ReflectionInvoker.findMethod(8949903990512926082L, j);
      Row2 row2;
      try {
        row2 = (Row2) findMethod12.invoke(null, createArgs12);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The HTML pane is the first row and spans the whole line. nextLine().next() starts each row
      // in the first cell of a new line.
      jBPanel.add(htmlPane, gridBag.nextLine().next().coverLine());
      // The arguments line up with createHintComponent's parameters: the model plus the byte, int
      // and int split from j11.
      Object[] createArgs13 = ReflectionInvoker.createArgs((SettingsModel) ReflectionInvoker.getField(9077608991603917384L, j).get(this), Byte.valueOf(b2), Integer.valueOf(i3), Integer.valueOf(i4));
      Method findMethod13 = ReflectionInvoker.findMethod(8955119391034667602L, j);
      JComponent jComponent;
      try {
        jComponent = (JComponent) findMethod13.invoke(null, createArgs13);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      jBPanel.add(jComponent, gridBag.nextLine().next());
      jBPanel.add(row2, gridBag.nextLine().next());
      Settings settings2 = (Settings) ReflectionInvoker.getField(9077608991603917384L, j).get(this);
      Object[] createArgs14 = ReflectionInvoker.createArgs(decryptString(-981583230 - 23375, -981583230 - 17026, (int) j), j3, new Object[0]);
      Method findMethod14 = ReflectionInvoker.findMethod(9140695068799078212L, j);
      Object invoke4;
      try {
        invoke4 = findMethod14.invoke(null, createArgs14);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The parts of j12 are interleaved with the model, the label panel and the text invoke4, in
      // the order the called instance method expects.
      Object[] createArgs15 = ReflectionInvoker.createArgs(Byte.valueOf(b3), settings2, jPanel, Integer.valueOf(i5), invoke4, Integer.valueOf(i6), null, false);
      Method findMethod15 = ReflectionInvoker.findMethod(9077169343883849160L, j);
      Row2 optionsRow;
      try {
        optionsRow = (Row2) findMethod15.invoke(this, createArgs15);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // This is the only row with weighty 1, so it absorbs all extra height. Together with the
      // NORTHWEST anchor, that keeps the earlier rows packed at the top.
      jBPanel.add(optionsRow, gridBag.nextLine().next().coverLine().insetTop(16).weighty(1.0d));
      return jBPanel;
    } catch (Throwable t) {
      // Any Throwable, checked or not, leaves the method unchanged, apart from having been
      // unwrapped at the reflective calls.
      throw sneakyThrow(t);
    }
  }

  /**
   * Puts two components in one column, top-aligned, on a panel obtained by a reflected static
   * call. The default candidate is one of the two arguments, chosen by whether FlowGuard.token()
   * is null. That default is replaced by the factory result whenever j is non-negative, and the
   * cast at 260 expects a JBPanel.
   */
  @NotNull
  private static JPanel layoutComponentPair(@NotNull JComponent jComponent, @NotNull JComponent jComponent2, long j) {
    try {
      long j2 = j ^ 0x4edd6fce4f83L;
      String token = FlowGuard.token();
      Object panelCandidate = token != null ? jComponent : jComponent2;
      // The panel is only created for non-negative keys.
      if (j >= 0) {
        Object[] createArgs3 = ReflectionInvoker.createArgs(Long.valueOf(j2));
        Method findMethod3 = ReflectionInvoker.findMethod(4767333875636621668L, j);
        try {
          panelCandidate = findMethod3.invoke(null, createArgs3);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      JBPanel jBPanel = (JBPanel) panelCandidate;
      // Installing the layout with empty groups and adding components afterwards works because
      // GroupLayout reads its groups only when the container is laid out.
      GroupLayout groupLayout = new GroupLayout(jBPanel);
      GroupLayout.SequentialGroup verticalGroup = groupLayout.createSequentialGroup();
      GroupLayout.ParallelGroup horizontalGroup = groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
      groupLayout.setHorizontalGroup(horizontalGroup);
      groupLayout.setVerticalGroup(verticalGroup);
      jBPanel.setLayout(groupLayout);
      // In the horizontal group both components share the leading edge.
      horizontalGroup.addComponent(jComponent).addComponent(jComponent2);
      // In the vertical group they are stacked, and the trailing gap, from 0 up to
      // Short.MAX_VALUE, takes any spare height so both components stay at the top.
      verticalGroup.addComponent(jComponent).addComponent(jComponent2).addGap(0, 0, Short.MAX_VALUE);
      return jBPanel;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Rebuilds the long key from its byte and int parts, asks the model for a HintText by a
   * reflected instance method with j2 and a static field value, and wraps the result in a
   * HintComponent keyed by j3.
   */
  @NotNull
  private static JComponent createHintComponent(@NotNull SettingsModel settingsModel, byte b, int i, int i2) {
    try {
      // The reverse of the split done by callers. The byte fills bits 56 to 63, i fills bits 24 to
      // 55, and i2 fills bits 0 to 23. Any sign extension of b or i is shifted out. For example,
      // b=0x01, i=0x02030405 and i2=0x060708 give 0x0102030405060708.
      long j = ((long) b << 56) | (((long) i << 32) >>> 8) | (((long) i2 << 40) >>> 40);
      long j2 = j ^ 0x7a825122e635L;
      long j3 = j ^ 0xde7bffcc50aL;
      Object[] createArgs2 = ReflectionInvoker.createArgs(Long.valueOf(j2), ReflectionInvoker.getField(-3041288925527644856L, j).get(null));
      Method findMethod2 = ReflectionInvoker.findMethod(-3155464545088586309L, j);
      Object invoke;
      try {
        invoke = findMethod2.invoke(settingsModel, createArgs2);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The reflected result is cast to HintText, so the method must return a HintText or null.
      return new HintComponent(j3, (HintText) invoke);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Builds the button row panel and ties the button's enabled state to the model. It fills a
   * GroupLayout with a checkbox row and, when the model has hint text, a hint row. The rebuilt key
   * j feeds every lookup, and the parts of j6 are passed on to the hint row builder.
   */
  @NotNull
  private JComponent layoutButtonRow(@NotNull SettingsModel settingsModel, byte b, int i, int i2, @NotNull JButton jButton) {
    try {
      long j = ((long) b << 56) | (((long) i << 32) >>> 8) | (((long) i2 << 40) >>> 40);
      long j2 = j ^ 0x44f7f67b584L;
      long j3 = j ^ 0x602c066efa38L;
      long j4 = j ^ 0x5c12c151767cL;
      long j5 = j ^ 0x449be6248a1cL;
      long j6 = j ^ 0x26e140c87098L;
      byte b2 = (byte) (j6 >>> 56);
      int i3 = (int) ((j6 << 8) >>> 32);
      int i4 = (int) ((j6 << 40) >>> 40);
      // The JBPanel cast at 318 needs the reflected factory, which runs only when i is
      // non-negative. Otherwise the button is the candidate.
      Object panelCandidate = jButton;
      // The panel is only created for non-negative keys.
      if (i >= 0) {
        Object[] createArgs3 = ReflectionInvoker.createArgs(Long.valueOf(j2));
        Method findMethod3 = ReflectionInvoker.findMethod(-5174721231921337501L, j);
        try {
          panelCandidate = findMethod3.invoke(null, createArgs3);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      JBPanel jBPanel = (JBPanel) panelCandidate;
      // The layout's groups are passed to layoutCheckBoxRow and layoutHintRow, which append their
      // components to the same horizontal and vertical groups.
      GroupLayout groupLayout = new GroupLayout(jBPanel);
      GroupLayout.SequentialGroup verticalGroup = groupLayout.createSequentialGroup();
      GroupLayout.ParallelGroup horizontalGroup = groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
      groupLayout.setHorizontalGroup(horizontalGroup);
      groupLayout.setVerticalGroup(verticalGroup);
      jBPanel.setLayout(groupLayout);
      // Registers a Consumer<Boolean> on the model that enables or disables the button. The button
      // passed in thus follows that model property for as long as the model keeps the listener.
      Object[] createArgs4 = ReflectionInvoker.createArgs(ReflectionInvoker.getField(-5052041645005674395L, j).get(null), j3, (Consumer<Boolean>) bool -> {
        jButton.setEnabled(bool.booleanValue());
      });
      Method findMethod4 = ReflectionInvoker.findMethod(-5187735099939132870L, j);
      try {
        findMethod4.invoke(settingsModel, createArgs4);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The arguments line up with layoutCheckBoxRow's parameters. Its rows are appended to the
      // groups before any hint row, so the checkbox row sits above the hint row.
      Object[] createArgs5 = ReflectionInvoker.createArgs(Long.valueOf(j4), settingsModel, groupLayout, horizontalGroup, verticalGroup);
      Method findMethod5 = ReflectionInvoker.findMethod(-5074116050364659510L, j);
      try {
        findMethod5.invoke(this, createArgs5);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The hint text is requested from the model with j5 and a static field value. A null result
      // skips the hint row entirely.
      Object[] createArgs6 = ReflectionInvoker.createArgs(Long.valueOf(j5), ReflectionInvoker.getField(-5052631409320662581L, j).get(null));
      Method findMethod6 = ReflectionInvoker.findMethod(-5180063507933965934L, j);
      HintText hintText;
      try {
        hintText = (HintText) findMethod6.invoke(settingsModel, createArgs6);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Both the sign of the original byte b and a non-null hint are required. The arguments line
      // up with layoutHintRow's parameters, using the parts of j6.
      if (b >= 0 && hintText != null) {
        Object[] createArgs7 = ReflectionInvoker.createArgs(Byte.valueOf(b2), Integer.valueOf(i3), settingsModel, groupLayout, horizontalGroup, verticalGroup, Integer.valueOf(i4), hintText);
        Method findMethod7 = ReflectionInvoker.findMethod(-5073892028519361559L, j);
        try {
          findMethod7.invoke(null, createArgs7);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      // Returns the panel whose GroupLayout now holds the appended rows.
      return jBPanel;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Adds a checkbox and a HintComponent on one line, with a description pane below indented to the
   * checkbox text, to groups owned by the caller. The model drives the checkbox selection through
   * a registered Consumer, and the action listener writes user clicks back to the model.
   */
  private void layoutCheckBoxRow(long j, @NotNull SettingsModel settingsModel, @NotNull GroupLayout groupLayout, @NotNull GroupLayout.ParallelGroup parallelGroup, @NotNull GroupLayout.SequentialGroup sequentialGroup) {
    try {
      long j2 = j ^ 0x7e13ae82be66L;
      long j3 = j ^ 0x2d7ddf3e2b03L;
      long j4 = j ^ 0x3c3ec73f8c44L;
      long j5 = j ^ 0x5fce5fad8cb2L;
      byte b = (byte) (j5 >>> 56);
      int i = (int) ((j5 << 8) >>> 32);
      int i2 = (int) ((j5 << 40) >>> 40);
      long j6 = j ^ 0x56f12f330d76L;
      long j7 = j ^ 0x18892775fc60L;
      long j8 = j ^ 0x6fecc9abdf5fL;
      long j9 = j ^ 0x6ee7d5b95803L;
      byte b2 = (byte) (j9 >>> 56);
      int i3 = (int) ((j9 << 8) >>> 32);
      int i4 = (int) ((j9 << 40) >>> 40);
      // The checkbox text comes from a reflected text lookup only when j is positive. Otherwise
      // the cast at 391 is applied to the sequential group.
      Object labelSource = sequentialGroup;
      // The checkbox text is only looked up for positive keys.
      if (j > 0) {
        Object[] createArgs5 = ReflectionInvoker.createArgs(decryptString(38010300 - (char) -28386, 38010300 - (char) -11646, (int) j), Long.valueOf(j2), new Object[0]);
        Method findMethod5 = ReflectionInvoker.findMethod(-3641653959974601496L, j);
        try {
          labelSource = findMethod5.invoke(null, createArgs5);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      String str = (String) labelSource;
      // The checkbox comes from a static factory given j3 and the text. The string concatenation
      // turns a null text into the string "null" rather than passing null.
      Object[] createArgs6 = ReflectionInvoker.createArgs(Long.valueOf(j3), str + "");
      Method findMethod6 = ReflectionInvoker.findMethod(-3533192888751658554L, j);
      JCheckBox jCheckBox;
      try {
        jCheckBox = (JCheckBox) findMethod6.invoke(null, createArgs6);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Keeps the checkbox selection in step with the model. setSelected does not fire
      // ActionEvents, so this update does not re-enter the action listener and write the value
      // back.
      Object[] createArgs7 = ReflectionInvoker.createArgs(ReflectionInvoker.getField(-3485831231161655783L, j).get(null), j4, (Consumer<Boolean>) bool -> {
        jCheckBox.setSelected(bool.booleanValue());
      });
      Method findMethod7 = ReflectionInvoker.findMethod(-3567648620660646842L, j);
      try {
        findMethod7.invoke(settingsModel, createArgs7);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Writes the new selection to the model through a reflected instance method. A fixed key
      // split into byte, int and int sits around the boolean in the argument list.
      jCheckBox.addActionListener(actionEvent -> {
        try {
          long j10 = 30611580686847L;
          long j11 = j10 ^ 0x2e015765c724L;
          Object[] listenerArgs = ReflectionInvoker.createArgs(ReflectionInvoker.getField(-7903821557611510839L, j10).get(null), Byte.valueOf((byte) (j11 >>> 56)), Integer.valueOf((int) ((j11 << 8) >>> 32)), Boolean.valueOf(jCheckBox.isSelected()), Integer.valueOf((int) ((j11 << 40) >>> 40)));
          Method listenerMethod = ReflectionInvoker.findMethod(-7805696739471625965L, j10);
          try {
            listenerMethod.invoke(settingsModel, listenerArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      // The arguments line up with getCheckBoxTextIndent's parameters, using the parts of j5. The
      // return value is ignored, so this call only affects the checkbox UI state.
      Object[] createArgs8 = ReflectionInvoker.createArgs(Byte.valueOf(b), jCheckBox, Integer.valueOf(i), Integer.valueOf(i2));
      Method findMethod8 = ReflectionInvoker.findMethod(-3532117296898315262L, j);
      try {
        findMethod8.invoke(this, createArgs8);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The description text comes from the same lookup method as the checkbox text. A static
      // factory then turns it into an editor pane in the medium font.
      Object[] createArgs9 = ReflectionInvoker.createArgs(decryptString(38010300 - (char) -28373, -38010300 - -(char) -27406, (int) j), Long.valueOf(j2), new Object[0]);
      Method findMethod9 = ReflectionInvoker.findMethod(-3641653959974601496L, j);
      Object invoke;
      try {
        invoke = findMethod9.invoke(null, createArgs9);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] createArgs10 = ReflectionInvoker.createArgs(invoke, JBFont.medium(), Long.valueOf(j6));
      Method findMethod10 = ReflectionInvoker.findMethod(-3533077837561833918L, j);
      JEditorPane jEditorPane;
      try {
        jEditorPane = (JEditorPane) findMethod10.invoke(null, createArgs10);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Links in the description open through BrowserHyperlinkListener instead of being ignored by
      // the pane.
      jEditorPane.addHyperlinkListener(new BrowserHyperlinkListener());
      Object[] createArgs11 = ReflectionInvoker.createArgs(Long.valueOf(j7), ReflectionInvoker.getField(-3486197625531027674L, j).get(null));
      Method findMethod11 = ReflectionInvoker.findMethod(-3575598904886908946L, j);
      Object invoke2;
      try {
        invoke2 = findMethod11.invoke(settingsModel, createArgs11);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The hint for this row comes from the model through a reflected lookup with j7 and a static
      // field value.
      HintComponent hintComponent = new HintComponent(j8, (HintText) invoke2);
      // ParallelGroup.addGroup returns the same group, so rowGroup is the caller's horizontal
      // group. The checkbox line and the description become two alternative horizontal sequences
      // within it.
      GroupLayout.ParallelGroup rowGroup = parallelGroup.addGroup(groupLayout.createSequentialGroup().addComponent(jCheckBox).addComponent(hintComponent));
      GroupLayout.SequentialGroup indentGroup = groupLayout.createSequentialGroup();
      // The indent comes from a static method, cast to Integer, whose arguments line up with
      // getCheckBoxTextIndent's parameters using the parts of j9.
      Object[] createArgs12 = ReflectionInvoker.createArgs(Byte.valueOf(b2), jCheckBox, Integer.valueOf(i3), Integer.valueOf(i4));
      Method findMethod12 = ReflectionInvoker.findMethod(-3465173404808860294L, j);
      int intValue;
      try {
        intValue = (Integer) findMethod12.invoke(null, createArgs12);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Aligns the description with the checkbox text.
      rowGroup.addGroup(indentGroup.addGap(JBUI.scale(intValue) - jEditorPane.getInsets().left).addComponent(jEditorPane));
      // Vertically the row adds a scaled 14 px gap, then the checkbox and hint aligned on their
      // baseline, then a 1 px gap and the description. Without the first gap, consecutive rows
      // would touch.
      sequentialGroup.addGap(JBUI.scale(14)).addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jCheckBox).addComponent(hintComponent)).addGap(JBUI.scale(1)).addComponent(jEditorPane);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Horizontal offset of the checkbox text; 28 when the UI is not Darcula.
  private static int getCheckBoxTextIndent(byte b, @NotNull JCheckBox jCheckBox, int i, int i2) {
    String token = FlowGuard.token();
    ButtonUI ui = jCheckBox.getUI();
    int isDarcula = ui instanceof DarculaCheckBoxUI ? 1 : 0;
    // With a non-null token the result is the 0 or 1 flag rather than a pixel offset.
    if (token != null) {
      return isDarcula;
    }
    if (isDarcula == 0) {
      return 28;
    }
    // For Darcula, the x of the rectangle DarculaCheckBoxUI reports for the checkbox text is used.
    return ((DarculaCheckBoxUI) ui).getTextRect(jCheckBox).x;
  }

  /**
   * Adds one checkbox and a HintComponent for the given HintText to groups owned by the caller.
   * The model drives the checkbox selection, and clicks are written back to it. The structure
   * matches layoutCheckBoxRow, but there is no description pane and the top gap is smaller.
   */
  private static void layoutHintRow(byte b, int i, @NotNull SettingsModel settingsModel, @NotNull GroupLayout groupLayout, @NotNull GroupLayout.ParallelGroup parallelGroup, @NotNull GroupLayout.SequentialGroup sequentialGroup, int i2, @NotNull HintText hintText) {
    try {
      // Same reassembly as in createHintComponent. Here the byte and the two ints arrive in
      // separate parameter positions, with i2 after the layout arguments.
      long j = ((long) b << 56) | (((long) i << 32) >>> 8) | (((long) i2 << 40) >>> 40);
      long j2 = j ^ 0x4e02f1bb882L;
      long j3 = j ^ 0x578e5ea72de7L;
      long j4 = j ^ 0x46cd46a68aa0L;
      long j5 = j ^ 0x151f4832d9bbL;
      // Without the lookup, the cast at 507 is applied to the HintText itself.
      Object labelSource = hintText;
      // The checkbox text is only looked up for non-negative keys.
      if (i >= 0) {
        Object[] createArgs5 = ReflectionInvoker.createArgs(decryptString(-2082833370 - 4530, 2082833370 + 14734, (int) j), Long.valueOf(j2), new Object[0]);
        Method findMethod5 = ReflectionInvoker.findMethod(-3777880210095425012L, j);
        try {
          labelSource = findMethod5.invoke(null, createArgs5);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      String str = (String) labelSource;
      Object[] createArgs6 = ReflectionInvoker.createArgs(Long.valueOf(j3), str + "");
      Method findMethod6 = ReflectionInvoker.findMethod(-4029620806003953886L, j);
      JCheckBox jCheckBox;
      try {
        jCheckBox = (JCheckBox) findMethod6.invoke(null, createArgs6);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The Consumer only updates the view. Since setSelected fires no ActionEvent, the listener
      // below reacts to user clicks only.
      Object[] createArgs7 = ReflectionInvoker.createArgs(ReflectionInvoker.getField(-3928651530680555330L, j).get(null), j4, (Consumer<Boolean>) bool -> {
        jCheckBox.setSelected(bool.booleanValue());
      });
      Method findMethod7 = ReflectionInvoker.findMethod(-3992071046092744030L, j);
      try {
        findMethod7.invoke(settingsModel, createArgs7);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // The fixed key is independent of this method's own key, so the write-back lookup is the
      // same for every row built here.
      jCheckBox.addActionListener(actionEvent -> {
        try {
          long j6 = 127064831746911L;
          long j7 = j6 ^ 0x46469129b584L;
          Object[] listenerArgs = ReflectionInvoker.createArgs(ReflectionInvoker.getField(-2238684467450314454L, j6).get(null), Byte.valueOf((byte) (j7 >>> 56)), Integer.valueOf((int) ((j7 << 8) >>> 32)), Boolean.valueOf(jCheckBox.isSelected()), Integer.valueOf((int) ((j7 << 40) >>> 40)));
          Method listenerMethod = ReflectionInvoker.findMethod(-2230143367783513165L, j6);
          try {
            listenerMethod.invoke(settingsModel, listenerArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      HintComponent hintComponent = new HintComponent(j5, hintText);
      // Horizontally the checkbox and hint sit side by side in a new sequence inside the caller's
      // parallel group.
      parallelGroup.addGroup(groupLayout.createSequentialGroup().addComponent(jCheckBox).addComponent(hintComponent));
      // The scaled 3 px top gap, versus 14 in layoutCheckBoxRow, keeps the hint row close to the
      // row above it.
      sequentialGroup.addGap(JBUI.scale(3)).addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jCheckBox).addComponent(hintComponent));
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Splits the two encoded blocks into length-prefixed parts and XOR-decodes each part.
  static {
    // Holds 33 slots, which matches decodedStrings. Parts beyond that count would overflow the
    // array.
    String[] strings = new String[33];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // The length of the first part of the first block. Each later length is the character stored
    // just after the previous part.
    char partLength = 27;
    int index = -1;
    // Per-block key. It is XORed with a mask chosen by position, so in the first block position 0
    // uses 57 ^ 114 = 75.
    int key = 57;
    boolean secondPart = false;
    while (true) {
      index++;
      // The pre-increment skips the length character, so each part starts just after it.
      char[] chars = data.substring(index, index + partLength).toCharArray();
      int pos = 0;
      do {
        int mask;
        // Masks repeat every seven characters within a part, restarting at 0 for each part.
        switch (pos % 7) {
          case 0:
            mask = 114;
            break;
          case 1:
            mask = 28;
            break;
          case 2:
            mask = 20;
            break;
          case 3:
            mask = 49;
            break;
          case 4:
            mask = 28;
            break;
          case 5:
            mask = 79;
            break;
          default:
            mask = 21;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        pos++;
      } while (pos < chars.length);
      // Parts are interned and stored in the order they are read, so a part's position in the data
      // is its slot number.
      strings[count++] = new String(chars).intern();
      index += partLength;
      // If more data follows, the character at index is the next part's length. Otherwise this
      // block is finished.
      if (index < dataLength) {
        partLength = data.charAt(index);
        continue;
      }
      if (secondPart) {
        break;
      }
      // Switches to the second block, with its own first-part length and key. The flag makes the
      // next exhaustion end the loop.
      data = "";
      dataLength = "".length();
      partLength = 19;
      index = -1;
      key = 73;
      secondPart = true;
    }
    encodedStrings = strings;
    // Starts empty, and decryptString fills it slot by slot on demand.
    decodedStrings = new String[33];
  }

  // Decodes the string selected by the arguments once and caches the result.
  private static String decryptString(int i, int i2, int i3) {
    // Only the low 16 bits select the slot, which must be below 33 to index both arrays.
    int i4 = (i ^ i3 ^ 0xffffa0b6) & 0xffff;
    // After the first call for a slot, later calls return the cached interned string without
    // decoding.
    if (decodedStrings[i4] == null) {
      char[] charArray = encodedStrings[i4].toCharArray();
      // The first character's low byte picks a starting value from the table. The parameter i is
      // reused to hold it, since its original value is needed only for the slot index.
      switch (charArray[0] & 255) {
        case 0:
          i = 182;
          break;
        case 1:
          i = 148;
          break;
        case 2:
          i = 14;
          break;
        case 3:
          i = 151;
          break;
        case 4:
          i = 20;
          break;
        case 5:
          i = 33;
          break;
        case 6:
          i = 203;
          break;
        case 7:
          i = 128;
          break;
        case 8:
          i = 56;
          break;
        case 9:
          i = 67;
          break;
        case 10:
          i = 179;
          break;
        case 11:
          i = 159;
          break;
        case 12:
          i = 17;
          break;
        case 13:
          i = 89;
          break;
        case 14:
          i = 87;
          break;
        case 15:
          i = 213;
          break;
        case 16:
          i = 74;
          break;
        case 17:
          i = 248;
          break;
        case 18:
          i = 50;
          break;
        case 19:
          i = 119;
          break;
        case 20:
          i = 91;
          break;
        case 21:
          i = 233;
          break;
        case 22:
          i = 96;
          break;
        case 23:
          i = 222;
          break;
        case 24:
          i = 93;
          break;
        case 25:
          i = 133;
          break;
        case 26:
          i = 16;
          break;
        case 27:
          i = 172;
          break;
        case 28:
          i = 134;
          break;
        case 29:
          i = 187;
          break;
        case 30:
          i = 63;
          break;
        case 31:
          i = 77;
          break;
        case 32:
          i = 23;
          break;
        case 33:
          i = 125;
          break;
        case 34:
          i = 25;
          break;
        case 35:
          i = 254;
          break;
        case 36:
          i = 78;
          break;
        case 37:
          i = 189;
          break;
        case 38:
          i = 164;
          break;
        case 39:
          i = 45;
          break;
        case 40:
          i = 216;
          break;
        case 41:
          i = 42;
          break;
        case 42:
          i = 252;
          break;
        case 43:
          i = 4;
          break;
        case 44:
          i = 226;
          break;
        case 45:
          i = 32;
          break;
        case 46:
          i = 36;
          break;
        case 47:
          i = 243;
          break;
        case 48:
          i = 210;
          break;
        case 49:
          i = 173;
          break;
        case 50:
          i = 174;
          break;
        case 51:
          i = 144;
          break;
        case 52:
          i = 129;
          break;
        case 53:
          i = 253;
          break;
        case 54:
          i = 215;
          break;
        case 55:
          i = 2;
          break;
        case 56:
          i = 162;
          break;
        case 57:
          i = 46;
          break;
        case 58:
          i = 126;
          break;
        case 59:
          i = 146;
          break;
        case 60:
          i = 249;
          break;
        case 61:
          i = 3;
          break;
        case 62:
          i = 168;
          break;
        case 63:
          i = 11;
          break;
        case 64:
          i = 250;
          break;
        case 65:
          i = 209;
          break;
        case 66:
          i = 18;
          break;
        case 67:
          i = 13;
          break;
        case 68:
          i = 115;
          break;
        case 69:
          i = 94;
          break;
        case 70:
          i = 196;
          break;
        case 71:
          i = 59;
          break;
        case 72:
          i = 199;
          break;
        case 73:
          i = 152;
          break;
        case 74:
          i = 202;
          break;
        case 75:
          i = 234;
          break;
        case 76:
          i = 190;
          break;
        case 77:
          i = 24;
          break;
        case 78:
          i = 92;
          break;
        case 79:
          i = 171;
          break;
        case 80:
          i = 34;
          break;
        case 81:
          i = 95;
          break;
        case 82:
          i = 192;
          break;
        case 83:
          i = 158;
          break;
        case 84:
          i = 103;
          break;
        case 85:
          i = 223;
          break;
        case 86:
          i = 79;
          break;
        case 87:
          i = 245;
          break;
        case 88:
          i = 181;
          break;
        case 89:
          i = 138;
          break;
        case 90:
          i = 230;
          break;
        case 91:
          i = 163;
          break;
        case 92:
          i = 99;
          break;
        case 93:
          i = 242;
          break;
        case 94:
          i = 193;
          break;
        case 95:
          i = 185;
          break;
        case 96:
          i = 55;
          break;
        case 97:
          i = 51;
          break;
        case 98:
          i = 53;
          break;
        case 99:
          i = 117;
          break;
        case 100:
          i = 82;
          break;
        case 101:
          i = 180;
          break;
        case 102:
          i = 72;
          break;
        case 103:
          i = 70;
          break;
        case 104:
          i = 229;
          break;
        case 105:
          i = 160;
          break;
        case 106:
          i = 224;
          break;
        case 107:
          i = 100;
          break;
        case 108:
          i = 165;
          break;
        case 109:
          i = 41;
          break;
        case 110:
          i = 104;
          break;
        case 111:
          i = 116;
          break;
        case 112:
          i = 52;
          break;
        case 113:
          i = 188;
          break;
        case 114:
          i = 47;
          break;
        case 115:
          i = 186;
          break;
        case 116:
          i = 84;
          break;
        case 117:
          i = 149;
          break;
        case 118:
          i = 57;
          break;
        case 119:
          i = 43;
          break;
        case 120:
          i = 177;
          break;
        case 121:
          i = 247;
          break;
        case 122:
          i = 207;
          break;
        case 123:
          i = 227;
          break;
        case 124:
          i = 121;
          break;
        case 125:
          i = 61;
          break;
        case 126:
          i = 241;
          break;
        case 127:
          i = 244;
          break;
        case 128:
          i = 208;
          break;
        case 129:
          i = 10;
          break;
        case 130:
          i = 39;
          break;
        case 131:
          i = 155;
          break;
        case 132:
          i = 161;
          break;
        case 133:
          i = 62;
          break;
        case 134:
          i = 22;
          break;
        case 135:
          i = 214;
          break;
        case 136:
          i = 166;
          break;
        case 137:
          i = 86;
          break;
        case 138:
          i = 102;
          break;
        case 139:
          i = 153;
          break;
        case 140:
          i = 54;
          break;
        case 141:
          i = 140;
          break;
        case 142:
          i = 68;
          break;
        case 143:
          i = 236;
          break;
        case 144:
          i = 154;
          break;
        case 145:
          i = 1;
          break;
        case 146:
          i = 122;
          break;
        case 147:
          i = 15;
          break;
        case 148:
          i = 225;
          break;
        case 149:
          i = 221;
          break;
        case 150:
          i = 127;
          break;
        case 151:
          i = 170;
          break;
        case 152:
          i = 112;
          break;
        case 153:
          i = 218;
          break;
        case 154:
          i = 7;
          break;
        case 155:
          i = 120;
          break;
        case 156:
          i = 31;
          break;
        case 157:
          i = 176;
          break;
        case 158:
          i = 239;
          break;
        case 159:
          i = 169;
          break;
        case 160:
          i = 107;
          break;
        case 161:
          i = 9;
          break;
        case 162:
          i = 130;
          break;
        case 163:
          i = 60;
          break;
        case 164:
          i = 123;
          break;
        case 165:
          i = 212;
          break;
        case 166:
          i = 200;
          break;
        case 167:
          i = 183;
          break;
        case 168:
          i = 106;
          break;
        case 169:
          i = 98;
          break;
        case 170:
          i = 197;
          break;
        case 171:
          i = 135;
          break;
        case 172:
          i = 81;
          break;
        case 173:
          i = 65;
          break;
        case 174:
          i = 5;
          break;
        case 175:
          i = 139;
          break;
        case 176:
          i = 88;
          break;
        case 177:
          i = 58;
          break;
        case 178:
          i = 255;
          break;
        case 179:
          i = 205;
          break;
        case 180:
          i = 191;
          break;
        case 181:
          i = 37;
          break;
        case 182:
          i = 0;
          break;
        case 183:
          i = 28;
          break;
        case 184:
          i = 136;
          break;
        case 185:
          i = 251;
          break;
        case 186:
          i = 30;
          break;
        case 187:
          i = 113;
          break;
        case 188:
          i = 108;
          break;
        case 189:
          i = 206;
          break;
        case 190:
          i = 21;
          break;
        case 191:
          i = 220;
          break;
        case 192:
          i = 12;
          break;
        case 193:
          i = 29;
          break;
        case 194:
          i = 101;
          break;
        case 195:
          i = 232;
          break;
        case 196:
          i = 48;
          break;
        case 197:
          i = 167;
          break;
        case 198:
          i = 228;
          break;
        case 199:
          i = 237;
          break;
        case 200:
          i = 97;
          break;
        case 201:
          i = 124;
          break;
        case 202:
          i = 114;
          break;
        case 203:
          i = 142;
          break;
        case 204:
          i = 38;
          break;
        case 205:
          i = 240;
          break;
        case 206:
          i = 105;
          break;
        case 207:
          i = 75;
          break;
        case 208:
          i = 118;
          break;
        case 209:
          i = 8;
          break;
        case 210:
          i = 157;
          break;
        case 211:
          i = 178;
          break;
        case 212:
          i = 35;
          break;
        case 213:
          i = 85;
          break;
        case 214:
          i = 69;
          break;
        case 215:
          i = 110;
          break;
        case 216:
          i = 71;
          break;
        case 217:
          i = 40;
          break;
        case 218:
          i = 238;
          break;
        case 219:
          i = 194;
          break;
        case 220:
          i = 195;
          break;
        case 221:
          i = 147;
          break;
        case 222:
          i = 231;
          break;
        case 223:
          i = 150;
          break;
        case 224:
          i = 175;
          break;
        case 225:
          i = 49;
          break;
        case 226:
          i = 217;
          break;
        case 227:
          i = 211;
          break;
        case 228:
          i = 66;
          break;
        case 229:
          i = 137;
          break;
        case 230:
          i = 6;
          break;
        case 231:
          i = 27;
          break;
        case 232:
          i = 219;
          break;
        case 233:
          i = 235;
          break;
        case 234:
          i = 204;
          break;
        case 235:
          i = 76;
          break;
        case 236:
          i = 198;
          break;
        case 237:
          i = 143;
          break;
        case 238:
          i = 145;
          break;
        case 239:
          i = 111;
          break;
        case 240:
          i = 156;
          break;
        case 241:
          i = 80;
          break;
        case 242:
          i = 109;
          break;
        case 243:
          i = 73;
          break;
        case 244:
          i = 90;
          break;
        case 245:
          i = 184;
          break;
        case 246:
          i = 26;
          break;
        case 247:
          i = 246;
          break;
        case 248:
          i = 64;
          break;
        case 249:
          i = 83;
          break;
        case 250:
          i = 44;
          break;
        case 251:
          i = 19;
          break;
        case 252:
          i = 131;
          break;
        case 253:
          i = 132;
          break;
        case 254:
          i = 201;
          break;
        default:
          i = 141;
          break;
      }
      int i7 = i;
      // The even and odd keys come from the low and high bytes of i2 ^ i3, each minus the table
      // value and wrapped into 0 to 255. For example, 10 - 20 = -10 becomes 246.
      int i8 = i2 ^ i3;
      int i9 = (i8 & 255) - i7;
      if (i9 < 0) {
        i9 += 256;
      }
      int i10 = ((i8 & 65535) >>> 8) - i7;
      if (i10 < 0) {
        i10 += 256;
      }
      // Even and odd positions each keep their own running key. After each character is XORed, its
      // key is rotated right by three bits within a byte and mixed with the decoded character. A
      // key of 1 rotates to 32, for instance.
      for (int i11 = 0; i11 < charArray.length; i11++) {
        if (i11 % 2 == 0) {
          int i12 = i11;
          charArray[i12] = (char) (charArray[i12] ^ i9);
          i9 = (((i9 >>> 3) | (i9 << 5)) ^ charArray[i11]) & 255;
        } else {
          int i13 = i11;
          charArray[i13] = (char) (charArray[i13] ^ i10);
          i10 = (((i10 >>> 3) | (i10 << 5)) ^ charArray[i11]) & 255;
        }
      }
      // The decoded text is interned before caching, so repeat calls for a slot return the same
      // instance.
      decodedStrings[i4] = new String(charArray).intern();
    }
    return decodedStrings[i4];
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call sites, so checked exceptions pass the
    // compiler. The declared return type lets callers write throw sneakyThrow(t), which tells the
    // compiler the branch ends.
    throw (T) thrown;
  }
}
