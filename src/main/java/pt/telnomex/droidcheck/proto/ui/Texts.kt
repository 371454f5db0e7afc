/*
 * Turns risk reasons and install sources into localized text for the UI. reasonText maps each
 * reason kind to a title and a description taken from string resources, using the reason's
 * optional argument and the scanned app's notification flag where they apply. installerName and
 * originShort turn an installer package name into a readable origin. They try a recognized store
 * name first, then the installed app's label, then fall back to a generic file-install phrase.
 */
package pt.telnomex.droidcheck.proto.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import pt.telnomex.droidcheck.core.RiskEngine
import pt.telnomex.droidcheck.core.RiskReason
import pt.telnomex.droidcheck.proto.R
import pt.telnomex.droidcheck.proto.ScannedApp

/** Localized title and description for a risk reason. */
@Composable
fun reasonText(r: RiskReason, app: ScannedApp): Pair<String, String> {
    val ctx = LocalContext.current
    // The when has no else branch, so any new RiskReason.Kind needs its own branch here before
    // this compiles.
    return when (r.kind) {
        RiskReason.Kind.DEVICE_ADMIN -> textOf(ctx, R.string.r_admin_t) to textOf(ctx, R.string.r_admin_d)
        RiskReason.Kind.ACCESSIBILITY -> textOf(ctx, R.string.r_acc_t) to textOf(ctx, R.string.r_acc_d)
        RiskReason.Kind.SMS -> textOf(ctx, R.string.r_sms_t) to textOf(ctx, R.string.r_sms_d)
        // A null argument is formatted into the title as an empty string, not as "null".
        RiskReason.Kind.IMITATES -> textOf(ctx, R.string.r_imit_t, r.arg ?: "") to textOf(ctx, R.string.r_imit_d)
        RiskReason.Kind.BAIT -> textOf(ctx, R.string.r_bait_t) to textOf(ctx, R.string.r_bait_d)
        RiskReason.Kind.HIDDEN -> textOf(ctx, R.string.r_hidden_t) to textOf(ctx, R.string.r_hidden_d)
        RiskReason.Kind.NOTIFICATIONS ->
            if (app.notificationConfirmed) textOf(ctx, R.string.r_notif_t) to textOf(ctx, R.string.r_notif_d)
            else textOf(ctx, R.string.r_notif_unconfirmed_t) to textOf(ctx, R.string.r_notif_unconfirmed_d)
        // The description names the installer when installerName yields one; a null installer or
        // the system package installer gives the file-install phrase instead.
        RiskReason.Kind.SIDELOADED -> textOf(ctx, R.string.r_side_t) to (
            installerName(ctx, r.arg)?.let { textOf(ctx, R.string.r_side_by, it) }
                ?: textOf(ctx, R.string.r_side_file)
            )
        RiskReason.Kind.INSTALLS_APPS -> textOf(ctx, R.string.r_inst_t) to textOf(ctx, R.string.r_inst_d)
        RiskReason.Kind.OVERLAY -> textOf(ctx, R.string.r_over_t) to textOf(ctx, R.string.r_over_d)
        RiskReason.Kind.RECENT -> {
            // A missing or non-numeric argument becomes 0 and shows the "today" text; for example
            // "3" selects the plural form for 3 and inserts 3 into it.
            val days = r.arg?.toIntOrNull() ?: 0
            textOf(ctx, R.string.r_recent_t) to (
                if (days == 0) textOf(ctx, R.string.r_recent_today)
                else ctx.resources.getQuantityString(R.plurals.r_recent_days, days, days)
                )
        }
    }
}

/**
 * The spread operator passes the format arguments to getString as separate values, so a call with
 * none returns the plain string.
 */
private fun textOf(ctx: Context, id: Int, vararg a: Any) = ctx.getString(id, *a)

/** Human name of the install source; null = no installer or the system package installer. */
fun installerName(ctx: Context, installer: String?): String? {
    // This is a substring test, so any installer whose package name contains "packageinstaller"
    // counts as the system installer and yields null.
    if (installer == null || installer.contains("packageinstaller")) return null
    // Recognized store: its configured name. Otherwise the installer's app label,
    // falling back to the raw package name.
    RiskEngine.storeName(installer)?.let { return it }
    // If the installer package cannot be resolved on this device, the lookup throws and the raw
    // package name is returned instead.
    return runCatching {
        val pm = ctx.packageManager
        pm.getApplicationInfo(installer, 0).loadLabel(pm).toString()
    }.getOrDefault(installer)
}

/** Short origin label; falls back to the file-install phrase when no installer is known. */
fun originShort(ctx: Context, installer: String?): String =
    RiskEngine.storeName(installer) ?: installerName(ctx, installer)
        ?: ctx.getString(R.string.origin_file)
