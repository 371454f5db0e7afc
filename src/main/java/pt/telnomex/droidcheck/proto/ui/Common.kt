/*
 * Pieces shared by the inner screens: the top row with its back button, and the verdict chip in
 * the risk colours of its level.
 */
package pt.telnomex.droidcheck.proto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pt.telnomex.droidcheck.core.RiskLevel
import pt.telnomex.droidcheck.proto.R
import pt.telnomex.droidcheck.proto.ScanViewModel

/**
 * Draws the back arrow, the title and any trailing actions in one row. The title has weight 1f, so
 * it fills the free width and pushes the actions to the end. The arrow calls model.back() and
 * ignores its Boolean result. On an empty stack, tapping it therefore does nothing, whereas the
 * system back in MainActivity finishes the activity.
 */
@Composable
internal fun TopRow(title: String, model: ScanViewModel, actions: @Composable RowScope.() -> Unit = {}) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = { model.back() }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
        }
        Text(title, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
        actions()
    }
}

/**
 * Chooses the container colour, content colour and label for the level from LocalRiskColors. The
 * when is used as a value, so it must cover every RiskLevel, and a new level will not compile
 * without its own branch. RoundedCornerShape(50) sets the corners to 50 percent, which turns the
 * chip into a pill.
 */
@Composable
internal fun VerdictChip(level: RiskLevel) {
    val c = LocalRiskColors.current
    val (bg, fg, text) = when (level) {
        RiskLevel.THREAT -> Triple(c.threat, c.onThreat, R.string.verdict_threat)
        RiskLevel.REVIEW -> Triple(c.review, c.onReview, R.string.verdict_review)
        RiskLevel.OK -> Triple(c.ok, c.onOk, R.string.verdict_ok)
    }
    Text(
        stringResource(text),
        color = fg,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(bg)
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}
