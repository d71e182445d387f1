/*
 * Robolectric tests that launch MainActivity and check its home cards, the font-scale handling of
 * the card text, and the boost animation: its items, progress callbacks, haptic tick, single
 * finish and cleanup. launch drives the activity through setup, and idle drains the main looper.
 * Each boost test raises the repeat count before idling. The animator therefore cannot end on its
 * own count, so the one finish must come from the view.
 */
package com.landetia.cleaner

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Vibrator
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.landetia.cleaner.fragments.boosting.IconPathAnimView
import com.landetia.cleaner.fragments.home.HomeColorfulCard2
import com.landetia.cleaner.fragments.home.HomeWifiEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Runs queued main-looper work, including the boost view's posted start.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startShowsCardsAndAnimatesInstalledAppIcons() {
        // Two extra packages make the installed-app list, and so the icon list, non-empty.
        val pm = RuntimeEnvironment.getApplication().packageManager
        for (name in listOf("com.example.one", "com.example.two")) {
            shadowOf(pm).installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name }
            })
        }
        val activity = launch()
        assertEquals("Battery Saver", activity.findViewById<TextView>(R.id.text).text)
        assertNotNull(activity.findViewById<HomeWifiEntry>(R.id.wifi_entry))
        val boost = activity.findViewById<IconPathAnimView>(R.id.boost_anim)
        // Reads the private items list by reflection to check there is one item per installed app.
        val items = IconPathAnimView::class.java.getDeclaredField("items").apply { isAccessible = true }
        assertEquals(pm.getInstalledApplications(0).size, (items.get(boost) as List<*>).size)
        boost.animator!!.apply { repeatCount = 100000; start() }
        idle()
        // Only the finish callback writes "100%".
        assertEquals("100%", activity.title)
    }

    @Test
    fun batteryCardShowsPromptState() {
        val activity = launch()
        val card = activity.findViewById<HomeColorfulCard2>(R.id.battery_card)
        // Each triple holds the prompt flag, the expected background and the expected icon. Prompt
        // is checked first, so false must also restore the normal look.
        for ((prompt, background, icon) in listOf(
            Triple(true, R.drawable.bg_home_card_notice, R.drawable.home_card_battery_active),
            Triple(false, R.drawable.bg_home_card_normal, R.drawable.home_card_ic_battery))) {
            card.setBattery(prompt)
            // createdFromResId tells which resource produced the drawable.
            assertEquals(background, shadowOf(card.background).createdFromResId)
            assertEquals(icon, shadowOf(card.findViewById<ImageView>(R.id.icon).drawable).createdFromResId)
            assertEquals("Battery Saver", card.findViewById<TextView>(R.id.text).text)
        }
        val wifi = activity.findViewById<HomeWifiEntry>(R.id.wifi_entry)
        assertEquals(R.drawable.bg_home_wifi_entry, shadowOf(wifi.background).createdFromResId)
    }

    @Test
    fun cardTextIsFixedOnlyUnderAnotherFontScale() {
        val density = RuntimeEnvironment.getApplication().resources.displayMetrics.density
        // At scale 1.0, 16 sp equals 16 dp.
        assertEquals(16 * density, launch().findViewById<TextView>(R.id.text).textSize, 0.01f)
        RuntimeEnvironment.setFontScale(1.3f)
        // At scale 1.3, 15 sp would be 19.5 × density px, so 15 × density means the size is pinned
        // in density units.
        assertEquals(15 * density, launch().findViewById<TextView>(R.id.text).textSize, 0.01f)
    }

    @Test
    fun boostSendsIconsInTurnAndRestartsItsProgress() {
        val activity = launch()
        val boost = activity.findViewById<IconPathAnimView>(R.id.boost_anim)
        val vibrator = shadowOf(activity.getSystemService(Vibrator::class.java))
        // Reuses the same view for 6 and then 3 icons, so a second start must reset its progress.
        for (n in listOf(6, 3)) {
            val progress = ArrayList<Float>()
            var finished = 0
            var ticked = false
            // ticked keeps the last callback's reading of whether the vibrator was running.
            boost.startAnimation(List(n) { ColorDrawable(it) }, { progress += it; ticked = vibrator.isVibrating }, { finished++ })
            boost.animator!!.repeatCount = 100000
            idle()
            // One report per icon, at index / n: for n = 3 that is 0, 1/3, 2/3, never 1.
            assertEquals(List(n) { it / n.toFloat() }, progress)
            assertTrue(ticked)
            assertEquals(1, finished)
            // The view clears its animator once the run finishes.
            assertNull(boost.animator)
        }
    }

    @Test
    fun boostWithNoIconsFinishesOnce() {
        val boost = launch().findViewById<IconPathAnimView>(R.id.boost_anim)
        var progress = 0
        var finished = 0
        // With no icons, progress is never reported but finish still runs exactly once.
        boost.startAnimation(emptyList(), { progress++ }, { finished++ })
        idle()
        assertEquals(0, progress)
        assertEquals(1, finished)
    }

    @Test
    fun detachingBoostStopsItsAnimator() {
        val boost = launch().findViewById<IconPathAnimView>(R.id.boost_anim)
        boost.startAnimation(listOf(ColorDrawable()), {}, {})
        assertNotNull(boost.animator)
        (boost.parent as ViewGroup).removeView(boost)
        // Detaching clears the animator right away, without idling.
        assertNull(boost.animator)
    }
}
