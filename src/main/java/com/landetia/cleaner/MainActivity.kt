/*
 * Builds the home screen. It hands the system vibrator to Feedback and shows the battery card
 * without its prompt. Once the boost view has been posted to, it animates every installed app's
 * icon, with progress shown in the window title.
 */
package com.landetia.cleaner

import android.app.Activity
import android.os.Bundle
import android.os.Vibrator
import com.landetia.cleaner.fragments.boosting.IconPathAnimView
import com.landetia.cleaner.fragments.home.HomeColorfulCard2
import core.kit.haptic.Feedback

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        Feedback.vibrator = applicationContext.getSystemService(Vibrator::class.java)
        findViewById<HomeColorfulCard2>(R.id.battery_card).setBattery(false)
        val boost = findViewById<IconPathAnimView>(R.id.boost_anim)
        boost.post {
            val icons = packageManager.getInstalledApplications(0).map { it.loadIcon(packageManager) }
            // toInt truncates, so a progress of 0.257 shows as "25%". The finish callback always
            // shows "100%".
            boost.startAnimation(icons, { title = "${(it * 100).toInt()}%" }, { title = "100%" })
        }
    }
}
