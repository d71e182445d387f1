/*
 * A home-screen view that inflates its layout straight into itself and sets one fixed background;
 * it has no methods for changing content.
 */
package com.landetia.cleaner.fragments.home

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.landetia.cleaner.R

class HomeWifiEntry(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_home_wifi_entry, this)

        setBackgroundResource(R.drawable.bg_home_wifi_entry)
    }
}
