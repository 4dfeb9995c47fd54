/*
 * Launch screen that hides the action bar, goes full screen, shows the intro layout, and then
 * passes itself to AppInitManager's checkStartActivity.
 */
package com.rallato.whatsapp.act

import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.rallato.whatsapp.R
import com.rallato.whatsapp.manager.AppInitManager

class IntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the theme gives this activity no action bar.
        supportActionBar!!.hide()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_intro)

        AppInitManager().checkStartActivity(this)
    }
}
