package app.model;

/**
 * One row of the websites list: the site's name, its address and its icon.
 */
public class MenuEntry {
    public String name;
    public String url;
    public int icon;

    public MenuEntry(String name, String url, int icon) {
        this.name = name;
        this.url = url;
        this.icon = icon;
    }
}
