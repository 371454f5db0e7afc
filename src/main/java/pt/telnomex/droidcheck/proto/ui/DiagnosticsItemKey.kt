/*
 * Turns a per-line key function into an index-based one through items[index].
 */
package pt.telnomex.droidcheck.proto.ui

import pt.telnomex.droidcheck.proto.DiagLine

internal class DiagnosticsItemKey(
    private val key: (DiagLine) -> String,
    private val items: List<DiagLine>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
