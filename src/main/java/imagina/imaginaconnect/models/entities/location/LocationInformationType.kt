/*
 * Kinds of location information parsed from API strings.
 */
package imagina.imaginaconnect.models.entities.location

enum class LocationInformationType {
  COMMON, DATE, ADDRESS, WEB;

  companion object {
    fun create(value: String): LocationInformationType {
      // Matching is case-sensitive: "Date", "" or any other value falls back to COMMON.
      return when (value) {
        "date" -> DATE
        "address" -> ADDRESS
        "web" -> WEB
        else -> COMMON
      }
    }
  }
}
