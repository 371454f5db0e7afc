/*
 * Output of one scan: the apps, diagnostic lines, elapsed milliseconds and a timestamp.
 */
package pt.telnomex.droidcheck.proto

data class ScanResult(
    val apps: List<ScannedApp>,
    val diagnostics: List<DiagLine>,
    val tookMs: Long,
    val atMillis: Long,
)
