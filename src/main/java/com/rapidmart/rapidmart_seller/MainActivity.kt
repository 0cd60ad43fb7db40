package com.rapidmart.rapidmart_seller

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import app.scanner.MultiCallback
import plugin.PluginRegistry

/**
 * The app's start. On creation it registers its settings channel handler in [PluginRegistry].
 */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PluginRegistry.instances[CHANNEL] = MultiCallback(this, 0)
    }

    fun openNotificationSettings(): Boolean = launchSettings(
        Intent("android.settings.APP_NOTIFICATION_SETTINGS")
            .putExtra("android.provider.extra.APP_PACKAGE", packageName)
    )

    /** Starts [intent]; false when no activity handles it. */
    fun launchSettings(intent: Intent): Boolean = try {
        startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }

    companion object {
        const val CHANNEL = "app.scanner/settings"
    }
}
