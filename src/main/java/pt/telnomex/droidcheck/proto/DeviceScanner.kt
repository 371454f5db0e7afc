/*
 * Builds a one-shot inventory of the third-party apps installed on the device, with a risk
 * assessment for each and a list of diagnostic lines saying how well each data source could be
 * read. `scan` first lists every package, then reads several sensitive capabilities device-wide:
 * launcher entries, device admins, accessibility services, notification listeners, the default SMS
 * app and AppOps. It then cross-references each third-party package against those sets to build an
 * `AppRecord` and scores it with `RiskEngine`. Every source is wrapped so that a failure lowers
 * its diagnostic status instead of aborting the scan. The private helpers hide API-level
 * differences in `PackageManager` and `AppOpsManager` calls.
 */
package pt.telnomex.droidcheck.proto

import android.Manifest
import android.accessibilityservice.AccessibilityServiceInfo
import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.provider.Settings
import android.provider.Telephony
import android.service.notification.NotificationListenerService
import android.view.accessibility.AccessibilityManager

import androidx.core.app.NotificationManagerCompat

import java.security.MessageDigest

import pt.telnomex.droidcheck.core.AppRecord
import pt.telnomex.droidcheck.core.RiskEngine

/**
 * Tudo o que o dispositivo revela sobre as apps instaladas, com diagnóstico de
 * cada fonte de dados.
 */
class DeviceScanner(private val ctx: Context) {

    /**
     * Shared by every helper below, so all package queries in one scan go through the same
     * manager.
     */
    private val pm: PackageManager = ctx.packageManager

