/*
 * One signal that RiskEngine found, with the weight it added and an optional argument (the
 * imitated brand, the installer, the days since install).
 */
package pt.telnomex.droidcheck.core

data class RiskReason(
    val kind: Kind,
    val weight: Int,
    val arg: String? = null,
) {
    enum class Kind {
        DEVICE_ADMIN, ACCESSIBILITY, SMS, IMITATES, BAIT, HIDDEN,
        NOTIFICATIONS, SIDELOADED, INSTALLS_APPS, OVERLAY, RECENT,
    }
}
