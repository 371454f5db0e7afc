/*
 * Bundles one scanned app's results into an immutable value: the underlying record, its
 * assessment, and the component names it holds for device admin, accessibility and notification
 * access. It also carries the stopped state and the signer digest, either of which may be unknown.
 */
package pt.telnomex.droidcheck.proto

import android.content.ComponentName
import pt.telnomex.droidcheck.core.AppRecord
import pt.telnomex.droidcheck.core.Assessment

/** One scanned app, with its label, assessment and component references. */
data class ScannedApp(
    val record: AppRecord,
    val label: String,
    val assessment: Assessment,
    /** Null when not known. */
    val versionName: String?,
    val adminComponents: List<ComponentName>,
    val accessibilityComponents: List<ComponentName>,
    val notificationComponents: List<ComponentName>,
    /** True only when a notification listener entry was confirmed. */
    val notificationConfirmed: Boolean,
    /** True when the app is in the stopped state. */
    val isStopped: Boolean,
    /** Current signing-cert SHA-256; null when not known. */
    val signerSha256: String?,
) {
    /**
     * Read from record on each access, not stored, so it stays out of equals and copy() and always
     * matches the record held.
     */
    val packageName: String get() = record.packageName
}
