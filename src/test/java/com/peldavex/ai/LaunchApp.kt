package com.peldavex.ai

import android.app.Activity
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Starts the program: the backend stand-in, then the manifest's launcher activity, printing the
 * screen's text and writing a screenshot. Not matched by surefire's default includes, so run it
 * on purpose: mvn -B test -Dtest=LaunchApp [-Dscreenshot=target/screenshots/x.png]
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            Backend.start()
        }
    }

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent)
        val activityClass = Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java)
        println("launching ${activityClass.name} (application ${app.javaClass.name}, server ${Backend.server.host()})")
        val activity = Robolectric.buildActivity(activityClass, intent).setup().visible().get()
        Screens.screenTexts(activity).forEach { println("screen: $it") }
        Screens.capture(activity, System.getProperty("screenshot", "target/screenshots/launch.png"))
    }
}
