/*
 * Shows one remote-defined project view inside the IDE as a pane whose tree, name, weight and icon
 * all come from the binding's model. ThinClientTreeModel supplies nodes, and AsyncTreeModel wraps
 * it so the Swing tree can load children off the UI thread. createComponent builds the tree once
 * and wires mouse, keyboard, popup, speed search and drag-and-drop handlers onto it. Refresh and
 * selection requests queue on the tree model with runOrInvokeLater, then walk the async model with
 * TreeVisitor instances. A companion object holds an encoded string table that decodeString
 * expands lazily and caches per index.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.icons.AllIcons
import com.intellij.ide.dnd.DnDManager
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.ClickListener
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.application
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDSource
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDTarget
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.ToolTipManager
import javax.swing.tree.TreePath

class ThinClientProjectViewPane(val binding: ThinClientProjectViewPaneBinding) :
  AbstractProjectViewPane(binding.project),
  AbstractProjectViewPane.ProjectViewPaneWithAsyncSelect {
  /**
   * Owns the node data; every refresh in this class ends with a call on this model, while lookups
   * go through the async wrapper below.
   */
  private val myTreeModel: ThinClientTreeModel = ThinClientTreeModel(binding)

  /**
   * Wraps the tree model for background loading and takes this pane as its Disposable parent, so
   * it is disposed together with the pane.
   */
  private val myAsyncTreeModel: AsyncTreeModel = AsyncTreeModel(myTreeModel, true, this)

  /**
   * Created on the first createComponent call and reused afterwards, so the pane always returns
   * the same scroll pane.
   */
  private var myPanel: JComponent? = null

  override fun getId(): String = binding.model.id

  override fun getWeight(): Int = binding.model.weight

  override fun getTitle(): String = binding.model.name

  /**
   * Falls back to the generic project tool window icon when the model sends no icon.
   */
  override fun getIcon(): Icon = binding.model.icon?.fromModel() ?: AllIcons.Toolwindows.ToolWindowProject

  /**
   * Each supports* override returns false, so none of the shared project view display options
   * apply to this pane.
   */
  override fun supportsManualOrder(): Boolean = false

  override fun supportsAbbreviatePackageNames(): Boolean = false

  override fun supportsCompactDirectories(): Boolean = false

  override fun supportsFlattenModules(): Boolean = false

  override fun supportsHideEmptyMiddlePackages(): Boolean = false

  override fun supportsShowExcludedFiles(): Boolean = false

  override fun supportsShowLibraryContents(): Boolean = false

  override fun supportsShowModules(): Boolean = false

  override fun supportsFoldersAlwaysOnTop(): Boolean = false

  override fun supportsSortByType(): Boolean = false

  override fun supportsSortByTime(): Boolean = false

  val model: ThinClientTreeModel = myTreeModel

  @Suppress("UsePropertyAccessSyntax")
  override fun createComponent(): JComponent {
    // The tree and its handlers are built only once, because the base class keeps myTree; a second
    // call would otherwise install every listener twice.
    if (myTree == null) {
      myTree = ThinClientProjectViewTree(myProject, myAsyncTreeModel)
      myTree.name = getId() + decodeString(-818794290 - 23939, -818794290 - 17207, 22629363844503L.toInt())
      myTree.isRootVisible = false
      myTree.showsRootHandles = true

      TreeUtil.installActions(myTree)
      ToolTipManager.sharedInstance().registerComponent(myTree)

      // Returns true only when the click lands on a row, so clicks there count as handled and
      // clicks on empty space pass on to other listeners.
      object : ClickListener() {
        override fun onClick(e: MouseEvent, clickCount: Int): Boolean {
          val path = myTree.getPathForLocation(e.x, e.y)
          if (path != null) {
            return true
          }

          return false
        }
      }.installOn(myTree)

      initTreeHandlers()

      enableDnD()

      TreeUIHelper.getInstance().installTreeSpeedSearch(myTree)
      // Published only after the tree is fully set up, so observers of treeProperty never see a
      // half-configured tree.
      treeProperty.set(myTree)

      myTree.addMouseListener(object : MouseAdapter() {
        override fun mousePressed(e: MouseEvent?) {
          // A double click on a leaf that reports isOpenable opens it in the default application.
          // Directories and other nodes are left to the tree's own double-click handling.
          if (e?.clickCount == 2) {
            val target = myTree.getPathForLocation(e.x, e.y) ?: return
            val node = target.lastPathComponent as? PathItem ?: return
            if (node.isLeaf && node.isOpenable) node.openInDefaultApp()
          }
        }
      })

      PopupHandler.installPopupMenu(
        getTree(), binding.model.popupActionGroup,
        decodeString(-818794290 - 23938, 818794290 + 27726, 22629363844503L.toInt()))
    }

    // On later calls the existing panel is kept, and its look and feel is refreshed so it matches
    // the current UI theme.
    if (myPanel == null) {
      myPanel = ScrollPaneFactory.createScrollPane(myTree)
    }
    else {
      SwingUtilities.updateComponentTreeUI(myPanel)
    }

    return myPanel!!
  }

  override fun dispose() {
    // Cleared before the base disposal, so anything holding treeProperty stops seeing a tree that
    // is about to be disposed.
    treeProperty.set(null)
    super.dispose()
  }

  val selectInTarget = ThinClientProjectViewSelectInTarget(this)

  val treeProperty = Property<JTree?>(null)

  private fun initTreeHandlers() {
    // Escape is enabled only while the cut marker holds entries. It clears them and rebuilds from
    // the root, so the tree stops showing the pending cut.
    val escapeHandler = object : DumbAwareAction() {
      override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
      override fun actionPerformed(e: AnActionEvent) {
        ThinClientCopyPasteProvider.cutMarker.clear()
        updateFromRoot()
      }

      override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = ThinClientCopyPasteProvider.cutMarker.any()
      }
    }
    escapeHandler.registerCustomShortcutSet(CommonShortcuts.ESCAPE, getTree())

    // Enter navigates to the selected node only when that node is not expanded. With no selection,
    // a non-PathItem node or an expanded node, it does nothing.
    val enterHandler = object : AnAction() {
      override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

      override fun actionPerformed(e: AnActionEvent) {
        val tree = getTree()
        val path = tree.selectionPath ?: return
        val item = path.lastPathComponent as? PathItem ?: return
        if (tree.isExpanded(path)) return

        item.triggerNavigate()
      }
    }
    enterHandler.registerCustomShortcutSet(CommonShortcuts.ENTER, getTree())
  }

  /**
   * One shared object serves as the delete, copy, cut and paste provider, so clipboard actions in
   * this pane all go through ThinClientCopyPasteProvider.
   */
  override fun uiDataSnapshot(sink: DataSink) {
    super.uiDataSnapshot(sink)
    sink.set(PlatformDataKeys.DELETE_ELEMENT_PROVIDER, ThinClientCopyPasteProvider)
    sink.set(PlatformDataKeys.COPY_PROVIDER, ThinClientCopyPasteProvider)
    sink.set(PlatformDataKeys.CUT_PROVIDER, ThinClientCopyPasteProvider)
    sink.set(PlatformDataKeys.PASTE_PROVIDER, ThinClientCopyPasteProvider)

    val nodes = selectedNodes
    val files = selectedVirtualFiles

    // SELECTED_ITEM and VIRTUAL_FILE are set only when exactly one node or file is selected. Zero
    // or several selected give null there, and an empty file list gives a null array.
    sink.set(PlatformCoreDataKeys.SELECTED_ITEM, nodes.singleOrNull())
    sink.set(PlatformCoreDataKeys.SELECTED_ITEMS, nodes)
    sink.set(CommonDataKeys.VIRTUAL_FILE, files.singleOrNull())
    sink.set(CommonDataKeys.VIRTUAL_FILE_ARRAY, files.ifEmpty { null })
  }

  /**
   * Drag-and-drop needs three things: a non-headless IDE, the model's dndEnabled flag, and a
   * registry switch. If any of them is missing, no source or target is registered on the tree.
   */
  override fun enableDnD() {
    if (application.isHeadlessEnvironment) return
    if (!binding.model.dndEnabled) return
    val dndEnabledInRegistry = Registry.`is`(decodeString(-763351680 - 43359, -763351680 - 33545, 30265871160048L.toInt()))
    if (dndEnabledInRegistry) {
      val target = ThinClientDnDTarget(this)
      val source = ThinClientDnDSource(this)

      val manager = DnDManager.getInstance()
      manager.registerSource(source, myTree)
      manager.registerTarget(target, myTree)
    }
  }

  override fun createSelectInTarget(): ThinClientProjectViewSelectInTarget = selectInTarget

  /**
   * The flag is not passed on; the parameterless version saves and restores expanded paths in any
   * case.
   */
  override fun updateFromRoot(restoreExpandedPaths: Boolean): ActionCallback = updateFromRoot()

  fun updateFromRoot(): ActionCallback {
    // Before createComponent runs there is no tree to rebuild, so the callback is rejected at
    // once.
    if (myTree == null) return ActionCallback.REJECTED
    // Expanded paths are saved before the model is invalidated and restored after it, so the
    // rebuild keeps the user's open folders.
    saveExpandedPaths()
    myTreeModel.invalidate()
    restoreExpandedPaths()
    return ActionCallback.DONE
  }

  /**
   * Refreshes node presentations without reloading structure. The visitor collects every path
   * already loaded (loading is off, so collapsed, unloaded children are not fetched), and all of
   * them are then refreshed with structure set to false.
   */
  fun updatePresentationsFromRoot() {
    if (myTree == null) return
    myTreeModel.runOrInvokeLater {
      val targets = mutableListOf<TreePath>()

      myAsyncTreeModel.accept(TreeVisitor {
        targets.add(it)
        TreeVisitor.Action.CONTINUE
      }, false).onSuccess {
        myTreeModel.refresh(targets, false)
      }
    }
  }

  /**
   * Refreshes at most one node, the path the visitor resolves to. When the visitor finds nothing,
   * the promise yields null and nothing is refreshed; structure decides whether children are
   * reloaded or only the presentation.
   */
  fun refresh(visitor: TreeVisitor, allowLoading: Boolean, structure: Boolean) {
    myTreeModel.runOrInvokeLater {
      myAsyncTreeModel.accept(visitor, allowLoading).onSuccess {
        if (it != null) {
          myTreeModel.refresh(listOf(it), structure)
        }
      }
    }
  }

  override fun select(element: Any?, file: VirtualFile?, requestFocus: Boolean) {
    selectCB(element, file, requestFocus)
  }

  /**
   * Tries the id-based search first, and a node without an id gives a cancelled promise instead of
   * a search. On error it falls back to the SelectIn target by file when a file is given;
   * otherwise, or when that also fails, the returned callback is rejected.
   */
  override fun selectCB(element: Any?, file: VirtualFile?, requestFocus: Boolean): ActionCallback {
    val callback = ActionCallback()
    val node = element as? ThinClientProjectViewNode
    when (node?.id) {
      null -> Promises.cancelledPromise()
      else -> select(node!!.id!!, requestFocus)
    }.onSuccess {
      callback.setDone()
    }.onError {
      if (file != null) {
        selectInTarget.selectIn(myProject, file, requestFocus).onSuccess {
          callback.setDone()
        }.onError {
          callback.setRejected()
        }
      } else callback.setRejected()
    }

    return callback
  }

  /**
   * Finds the node by its model id through ThinClientTreeVisitor and selects it.
   */
  fun select(id: Int, requestFocus: Boolean): Promise<TreePath> {
    return select(ThinClientTreeVisitor(binding.model, id), requestFocus)
  }

  fun select(visitor: TreeVisitor, requestFocus: Boolean): Promise<TreePath> {
    // Expands ancestors until the visitor's path is visible, then selects it. Focus is requested
    // only when asked for and only when a path was found.
    return TreeUtil.promiseMakeVisible(getTree(), visitor).onSuccess {
      if (it != null) {
        TreeUtil.selectPath(getTree(), it)
        if (requestFocus) {
          getTree().requestFocus()
        }
      }
    }
  }

  /**
   * Recomputed on every access from the current tree selection, limited to AbstractTreeNode
   * instances.
   */
  private val selectedNodes get() = super.getSelectedNodes(AbstractTreeNode::class.java).toTypedArray()

  private val selectedVirtualFiles
    get() = selectedNodes.mapNotNull { (it as? ThinClientProjectViewNode)?.virtualFile }.toTypedArray()

  companion object {
    // Strings are kept encoded; the table is unpacked once and each entry is decoded on first use.
    private val encodedStrings: Array<String?>
    // Holds decoded results by the same index as encodedStrings; a null entry means that entry has
    // not been decoded yet.
    private val decodedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(23)
      val count = unpackStrings("", 7, 77, strings, 0)
      unpackStrings("", 4, 105, strings, count)
      encodedStrings = strings
      decodedStrings = arrayOfNulls(23)
    }

    // Splits length-prefixed chunks out of the data and stores them with the per-position mask removed.
    private fun unpackStrings(data: String, firstLength: Int, seed: Int, target: Array<String?>, start: Int): Int {
      // Each chunk after the first is preceded by one character giving its length. Characters are
      // XORed with the seed combined with a mask that cycles through seven values by position. The
      // return value is the next free slot in target, so a second call can continue filling the
      // same array.
      var count = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = data.substring(offset, offset + length).toCharArray()
        for (index in chars.indices) {
          val mask = when (index % 7) {
            0 -> 55
            1 -> 44
            2 -> 1
            3 -> 35
            4 -> 24
            5 -> 47
            else -> 66
          }
          chars[index] = (chars[index].code xor (seed xor mask)).toChar()
        }
        target[count++] = String(chars).intern()
        offset += length
        if (offset >= data.length) return count
        length = data[offset].code
        offset++
      }
    }

    private fun decodeString(id: Int, salt: Int, key: Int): String {
      // The slot index comes from id, key and a constant mixed by XOR, then kept to 16 bits; the
      // caller passes these three values rather than the index itself.
      val index = (id xor key xor 0x56df) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The first encoded character, run through the substitution table, gives a shift. That
        // shift is taken away from the low and high bytes of salt XOR key, and any negative result
        // wraps into 0..255.
        val shift = substitute(chars[0].code and 0xff)
        val mixed = salt xor key
        var evenMask = (mixed and 0xff) - shift
        if (evenMask < 0) {
          evenMask += 256
        }
        var oddMask = ((mixed and 0xffff) ushr 8) - shift
        if (oddMask < 0) {
          oddMask += 256
        }
        // Even and odd positions use separate masks. After each character its mask is rotated
        // right by three bits within a byte and XORed with the decoded character, so each output
        // depends on the characters before it in the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenMask).toChar()
            evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddMask).toChar()
            oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interned and cached, so later calls with the same index return the stored string without
        // decoding again.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }

    // Fixed byte-to-byte lookup used only to derive the shift in decodeString; inputs 0 to 254
    // have their own entries, and any other value maps to 28.
    private fun substitute(value: Int): Int = when (value) {
      0 -> 62
      1 -> 11
      2 -> 153
      3 -> 207
      4 -> 239
      5 -> 151
      6 -> 24
      7 -> 160
      8 -> 228
      9 -> 140
      10 -> 164
      11 -> 176
      12 -> 10
      13 -> 135
      14 -> 189
      15 -> 87
      16 -> 49
      17 -> 89
      18 -> 88
      19 -> 111
      20 -> 219
      21 -> 145
      22 -> 48
      23 -> 68
      24 -> 210
      25 -> 122
      26 -> 4
      27 -> 170
      28 -> 12
      29 -> 229
      30 -> 158
      31 -> 247
      32 -> 250
      33 -> 144
      34 -> 121
      35 -> 95
      36 -> 225
      37 -> 238
      38 -> 86
      39 -> 40
      40 -> 159
      41 -> 106
      42 -> 248
      43 -> 117
      44 -> 116
      45 -> 60
      46 -> 130
      47 -> 252
      48 -> 162
      49 -> 202
      50 -> 214
      51 -> 38
      52 -> 166
      53 -> 50
      54 -> 103
      55 -> 196
      56 -> 177
      57 -> 195
      58 -> 14
      59 -> 148
      60 -> 98
      61 -> 2
      62 -> 51
      63 -> 205
      64 -> 213
      65 -> 172
      66 -> 150
      67 -> 99
      68 -> 232
      69 -> 152
      70 -> 173
      71 -> 204
      72 -> 128
      73 -> 42
      74 -> 35
      75 -> 174
      76 -> 154
      77 -> 192
      78 -> 80
      79 -> 163
      80 -> 222
      81 -> 22
      82 -> 23
      83 -> 18
      84 -> 61
      85 -> 197
      86 -> 45
      87 -> 243
      88 -> 224
      89 -> 72
      90 -> 21
      91 -> 96
      92 -> 255
      93 -> 147
      94 -> 112
      95 -> 110
      96 -> 200
      97 -> 141
      98 -> 37
      99 -> 231
      100 -> 105
      101 -> 119
      102 -> 54
      103 -> 217
      104 -> 58
      105 -> 1
      106 -> 83
      107 -> 227
      108 -> 208
      109 -> 203
      110 -> 97
      111 -> 185
      112 -> 149
      113 -> 16
      114 -> 220
      115 -> 29
      116 -> 118
      117 -> 194
      118 -> 73
      119 -> 198
      120 -> 133
      121 -> 74
      122 -> 132
      123 -> 69
      124 -> 230
      125 -> 146
      126 -> 242
      127 -> 6
      128 -> 25
      129 -> 91
      130 -> 180
      131 -> 209
      132 -> 56
      133 -> 190
      134 -> 27
      135 -> 183
      136 -> 241
      137 -> 43
      138 -> 53
      139 -> 76
      140 -> 92
      141 -> 3
      142 -> 206
      143 -> 104
      144 -> 182
      145 -> 124
      146 -> 52
      147 -> 240
      148 -> 161
      149 -> 131
      150 -> 84
      151 -> 171
      152 -> 137
      153 -> 156
      154 -> 178
      155 -> 75
      156 -> 7
      157 -> 109
      158 -> 59
      159 -> 34
      160 -> 188
      161 -> 39
      162 -> 33
      163 -> 212
      164 -> 186
      165 -> 233
      166 -> 26
      167 -> 216
      168 -> 120
      169 -> 221
      170 -> 218
      171 -> 129
      172 -> 114
      173 -> 31
      174 -> 78
      175 -> 20
      176 -> 155
      177 -> 82
      178 -> 0
      179 -> 67
      180 -> 167
      181 -> 57
      182 -> 184
      183 -> 127
      184 -> 64
      185 -> 113
      186 -> 9
      187 -> 175
      188 -> 77
      189 -> 157
      190 -> 17
      191 -> 102
      192 -> 179
      193 -> 226
      194 -> 181
      195 -> 136
      196 -> 191
      197 -> 223
      198 -> 244
      199 -> 90
      200 -> 100
      201 -> 115
      202 -> 253
      203 -> 138
      204 -> 30
      205 -> 234
      206 -> 81
      207 -> 235
      208 -> 66
      209 -> 236
      210 -> 134
      211 -> 55
      212 -> 126
      213 -> 108
      214 -> 13
      215 -> 123
      216 -> 44
      217 -> 94
      218 -> 246
      219 -> 32
      220 -> 254
      221 -> 142
      222 -> 5
      223 -> 199
      224 -> 65
      225 -> 168
      226 -> 19
      227 -> 47
      228 -> 187
      229 -> 245
      230 -> 251
      231 -> 211
      232 -> 249
      233 -> 8
      234 -> 46
      235 -> 79
      236 -> 165
      237 -> 71
      238 -> 201
      239 -> 101
      240 -> 193
      241 -> 93
      242 -> 15
      243 -> 41
      244 -> 70
      245 -> 237
      246 -> 63
      247 -> 169
      248 -> 143
      249 -> 36
      250 -> 85
      251 -> 107
      252 -> 125
      253 -> 215
      254 -> 139
      else -> 28
    }
  }
}
