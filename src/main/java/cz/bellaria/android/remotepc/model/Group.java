package cz.bellaria.android.remotepc.model;

import java.io.Serializable;

/**
 * One remote mode of the menu. Its id is the tab that ActivityMain opens for it.
 */
public class Group implements Serializable {

    private int id;
    private String name;
    private String date;
    private String description;
    private int photo;

    public Group(int id, String name, String date, String description, int photo) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.description = description;
        this.photo = photo;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getPhoto() {
        return photo;
    }
}
