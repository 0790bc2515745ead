/*
 * Callback for single-choice questions, giving the previously chosen proposition, the newly chosen
 * one, and the question.
 */
package imagina.imaginaconnect.controllers.adapter

interface OnWelcomeFormOnlyPropositionSelectedListener {
    fun onOnlyPropositionSelected(oldPropositionId: Int,
                                  newPropositionId: Int,
                                  questionId: Int)
}
