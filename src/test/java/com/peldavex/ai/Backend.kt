package com.peldavex.ai

import com.peldavex.ai.app.AppApplication
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.BackendServer

/**
 * The backend stand-in, started once per test JVM on a free port; the app is pointed at it
 * through its server-host property before any Application is created.
 */
object Backend {
    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty(AppApplication.SERVER_HOST_PROPERTY, it.host()) }
    }

    fun start(): BackendServer = server
}

/** What every test class shares: the backend stand-in, one screen, and no request left running after a test. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            Backend.start()
        }
    }

    protected val server get() = Backend.server

    @After
    fun settle() = Ui.settle()
}
