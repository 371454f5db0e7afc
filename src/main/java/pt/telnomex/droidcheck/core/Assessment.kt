/*
 * Scored result: total score, its risk band and contributing reasons.
 */
package pt.telnomex.droidcheck.core

data class Assessment(
    val score: Int,
    val level: RiskLevel,
    val reasons: List<RiskReason>,
)
