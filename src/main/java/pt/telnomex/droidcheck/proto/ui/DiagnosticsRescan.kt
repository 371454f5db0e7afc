/*
 * Click handler that starts a scan on the given model.
 */
package pt.telnomex.droidcheck.proto.ui

import pt.telnomex.droidcheck.proto.ScanViewModel

internal class DiagnosticsRescan(
    private val model: ScanViewModel,
) : () -> Unit {
    override fun invoke() = model.scan()
}
