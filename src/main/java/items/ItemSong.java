/*
 * Immutable song record whose id, url, image and title feed playlists, downloads and local songs.
 * It is Serializable so that DownloadService can read it back from an intent extra.
 */
package items;

import java.io.Serializable;

public class ItemSong implements Serializable {

    private final String id;
    private final String url;
    private final String imageUrl;
    private final String title;
    private final String duration;
    private final String views;
    private final String downloads;
    private final boolean isFavourite;

    /**
     * Every value is a string except the favourite flag. Local songs use content URIs for url and
     * imageUrl, and the tests pass "0" for duration, views and downloads.
     */
    public ItemSong(String id, String url, String imageUrl, String title, String duration, String views, String downloads, boolean isFavourite) {
        this.id = id;
        this.url = url;
        this.imageUrl = imageUrl;
        this.title = title;
        this.duration = duration;
        this.views = views;
        this.downloads = downloads;
        this.isFavourite = isFavourite;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
