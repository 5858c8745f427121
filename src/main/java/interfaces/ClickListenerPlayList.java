/*
 * Playlist list callbacks. AdapterPlaylistDialog passes a tapped row's position to onClick.
 */
package interfaces;

public interface ClickListenerPlayList {
    void onClick(int position);

    void onItemZero();
}
