package imagina.imaginaconnect.models.entities.content_type.module_game

/**
 * Model for game step content
 */
sealed class GameStepContent(
    val isAnswered : Boolean,
    val isSuccessful : Boolean,
    val gameId : Long,
    val nextQuestionId: Long,
    val answer: GameAnswer,
    val count : GameCount
)
