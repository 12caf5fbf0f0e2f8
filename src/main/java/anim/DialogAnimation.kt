package anim

/**
 *    desc   : 对话框窗口动画
 */
object DialogAnimation {

    /** The platform's dialog enter/exit animation (fade and scale). */
    fun defaultStyle(): Int = android.R.style.Animation_Dialog
}
