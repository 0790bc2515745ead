/*
 * Sealed base for game step content, holding the answer state, ids, clue and counters that every
 * subclass must pass in.
 */
package imagina.imaginaconnect.models.entities.module.game

sealed class GameStepContent(
        val isAnswered : Boolean,
        val isSuccessful : Boolean,
        val haveClue : Boolean,
        val gameId : Long,
        val nextQuestionId : Long,
        val answer : GameAnswer,
        val clue : GameClue,
        val count : GameCount
)
