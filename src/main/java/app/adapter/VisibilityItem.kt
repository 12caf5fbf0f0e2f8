/*
 * Holds one visibility choice: a title, a description and a numeric type.
 */
package app.adapter

class VisibilityItem(
    val name: String,
    val content: String,
    /** 自定义一个类型 */
    val type: Int
)
