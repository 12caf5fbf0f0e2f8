package com.peldavex.ai

import com.peldavex.ai.app.AppApplication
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
