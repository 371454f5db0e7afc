/*
 * The verdict colours: a container and its content colour for each risk level.
 */
package pt.telnomex.droidcheck.proto.ui

import androidx.compose.ui.graphics.Color

data class RiskColors(
    val threat: Color,
    val onThreat: Color,
    val review: Color,
    val onReview: Color,
    val ok: Color,
    val onOk: Color,
)
