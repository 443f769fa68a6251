/*
 * Receives the feedback answer relayed from the page's JavaScript.
 */
package dv.rollerschool.web

interface JSInterfaceListener {
    fun feedbackCompleted(answer: String)
}
