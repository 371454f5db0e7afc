/*
 * Pins RiskEngine's scoring with hand-built AppRecords: the weights each signal adds, the score
 * thresholds between OK, REVIEW and THREAT, and the cap on a lone signal from a store install. It
 * also covers when SMS, HIDDEN and RECENT apply, how brand imitation and bait are detected from
 * the package name, and the order in which reasons are returned. Every expectation comes from
 * RiskEngine.assess or RiskEngine.imitatedBrand alone, with no device involved.
 */
package pt.telnomex.droidcheck.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import pt.telnomex.droidcheck.core.RiskReason.Kind

class RiskEngineTest {
    /**
     * The installer value these tests use to stand for a store install. Any other installer, or
     * null, counts as off the store in the cases below.
     */
    private val play = "com.android.vending"
    private val sms = setOf("android.permission.READ_SMS")

    /**
     * now defaults to 0, so only the tests that pass now exercise the install-age rule.
     */
    private fun kinds(r: AppRecord, now: Long = 0) = RiskEngine.assess(r, now).reasons.map { it.kind }

    @Test
    fun thresholdsAndTheCapOfALoneSignalOnAStoreInstall() {
        // HIDDEN 20 + OVERLAY 10 = 30, REVIEW; ADMIN 40 + HIDDEN 20 = 60, THREAT.
        val review = RiskEngine.assess(AppRecord("a.b", play, hasLauncher = false, canOverlay = true))
        // Example: 20 + 10 = 30, already REVIEW. Together with the lone case below, at 29 OK, this
        // fixes the REVIEW boundary between 29 and 30.
        assertEquals(30 to RiskLevel.REVIEW, review.score to review.level)
        val threat = RiskEngine.assess(AppRecord("a.b", play, hasLauncher = false, isDeviceAdmin = true))
        assertEquals(60 to RiskLevel.THREAT, threat.score to threat.level)
        // A single accessibility signal on a store install is held to 29, one below REVIEW, so it
        // stays OK.
        val lone = RiskEngine.assess(AppRecord("a.b", play, hasAccessibility = true))
        assertEquals(29 to RiskLevel.OK, lone.score to lone.level)
        // Off the store the same signal is not capped and SIDELOADED joins it.
        val side = RiskEngine.assess(AppRecord("a.b", null, hasAccessibility = true))
        assertEquals(50 to RiskLevel.REVIEW, side.score to side.level)
        assertEquals(listOf(Kind.ACCESSIBILITY, Kind.SIDELOADED), side.reasons.map { it.kind })
        // SIDELOADED carries no installer argument when the installer is null.
        assertEquals(null, side.reasons[1].arg)
    }

    @Test
    fun smsCountsOnlyWhenNotTheDefaultSmsApp() {
        // A granted READ_SMS alone yields SMS, even on a store install.
        assertEquals(listOf(Kind.SMS), kinds(AppRecord("a.b", play, grantedPermissions = sms)))
        // Being the default SMS app removes the signal entirely.
        assertEquals(emptyList<Kind>(), kinds(AppRecord("a.b", play, grantedPermissions = sms, isDefaultSms = true)))
    }

    @Test
    fun brandsMatchOnSegmentsOrLongTokensAndBaitOnlyWithoutABrand() {
        // "mydhl" matches DHL, but "dhlexpress" does not, and "securepaypalx" still matches
        // PayPal.
        assertEquals("DHL", RiskEngine.imitatedBrand("com.mydhl.track"))
        assertNull(RiskEngine.imitatedBrand("com.dhlexpress.track"))
        assertEquals("PayPal", RiskEngine.imitatedBrand("com.securepaypalx.app"))
        // The match ignores case, and a non-store installer turns the identity checks on. IMITATES
        // adds 35 and carries the brand as its argument.
        val brand = RiskEngine.assess(AppRecord("com.DHL.update", "org.fdroid.fdroid")).reasons
        assertEquals(RiskReason(Kind.IMITATES, 35, "DHL"), brand[0])
        assertEquals(listOf(Kind.IMITATES, Kind.SIDELOADED), brand.map { it.kind })
        // With no brand found, this name yields BAIT instead, so BAIT and IMITATES never appear
        // together in these cases.
        assertEquals(listOf(Kind.BAIT, Kind.SIDELOADED), kinds(AppRecord("com.sys.update", null)))
        // Store installs are never checked for identity.
        assertEquals(emptyList<Kind>(), kinds(AppRecord("com.dhl.update", play)))
    }

    @Test
    fun hiddenOnlyOnExplicitFalseAndRecentWithinSevenDays() {
        // A day in milliseconds. now is set 30 days in, so install times before it stay positive.
        val day = 86_400_000L
        val now = 30 * day
        // HIDDEN needs hasLauncher to be explicitly false. An unknown (null) launcher adds
        // nothing.
        assertEquals(emptyList<Kind>(), kinds(AppRecord("a.b", play, hasLauncher = null)))
        assertEquals(listOf(Kind.HIDDEN), kinds(AppRecord("a.b", play, hasLauncher = false)))
        // 36 hours before now gives RECENT with weight 5. The argument "1" is whole days, rounded
        // down from 1.5.
        val recent = RiskEngine.assess(AppRecord("a.b", play, firstInstallMillis = now - 36 * 3_600_000L), now)
        assertEquals(RiskReason(Kind.RECENT, 5, "1"), recent.reasons.single())
        // Exactly seven days old is already outside the RECENT window, and an install time in the
        // future never counts.
        assertEquals(emptyList<Kind>(), kinds(AppRecord("a.b", play, firstInstallMillis = now - 7 * day), now))
        assertEquals(emptyList<Kind>(), kinds(AppRecord("a.b", play, firstInstallMillis = now + day), now))
    }

    @Test
    fun reasonsAreSortedByWeight() {
        // SMS (30) is added before IMITATES (35).
        assertEquals(
            listOf(Kind.IMITATES, Kind.SMS, Kind.SIDELOADED),
            kinds(AppRecord("com.dhl.pacotes", null, grantedPermissions = sms)),
        )
    }
}
