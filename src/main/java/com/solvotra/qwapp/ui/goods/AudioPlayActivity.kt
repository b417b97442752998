/*
 * Plays the URL from the "data" extra in a JzvdStd player as soon as the screen is created, with
 * the fullscreen button hidden.
 */
package com.solvotra.qwapp.ui.goods

import android.os.Bundle
import android.view.View
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity

class AudioPlayActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_play)
        // If an extra is missing, toString yields the text "null" rather than failing.
        val url: String = intent.getStringExtra("data").toString()
        val title: String = intent.getStringExtra("android.intent.extra.TITLE").toString()
        findViewById<JzvdStd>(R.id.jzvd).fullscreenButton.visibility = View.GONE
        findViewById<JzvdStd>(R.id.jzvd).setUp(
            url, title, Jzvd.SCREEN_NORMAL
        )
        findViewById<JzvdStd>(R.id.jzvd).startVideo()

    }

    override fun onBackPressed() {
        // The player may consume Back itself, and then the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Releasing on pause stops playback once the screen leaves the foreground.
        Jzvd.releaseAllVideos()
    }
}
