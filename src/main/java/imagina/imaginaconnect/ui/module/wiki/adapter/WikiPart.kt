/*
 * Wraps a heading string so the adapter can tell it apart by type.
 */
package imagina.imaginaconnect.ui.module.wiki.adapter

@JvmInline
value class WikiPart(val value: String)
