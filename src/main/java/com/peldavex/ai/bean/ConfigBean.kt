package com.peldavex.ai.bean

/**
 * Items of the list-valued configs (share_rule, user_questions), stored as JSON text in the
 * config map.
 */
class ConfigBean {
    data class ConfigShareRules(val text: String?)

    data class ConfigUserQuestionsItem(val name: String?, val content: String?)
}
