/*
 * Closed set of events: a text message, an empty marker, and a connectivity change.
 */
package com.peldavex.ai.state.event

sealed class StateEvent {

    data class MessageEvent(val text: String) : StateEvent()

    object EmptyEvent : StateEvent()

    data class NetworkChangeEvent(val isConnected: Boolean) : StateEvent()

}