    /** Uma leitura completa. As falhas de cada fonte viram linhas de diagnóstico. */
    fun scan(): ScanResult {
        // Start time used only to report how long the scan took in the result.
        val t0 = System.currentTimeMillis()
        // Filled by each section in order; a source that fails adds a FAILED or PARTIAL line here
        // rather than throwing.
        val diag = mutableListOf<DiagLine>()

        // --- 1. Visibilidade total: quantas apps conseguimos mesmo ver? -------
        val all = installedPackages()
        // Third-party means non-null applicationInfo, no FLAG_SYSTEM, and not this app itself; the
        // `!!` on the scanned packages below relies on this filter.
        val third = all.filter {
            (it.applicationInfo != null) &&
                (it.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) == 0 &&
                it.packageName != ctx.packageName
        }
        // A total of 50 or fewer is read as package visibility being restricted, so 42 visible
        // packages gives FAILED plus the QUERY_ALL_PACKAGES hint, while 51 gives OK.
        diag += DiagLine(
            "Apps visíveis",
            if (all.size > 50) DiagStatus.OK else DiagStatus.FAILED,
            "${all.size} no total, ${third.size} de terceiros" +
                if (all.size <= 50) " — QUERY_ALL_PACKAGES parece não estar a funcionar" else "",
        )

        // --- 2. Quem tem ícone no launcher ------------------------------------
        val launchable: Set<String>? = runCatching {
            // Apps with a MAIN/LAUNCHER activity; if the query throws, the whole set becomes null
            // and each record's hasLauncher is null, meaning unknown rather than false.
            val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            queryActivities(main).map { it.activityInfo.packageName }.toSet()
        }.getOrNull()
        diag += if (launchable != null) {
            DiagLine("Apps com ícone", DiagStatus.OK, "${launchable.size} pacotes")
        } else {
            DiagLine("Apps com ícone", DiagStatus.FAILED, "queryIntentActivities falhou")
        }

        // --- 3. Fonte amostral A: administradores do dispositivo --------------
        val admins = runCatching {
            // A null admin list is treated as no admins, so only an exception produces the FAILED
            // line.
            ctx.getSystemService(DevicePolicyManager::class.java).activeAdmins ?: emptyList()
        }.onFailure {
            diag += DiagLine("Administradores", DiagStatus.FAILED, it.javaClass.simpleName)
        }.getOrDefault(emptyList())
        // Adds the OK line only when the failure handler above did not already record one under
        // the same name.
        if (diag.none { it.name == "Administradores" }) {
            diag += DiagLine(
                "Administradores", DiagStatus.OK,
                "${admins.size} ativos: ${admins.joinToString { it.packageName }}",
            )
        }

        // --- 4. Fonte amostral B: acessibilidade (duas implementações) --------
        val accFromManager: List<ComponentName>? = runCatching {
            // Source one: enabled services of every feedback type, reduced to package/class
            // component names; null if the manager is missing or the call throws.
            ctx.getSystemService(AccessibilityManager::class.java)
                ?.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
                ?.map { ComponentName(it.resolveInfo.serviceInfo.packageName, it.resolveInfo.serviceInfo.name) }
        }.getOrNull()
        // Source two reads the secure setting directly, so it can still answer when the manager is
        // unavailable.
        val accFromSettings: List<ComponentName>? = runCatching {
            parseComponents(
                Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            )
        }.getOrNull()
        // Union of both sources with duplicates removed; a failed source contributes nothing.
        val accessibility = ((accFromManager ?: emptyList()) + (accFromSettings ?: emptyList())).distinct()
        diag += DiagLine(
            "Acessibilidade ligada",
            when {
                // OK needs both sources readable, FAILED needs both unreadable, and one failed
                // source gives PARTIAL.
                accFromManager != null && accFromSettings != null -> DiagStatus.OK
                accessibility.isEmpty() && accFromManager == null && accFromSettings == null -> DiagStatus.FAILED
                else -> DiagStatus.PARTIAL
            },
            "AccessibilityManager: ${accFromManager?.size ?: "falhou"} · " +
                "Settings.Secure: ${accFromSettings?.size ?: "falhou"} · " +
                accessibility.joinToString { it.packageName },
        )

        // --- 5. Fonte amostral C: leitura de notificações ---------------------
        // Três níveis de evidência, do melhor para o pior; registam-se todos,
        // e registam-se os erros de cada um.
        val notifCompat: Set<String>? = runCatching {
            // Compat view of enabled listeners, by package only; null if the call throws.
            NotificationManagerCompat.getEnabledListenerPackages(ctx)
        }.getOrNull()
        // Kept as a Result so the diagnostic can name the exception class rather than just
        // reporting a failure.
        val notifSecureRaw = runCatching {
            Settings.Secure.getString(ctx.contentResolver, "enabled_notification_listeners")
        }
        // Null both when the read threw and when the setting returned null, because `let` is
        // skipped in either case.
        val notifSecure: List<ComponentName>? = notifSecureRaw.getOrNull()?.let(::parseComponents)
        // Apps que EXPÕEM um serviço de leitura de notificações protegido por
        // BIND_NOTIFICATION_LISTENER_SERVICE: é "quem declara a capacidade",
        // não "quem está autorizado a usá-la".
        val declaredListeners: List<ComponentName> = runCatching {
            queryServices(Intent(NotificationListenerService.SERVICE_INTERFACE))
                .filter {
                    it.serviceInfo.permission == Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE
                }
                .map { ComponentName(it.serviceInfo.packageName, it.serviceInfo.name) }
        }.getOrDefault(emptyList())

        // The secure setting is preferred when readable, and the compat set is the fallback; if
        // both are null, records fall back to declared listeners.
        val enabledNotif: Set<String>? = notifSecure?.map { it.packageName }?.toSet() ?: notifCompat
        val notifConfirmed = enabledNotif != null
        diag += DiagLine(
            "Leitura de notificações",
            if (notifConfirmed) DiagStatus.OK else DiagStatus.PARTIAL,
            "Compat: ${notifCompat?.size ?: "falhou"} · " +
                "Settings.Secure: ${notifSecureRaw.exceptionOrNull()?.javaClass?.simpleName ?: notifSecure?.size ?: "null"} · " +
                "declaram serviço: ${declaredListeners.size}" +
                if (!notifConfirmed) " — só sabemos quem PODE ler" else "",
        )

        // SMS predefinida
        val defaultSms = runCatching { Telephony.Sms.getDefaultSmsPackage(ctx) }.getOrNull()

        // AppOps: SYSTEM_ALERT_WINDOW e REQUEST_INSTALL_PACKAGES são lidos pelo
        // modo do AppOp. Se a leitura falhar, conta-se como bloqueada e assume-se
        // que a app tem o que pede.
        val appOps = ctx.getSystemService(AppOpsManager::class.java)
        // Counters captured and updated by `opState` while the records are built, then read by the
        // diagnostics after the loop.
        var installerFailures = 0
        var appOpsFailures = 0
        var appOpsChecked = 0
        var appOpsReason: String? = null
        // Returns false unless the package requests the permission; otherwise the AppOp mode
        // decides, and a permission with no matching op, or a check that throws, counts as having
        // it.
        fun opState(perm: String, p: PackageInfo): Boolean {
            val declared = p.requestedPermissions?.contains(perm) == true
            if (!declared) return false
            val op = AppOpsManager.permissionToOp(perm) ?: return true
            appOpsChecked++
            return try {
                // Q and later use the non-deprecated check; both variants return a mode instead of
                // throwing on a denied op.
                when (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    appOps.unsafeCheckOpNoThrow(op, p.applicationInfo!!.uid, p.packageName)
                } else {
                    @Suppress("DEPRECATION")
                    appOps.checkOpNoThrow(op, p.applicationInfo!!.uid, p.packageName)
                }) {
                    // Any mode other than ALLOWED or DEFAULT, such as IGNORED or ERRORED, means
                    // the capability is not available.
                    AppOpsManager.MODE_ALLOWED -> true
                    // Modo por omissão: decide o estado concedido da permissão.
                    AppOpsManager.MODE_DEFAULT -> isGranted(p, perm)
                    else -> false
                }
            } catch (e: Exception) { appOpsFailures++; appOpsReason = e.javaClass.simpleName; true }
        }

