/*
 * Contract for anything whose favorite state the helper functions can read and send.
 */
package imagina.imaginaconnect.ressources.favorite

interface FavoriteItem {

    fun getFavorite(): Favorite

}
