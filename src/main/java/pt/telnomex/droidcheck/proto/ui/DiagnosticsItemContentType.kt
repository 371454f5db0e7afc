/*
 * Index-based content-type lookup that passes items[index] to contentType, whose result may be
 * null.
 */
package pt.telnomex.droidcheck.proto.ui

import pt.telnomex.droidcheck.proto.DiagLine

internal class DiagnosticsItemContentType(
    private val contentType: (DiagLine) -> Any?,
    private val items: List<DiagLine>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
