// Stand-in for the host JSON plug-in: JSON PSI over a Jackson tree of the file; edits are written back.
package com.intellij.json.psi

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileImpl

private val mapper = ObjectMapper()

class JsonFile(project: Project, file: VirtualFile) : PsiFileImpl(project, file) {
  // Parsed only once, on first use, so later changes to the file are never seen here, whereas the
  // host rebuilds its PSI when the file changes.
  private val root: JsonNode? by lazy { runCatching { mapper.readTree(getText()) }.getOrNull() }

  val topLevelValue: JsonValue? get() = root?.let { JsonValue.of(it, project, this, null) }

  internal fun save() {
    // Rewrites the whole file pretty-printed, so the original layout is lost; the host's replace
    // edits only the replaced element's text.
    virtualFile.setBinaryContent(mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(root))
  }
}

/** A value; `replace` puts the new value's node in its place in the parent and saves the file. */
open class JsonValue internal constructor(
  val node: JsonNode,
  private val project: Project,
  private val file: JsonFile?,
  private val setInParent: ((JsonNode) -> Unit)?,
) : PsiElement {
  override fun getProject(): Project = project
  override fun getText(): String = node.toString()
  override fun getContainingFile(): PsiFile? = file

  override fun replace(newElement: PsiElement): PsiElement {
    val newNode = (newElement as JsonValue).node
    val setter = setInParent ?: throw UnsupportedOperationException("top-level value")
    setter(newNode)
    file?.save()
    return of(newNode, project, file, setter)
  }

  companion object {
    internal fun of(node: JsonNode, project: Project, file: JsonFile?, setInParent: ((JsonNode) -> Unit)?): JsonValue = when (node) {
      is ObjectNode -> JsonObject(node, project, file, setInParent)
      is TextNode -> JsonStringLiteral(node, project, file, setInParent)
      else -> JsonValue(node, project, file, setInParent)
    }
  }
}

class JsonObject internal constructor(private val obj: ObjectNode, private val project: Project, private val file: JsonFile?, setInParent: ((JsonNode) -> Unit)?) :
  JsonValue(obj, project, file, setInParent) {
  val propertyList: List<JsonProperty>
    get() = obj.properties().map { (name, value) -> JsonProperty(name, of(value, project, file) { obj.set<JsonNode>(name, it) }, project) }

  fun findProperty(name: String): JsonProperty? = propertyList.firstOrNull { it.name == name }

  override fun getChildren(): Array<PsiElement> = propertyList.toTypedArray()
}

class JsonStringLiteral internal constructor(node: TextNode, project: Project, file: JsonFile?, setInParent: ((JsonNode) -> Unit)?) :
  JsonValue(node, project, file, setInParent) {
  val value: String get() = node.textValue()
}

class JsonProperty(val name: String, val value: JsonValue?, private val project: Project) : PsiElement {
  override fun getProject(): Project = project
  override fun getText(): String = "\"$name\": ${value?.text}"
  override fun getContainingFile(): PsiFile? = value?.containingFile
}

class JsonElementGenerator(private val project: Project) {
  fun createStringLiteral(unescapedContent: String): JsonStringLiteral = JsonStringLiteral(TextNode(unescapedContent), project, null, null)
}
