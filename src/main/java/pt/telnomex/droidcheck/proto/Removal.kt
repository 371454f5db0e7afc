/*
 * Builds the ordered removal checklist for one scanned app and launches the system screen that
 * carries out each step. `steps` compares the app as it was when first opened with its latest
 * scan, so a step that applied once stays in the list and turns done when its signal goes away.
 * `open` maps a step kind to fallback candidates and stops at the first one that starts. Its
 * result fits `ScanViewModel.logIntent`, where a null turns into a failure line.
 */
package pt.telnomex.droidcheck.proto

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * Passos do fluxo de remocao e abertura das Settings correspondentes.
 *
 * [open] tenta, para um [StepKind], uma lista *por ordem* de intents e usa a
 * primeira cujo `startActivity` nao lance excepcao. Devolve o nome da forma
 * que abriu, ou null quando TODAS falham. Read-only por construcao: so
 * dispara Intents de UI (Settings/desinstalador); nunca escreve.
 *
 * Varias actions sao construidas pela **string da action**, protegidas por
 * `SDK_INT` + try/catch. Nao se usa `resolveActivity`: chama-se o componente
 * directamente e so se avanca para o proximo candidato quando este lanca
 * (`ActivityNotFoundException` / `SecurityException`).
 */
object Removal {

    // ── Passos de remocao (lista por kind) ──────────────────────

    /**
     * Devolve a lista ordenada de passos de remocao a mostrar no detalhe.
     *
     *   1. ACCESSIBILITY / DEVICE_ADMIN / NOTIFICATIONS aparecem se o sinal
     *      estava presente no estado inicial ou esta no estado actual.
     *      NOTIFICATIONS exige tambem `notificationConfirmed`.
     *   2. FORCE_STOP / UNINSTALL aparecem SEMPRE.
     *
     * Cada passo fica `done` quando o sinal ja nao esta presente em `current`
     * (ou o app desapareceu, `current == null`).
     */
    fun steps(initial: ScannedApp, current: ScannedApp?): List<RemovalStep> {
        // The app is missing from the latest scan, so every listed step counts as done.
        val gone = current == null
        // For example, if the initial snapshot has accessibility but the current one does not, the
        // step is still listed and is marked done.
        val hasAccessibility = initial.record.hasAccessibility || current?.record?.hasAccessibility == true
        val hasDeviceAdmin = initial.record.isDeviceAdmin || current?.record?.isDeviceAdmin == true
        // The confirmation must hold on the same snapshot that reports access. If the initial
        // snapshot has unconfirmed access and the current one is confirmed without access, no step
        // is added.
        val hasNotifications = (initial.record.hasNotificationAccess && initial.notificationConfirmed) ||
            (current?.record?.hasNotificationAccess == true && current.notificationConfirmed)
        return buildList {
            // Comparing with `== false` means the step is done only when a present `current`
            // explicitly reports the signal off; a null `current` is already covered by `gone`.
            if (hasAccessibility) add(RemovalStep(StepKind.ACCESSIBILITY, gone || current?.record?.hasAccessibility == false))
            if (hasDeviceAdmin) add(RemovalStep(StepKind.DEVICE_ADMIN, gone || current?.record?.isDeviceAdmin == false))
            if (hasNotifications) add(RemovalStep(StepKind.NOTIFICATIONS, gone || current?.record?.hasNotificationAccess == false))
            // Force stop is done only when the current scan reports the app as stopped.
            add(RemovalStep(StepKind.FORCE_STOP, gone || current?.isStopped == true))
            // Uninstall is done only when the package has left the scan results.
            add(RemovalStep(StepKind.UNINSTALL, gone))
        }
    }

    fun open(ctx: Context, kind: StepKind, app: ScannedApp): String? {
        // The `package:` URI is used only by the force-stop and uninstall candidates, which target
        // this specific app.
        val pkg = Uri.parse("package:${app.packageName}")
        val candidates = when (kind) {
            StepKind.ACCESSIBILITY -> buildList {
                // Only the first accessibility component is used. With none, the general
                // accessibility page is the only candidate.
                app.accessibilityComponents.firstOrNull()?.let { c ->
                    add("ACCESSIBILITY_DETAILS_SETTINGS" to
                        Intent("android.settings.ACCESSIBILITY_DETAILS_SETTINGS")
                            .putExtra(Intent.EXTRA_COMPONENT_NAME, c.flattenToString()))
                }
                // This general page is always the last fallback.
                add("ACCESSIBILITY_SETTINGS" to Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            }
            // The two explicit Settings components are tried before the generic security page. A
            // component that does not exist on the device throws `ActivityNotFoundException`,
            // which moves the loop on to the next candidate.
            StepKind.DEVICE_ADMIN -> listOf(
                "Settings\$DeviceAdminSettingsActivity" to
                    Intent().setComponent(ComponentName(
                        "com.android.settings",
                        "com.android.settings.Settings\$DeviceAdminSettingsActivity")),
                "DeviceAdminSettings" to
                    Intent().setComponent(ComponentName(
                        "com.android.settings",
                        "com.android.settings.DeviceAdminSettings")),
                "SECURITY_SETTINGS" to Intent(Settings.ACTION_SECURITY_SETTINGS),
            )
            // The exact listener page is added only on SDK 30 or higher and only when a component
            // is known. Otherwise the list holds just the general listener page.
            StepKind.NOTIFICATIONS -> buildList {
                // API 30+: a page exata.
                app.notificationComponents.firstOrNull()?.let { c ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) add("NOTIFICATION_LISTENER_DETAIL_SETTINGS" to
                        Intent("android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS")
                            .putExtra("android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME",
                                c.flattenToString()))
                }
                add("NOTIFICATION_LISTENER_SETTINGS" to
                    Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
            }
            // There is a single candidate here, so a failure returns null straight away.
            StepKind.FORCE_STOP -> listOf(
                "APPLICATION_DETAILS_SETTINGS" to Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg))
            // The uninstall prompt is tried first, and app info is the fallback.
            StepKind.UNINSTALL -> listOf(
                "ACTION_DELETE" to Intent(Intent.ACTION_DELETE, pkg),
                "APPLICATION_DETAILS_SETTINGS" to Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg))
        }
        // List order is the priority order: the first candidate that starts wins, and later ones
        // are never tried.
        for ((name, intent) in candidates) {
            // `NEW_TASK` is needed because `ctx` may not be an Activity. `addFlags` changes the
            // intent in place before it starts.
            try { ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); return name }
            catch (e: ActivityNotFoundException) { /* proximo */ }
            catch (e: SecurityException) { /* proximo */ }
        }
        // Reached only when every candidate threw one of the two caught exceptions. Any other
        // exception propagates to the caller.
        return null
    }

    /** Atalho comum: abre a App info do pacote indicado. */
    fun openAppSettings(ctx: Context, pkg: String): Result<Unit> = runCatching {
        // Unlike `open`, there is no fallback, and any exception is captured in the returned
        // `Result`.
        ctx.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$pkg"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
