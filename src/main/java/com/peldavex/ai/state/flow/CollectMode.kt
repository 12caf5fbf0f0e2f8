package com.peldavex.ai.state.flow

/**
 * How FlowLiveData.observe delivers values: every value, only changed values, throttled values
 * while visible; ALWAYS_ACTIVE collects nothing there.
 */
enum class CollectMode {
    ALWAYS, ALWAYS_ACTIVE, DISTINCT, THROTTLE_VISIBLE
}
