/*
 * Holds one album folder's name, fixed at construction; there is no setter.
 */
package ninegrid.lib.cuts;

/**
 * A saved album: the name of its folder under <external storage>/<app_name>/9grids.
 */
public class AlbumItem {
    private String name;

    public AlbumItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
