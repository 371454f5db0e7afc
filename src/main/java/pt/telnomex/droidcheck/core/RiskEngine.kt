/*
 * Scores an AppRecord by adding a fixed weight for each risk signal it shows, then maps the total
 * to a RiskLevel band. assess uses isSideloaded and imitatedBrand for checks that apply only to
 * off-store installs. It caps a lone signal on a store-installed app and returns the reasons
 * sorted by weight. storeName labels the same packages that trustedStores lists.
 */
package pt.telnomex.droidcheck.core

/**
 * Pure logic, no Android imports. Scores an app and decides a band.
 *
 * Design: each signal adds a weight; the summed score picks the band.
 */
object RiskEngine {

    /**
     * Thresholds are inclusive: exactly 30 is REVIEW and exactly 60 is THREAT.
     */
    const val REVIEW_SCORE = 30
    const val THREAT_SCORE = 60

    /** Stores treated as legitimate platform/first-party channels. */
    val trustedStores = setOf(
        "com.android.vending",                 // Google Play
        "com.sec.android.app.samsungapps",     // Galaxy Store
        "com.huawei.appmarket",                // AppGallery
        "com.xiaomi.market", "com.xiaomi.mipicks", "com.miui.supermarket", // MIUI / Xiaomi
        "com.heytap.market",                   // OPPO
        "com.oppo.market",
        "com.bbk.appstore",                    // vivo
        "com.amazon.venezia",                  // Amazon Appstore
        "com.google.android.feedback",
    )

    /** Famous brands: token matches (segment must be near-exact) and a few safe substrings. */
    val brands: List<Pair<String, String>> = listOf(
        "dhl" to "DHL", "ctt" to "CTT", "ups" to "UPS", "fedex" to "FedEx",
        "dpd" to "DPD", "gls" to "GLS", "correos" to "Correos", "seur" to "SEUR",
        "amazon" to "Amazon",
        "cgd" to "Caixa Geral de Depósitos", "caixadirecta" to "Caixa Geral de Depósitos",
        "millennium" to "Millennium BCP", "bcp" to "Millennium BCP",
        "novobanco" to "Novo Banco", "santander" to "Santander", "bpi" to "BPI",
        "montepio" to "Montepio", "creditoagricola" to "Crédito Agrícola", "activobank" to "ActivoBank",
        "revolut" to "Revolut", "mbway" to "MB WAY", "paypal" to "PayPal",
        "whatsapp" to "WhatsApp", "instagram" to "Instagram", "facebook" to "Facebook",
        "netflix" to "Netflix", "chrome" to "Chrome",
    )

    /**
     * Matched as substrings of the lowercased package, and only when no brand matched, so BAIT and
     * IMITATES never appear together.
     */
    private val baitTokens = listOf(
        "update", "updater", "atualiza", "seguranca", "security", "antivirus",
        "systemservice", "sysupdate", "playservice", "googleservice",
    )

    /**
     * Any one of these adds the SMS weight once, however many are granted.
     */
    private val smsPermissions = setOf(
        "android.permission.READ_SMS", "android.permission.RECEIVE_SMS",
        "android.permission.SEND_SMS", "android.permission.RECEIVE_MMS",
    )

    /** True unless a trusted store installed the app; an unknown installer counts as sideloaded. */
    fun isSideloaded(installer: String?): Boolean =
        installer == null || installer !in trustedStores