        // One reference time shared by every assessment and the result, so the age of each install
        // is measured from the same instant.
        val now = System.currentTimeMillis()
        val scanned = third.map { p ->
            val pkg = p.packageName
            // Non-null is guaranteed by the third-party filter above.
            val ai = p.applicationInfo!!
            val inst = installerOf(pkg)
            // Only exceptions count as failures; a null installer name with no exception is a
            // successful read and is later grouped as "ficheiro/desconhecido" among the top five
            // origins.
            if (inst.failed) installerFailures++
            val myAdmins = admins.filter { it.packageName == pkg }
            val myAcc = accessibility.filter { it.packageName == pkg }
            val myNotif = declaredListeners.filter { it.packageName == pkg }
            // The notification flag uses confirmed enabled listeners when available, and otherwise
            // only whether the app declares a listener service.
            val record = AppRecord(
                packageName = pkg,
                installer = inst.name,
                hasLauncher = launchable?.contains(pkg),
                isDeviceAdmin = myAdmins.isNotEmpty(),
                hasAccessibility = myAcc.isNotEmpty(),
                hasNotificationAccess =
                    if (notifConfirmed) enabledNotif!!.contains(pkg)
                    // Sinal mais fraco: só "declara o serviço", não "está a ler".
                    else myNotif.isNotEmpty(),
                canOverlay = opState(Manifest.permission.SYSTEM_ALERT_WINDOW, p),
                canInstallApps = opState(Manifest.permission.REQUEST_INSTALL_PACKAGES, p),
                isDefaultSms = pkg == defaultSms,
                grantedPermissions = grantedPermissions(p),
                firstInstallMillis = p.firstInstallTime,
            )
            // Falls back to the package name when the label cannot be loaded, so sorting by label
            // never sees a missing value.
            val label = runCatching { ai.loadLabel(pm).toString() }.getOrDefault(pkg)
            val assessment = RiskEngine.assess(record, now)
            // FLAG_STOPPED is set for an app in the stopped state, for example one that was
            // force-stopped.
            val stopped = (ai.flags and ApplicationInfo.FLAG_STOPPED) != 0
            // The final list is sorted by score, highest first, then by lowercase label; apps
            // scoring 80 and 80 labelled "beta" and "Alpha" come out Alpha then beta.
            ScannedApp(
                record,
                label,
                assessment,
                p.versionName,
                myAdmins,
                myAcc,
                myNotif,
                notifConfirmed,
                stopped,
                signerOf(p),
            )
        }.sortedWith(compareByDescending<ScannedApp> { it.assessment.score }.thenBy { it.label.lowercase() })

        // Distribuição por origem
        diag += DiagLine(
            "Origem (quem instalou)",
            if (installerFailures == 0) DiagStatus.OK else DiagStatus.PARTIAL,
            "${ third.size - installerFailures } lidas, $installerFailures falharam · " +
                scanned.groupingBy { it.record.installer ?: "ficheiro/desconhecido" }
                    .eachCount().entries.sortedByDescending { it.value }.take(5)
                    .joinToString { "${it.key}: ${it.value}" },
        )
        // With zero checks, appOpsFailures is also zero and the status is OK; FAILED only when
        // every check performed threw.
        diag += DiagLine(
            "Sobreposição / instalar apps (AppOps)",
            when {
                appOpsFailures == 0 -> DiagStatus.OK
                appOpsFailures < appOpsChecked -> DiagStatus.PARTIAL
                else -> DiagStatus.FAILED
            },
            "$appOpsChecked verificações, $appOpsFailures bloqueadas" +
                (appOpsReason?.let { " ($it) — usamos \"pede a permissão\"" } ?: ""),
        )
        // A null default SMS package, whether absent or unreadable, is reported as PARTIAL.
        diag += DiagLine("SMS predefinida",
            if (defaultSms != null) DiagStatus.OK else DiagStatus.PARTIAL,
            defaultSms ?: "nenhuma / não disponível")

