/*
 * Risk bands in ascending order, chosen by RiskEngine from score thresholds.
 */
package pt.telnomex.droidcheck.core

enum class RiskLevel { OK, REVIEW, THREAT }