    /**
     * Example: a sideloaded app with accessibility (35) plus SIDELOADED (15) scores 50, REVIEW;
     * adding overlay (10) makes 60, THREAT. nowMillis can be given a fixed value for the RECENT
     * check.
     */
    fun assess(app: AppRecord, nowMillis: Long = System.currentTimeMillis()): Assessment {
        val reasons = mutableListOf<RiskReason>()
        fun add(kind: RiskReason.Kind, w: Int, arg: String? = null) {
            reasons.add(RiskReason(kind, w, arg))
        }
        val sideloaded = isSideloaded(app.installer)
        // Lowercasing lets the lowercase tokens match whatever the package's case.
        val pkg = app.packageName.lowercase()

        // ── Strong signals ──
        if (app.isDeviceAdmin) add(RiskReason.Kind.DEVICE_ADMIN, 40)
        if (app.hasAccessibility) add(RiskReason.Kind.ACCESSIBILITY, 35)
        if (app.grantedPermissions.any { it in smsPermissions } && !app.isDefaultSms)
            add(RiskReason.Kind.SMS, 30)

        // ── Identity (only checked for sideloaded apps) ──
        val brand = if (sideloaded) imitatedBrand(pkg) else null
        if (brand != null) add(RiskReason.Kind.IMITATES, 35, brand)
        else if (sideloaded && baitTokens.any { it in pkg })
            add(RiskReason.Kind.BAIT, 25)
        // Only an explicit false counts; null means not reported and adds nothing.
        if (app.hasLauncher == false) add(RiskReason.Kind.HIDDEN, 20)

        // ── Commodity / context ──
        if (app.hasNotificationAccess) add(RiskReason.Kind.NOTIFICATIONS, 15)
        if (sideloaded) add(RiskReason.Kind.SIDELOADED, 15, app.installer)
        if (app.canInstallApps) add(RiskReason.Kind.INSTALLS_APPS, 10)
        if (app.canOverlay) add(RiskReason.Kind.OVERLAY, 10)
        // A future install time gives a negative age and is ignored; the argument is whole days
        // elapsed, so 36 hours gives "1".
        app.firstInstallMillis?.let { first ->
            val age = nowMillis - first
            // Installed within the last seven days
            if (age in 0 until 7 * DAY_MS) add(RiskReason.Kind.RECENT, 5, (age / DAY_MS).toString())
        }

        // Cap example: a Play-installed app with only accessibility sums to 35 but is held at 29,
        // OK; with overlay as well it scores 45, REVIEW.
        var score = reasons.sumOf { it.weight }
        // A single isolated signal on a store-installed app never reaches REVIEW on its own.
        if (!sideloaded && reasons.size == 1) score = minOf(score, REVIEW_SCORE - 1)

        val level = when {
            score >= THREAT_SCORE -> RiskLevel.THREAT
            score >= REVIEW_SCORE -> RiskLevel.REVIEW
            else -> RiskLevel.OK
        }
        // The sort is stable, so equal weights keep the order they were added in.
        return Assessment(score, level, reasons.sortedByDescending { it.weight })
    }

    /**
     * Famous-brand impersonation. Package segments are split on `.`/`_`. Tokens of
     * up to four characters must match a segment: the segment is the token, starts
     * with it and adds at most three characters, or ends with it and adds at most
     * six. Longer tokens may match anywhere in the package.
     */
    fun imitatedBrand(pkg: String): String? {
        // Expects a lowercased package. Example: segment "mydhl" ends with "dhl" within 3+6
        // characters, so DHL matches; "dhlexpress" starts with "dhl" but exceeds 3+3, so it does
        // not.
        val segments = pkg.split('.', '_')
        // The first matching entry wins, so list order settles overlaps.
        for ((token, brand) in brands) {
            if (token.length <= 4) {
                if (segments.any {
                        it == token ||
                            (it.startsWith(token) && it.length <= token.length + 3) ||
                            (it.endsWith(token) && it.length <= token.length + 6)
                    }) return brand
            } else if (token in pkg) return brand
        }
        // assess treats null as no impersonation and falls back to the bait check.
        return null
    }

    /** Human store name, only when positively known. */
    fun storeName(installer: String?): String? = when (installer) {
        // Covers exactly the trustedStores packages, so a non-null name means the app is not
        // sideloaded.
        null -> null
        "com.android.vending" -> "Google Play"
        "com.sec.android.app.samsungapps" -> "Galaxy Store"
        "com.huawei.appmarket" -> "AppGallery"
        "com.xiaomi.market", "com.xiaomi.mipicks", "com.miui.supermarket" -> "Loja Xiaomi"
        "com.heytap.market", "com.oppo.market" -> "Loja OPPO"
        "com.bbk.appstore" -> "Loja vivo"
        "com.amazon.venezia" -> "Amazon"
        "com.google.android.feedback" -> "Google Play"
        else -> null
    }

    /**
     * One day in milliseconds, for the seven-day window and the day count.
     */
    private const val DAY_MS = 86_400_000L
}