        // Carries the sorted apps, the diagnostics, the elapsed milliseconds and the shared
        // reference time.
        return ScanResult(scanned, diag, System.currentTimeMillis() - t0, now)
    }

    /** Volta a ler tudo e devolve só esta app; null se já não existe. */
    fun rescanOne(pkg: String): ScannedApp? = scan().apps.find { it.packageName == pkg }

    // --- wrappers de compatibilidade -----------------------------------------

    private data class Installer(val name: String?, val failed: Boolean)

    /** InstallSourceInfo existe desde o API 30; antes usa-se getInstallerPackageName (deprecated). */
    private fun installerOf(pkg: String): Installer = try {
        /**
         * A successful call that returns a null installer is kept distinct from a thrown exception
         * through the failed flag.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Installer(pm.getInstallSourceInfo(pkg).installingPackageName, false)
        } else {
            @Suppress("DEPRECATION")
            Installer(pm.getInstallerPackageName(pkg), false)
        }
    } catch (e: Exception) { Installer(null, true) }

    // PackageInfoFlags.of() só existe a partir do API 33.
    @Suppress("DEPRECATION")
    private fun installedPackages(): List<PackageInfo> {
        // Requests requested-permission data and signing data in one query; signing certificates
        // replace the older signatures flag from P onward.
        val perms = PackageManager.GET_PERMISSIONS.toLong()
        val signing = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES.toLong()
        } else PackageManager.GET_SIGNATURES.toLong()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.getInstalledPackages(PackageManager.PackageInfoFlags.of(perms or signing))
        } else {
            // Before API 33 the same flags go through the int overload, so the long values are
            // narrowed back.
            pm.getInstalledPackages(perms.toInt() or signing.toInt())
        }
    }

    /**
     * No extra match flags are passed, on both old and new API levels.
     */
    private fun queryActivities(i: Intent): List<ResolveInfo> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.queryIntentActivities(i, PackageManager.ResolveInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION") pm.queryIntentActivities(i, 0)
        }

    /**
     * Mirrors `queryActivities` for services; used to find declared notification listener
     * services.
     */
    private fun queryServices(i: Intent): List<ResolveInfo> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.queryIntentServices(i, PackageManager.ResolveInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION") pm.queryIntentServices(i, 0)
        }

    /**
     * requestedPermissions and requestedPermissionsFlags are parallel arrays, so index 2 of one
     * holds the flags of the permission at index 2 of the other.
     */
    private fun grantedPermissions(p: PackageInfo): Set<String> {
        val req = p.requestedPermissions ?: return emptySet()
        // Either array being null yields an empty set rather than a partial answer.
        val flags = p.requestedPermissionsFlags ?: return emptySet()
        return req.indices
            .filter { flags[it] and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0 }
            .map { req[it] }
            .toSet()
    }

    /** Estado CONCEDIDO (granted), distinto de DECLARADO. */
    private fun isGranted(p: PackageInfo, permission: String): Boolean {
        // A permission that is not requested gives index -1, which the check below turns into
        // false.
        val req = p.requestedPermissions ?: return false
        val idx = req.indexOf(permission)
        val flags = p.requestedPermissionsFlags ?: return false
        return idx >= 0 && (flags[idx] and PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0
    }

    /**
     * Fingerprint of the first signing certificate as uppercase hex bytes joined by colons, such
     * as "3A:0F:…"; any missing data or error gives null.
     */
    private fun signerOf(p: PackageInfo): String? = runCatching {
        val cert = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val si = p.signingInfo ?: return@runCatching null
            // With multiple signers the APK content signers are used; otherwise the signing
            // certificate history is used.
            val arr = if (si.hasMultipleSigners()) si.apkContentsSigners else si.signingCertificateHistory
            arr.firstOrNull()
        } else {
            @Suppress("DEPRECATION") p.signatures?.firstOrNull()
        } ?: return@runCatching null
        MessageDigest.getInstance("SHA-256").digest(cert.toByteArray())
            .joinToString(":") { b -> "%02X".format(b) }
    }.getOrNull()

    /** Lista de componentes no formato "pkg/ClasseCompleta:pkg2/...". */
    private fun parseComponents(raw: String?): List<ComponentName> =
        (raw ?: "").split(':')
            .filter { it.isNotBlank() }
            .mapNotNull { ComponentName.unflattenFromString(it.trim()) }
}
