/*
 * One line of the scan's diagnostics: a data source, how well it could be read, and the detail.
 */
package pt.telnomex.droidcheck.proto

enum class DiagStatus { OK, PARTIAL, FAILED }

data class DiagLine(
    val name: String,
    val status: DiagStatus,
    val detail: String,
)
