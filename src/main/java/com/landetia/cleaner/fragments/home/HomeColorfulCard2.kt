/*
 * A home-screen card view that inflates its layout into itself, then shows a background, icon and
 * label chosen by the caller. bindCard finds the icon and text children by id, so it relies on
 * that inflation having run first; setBattery picks the notice or normal resources and hands them
 * to bindCard.
 */
package com.landetia.cleaner.fragments.home

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.landetia.cleaner.R

import shared.util.ui.config.LayoutConfig

class HomeColorfulCard2(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_home_colorful_card2, this, true)
    }

    fun bindCard(backgroundRes: Int, iconRes: Int, textRes: Int) {
        setBackgroundResource(backgroundRes)
        findViewById<ImageView>(R.id.icon).setImageResource(iconRes)
        findViewById<TextView>(R.id.text).text = resources.getString(textRes)
        // When LayoutConfig reports a non-default text size, the label is fixed at 15dp, a unit
        // that ignores the user's font scale.
        if (!LayoutConfig.isDefaultTextSize())
            findViewById<TextView>(R.id.text).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)

    }

    fun setBattery(prompt: Boolean) {
        bindCard(if (prompt) R.drawable.bg_home_card_notice else R.drawable.bg_home_card_normal, if (prompt) R.drawable.home_card_battery_active else R.drawable.home_card_ic_battery, R.string.home_card_battery_saver)
    }
}
