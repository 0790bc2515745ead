/*
 * Callback receiving the item whose view was clicked.
 */
package imagina.imaginaconnect.ressources.utils;

public interface OnItemClickListener<T> {
    public void onItemClick(T object);
}
