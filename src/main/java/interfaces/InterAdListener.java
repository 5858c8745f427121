/*
 * Callback that gets back the position and type given to SongActions.showInterstitialThen.
 */
package interfaces;

public interface InterAdListener {
    void onClick(int position, String type);
}
