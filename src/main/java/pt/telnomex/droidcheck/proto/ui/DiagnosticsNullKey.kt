/*
 * A function that ignores its argument and always returns null.
 */
package pt.telnomex.droidcheck.proto.ui

internal class DiagnosticsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
