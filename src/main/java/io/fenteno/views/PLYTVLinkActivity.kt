package io.fenteno.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * On a TV, which has no browser to hand: shows a paywall link's title and address for the user to
 * open on another device.
 */
class PLYTVLinkActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra(EXTRA_TITLE)
        this.title = title
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = listOfNotNull(title, intent.getStringExtra(EXTRA_URL)).joinToString("\n\n")
        })
    }

    companion object {
        private const val EXTRA_URL = "io.fenteno.views.PLYTVLinkActivity.url"
        private const val EXTRA_TITLE = "io.fenteno.views.PLYTVLinkActivity.title"

        fun newIntent(context: Context, url: String, title: String): Intent =
            Intent(context, PLYTVLinkActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
    }
}
