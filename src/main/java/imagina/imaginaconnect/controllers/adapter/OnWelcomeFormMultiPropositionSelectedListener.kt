/*
 * Callback for multi-choice questions: reports one proposition, its question, and its new selected
 * state.
 */
package imagina.imaginaconnect.controllers.adapter

interface OnWelcomeFormMultiPropositionSelectedListener {
    fun onMultiPropositionSelected(propositionId: Int,
                                   questionId: Int,
                                   selected: Boolean)
}
