package pt.telnomex.droidcheck.core

/**
 * Raw observable facts about an installed app.
 * Plain data so the assessment stays pure and testable.
 */
data class AppRecord(
    val packageName: String,
    val installer: String? = null,          // package that installed it, null when unknown
    val hasLauncher: Boolean? = null,       // null when not reported
    val isDeviceAdmin: Boolean = false,      // active device admin — can lock/wipe, very hard to remove
    val hasAccessibility: Boolean = false,   // enabled accessibility service — can read/act on the screen
    val hasNotificationAccess: Boolean = false,  // enabled notification listener — can read all notifications
    val canOverlay: Boolean = false,         // "display over other apps" — can draw fake screens over real ones
    val canInstallApps: Boolean = false,     // can install other apps
    val isDefaultSms: Boolean = false,       // currently the default SMS app (makes SMS access legitimate)
    val grantedPermissions: Set<String> = emptySet(),
    val firstInstallMillis: Long? = null,
)
