/*
 * Immutable playlist entry: the database id kept as text, and the name shown in lists.
 */
package items;

public class ItemMyPlayList {

    private final String id;
    private final String name;

    public ItemMyPlayList(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
