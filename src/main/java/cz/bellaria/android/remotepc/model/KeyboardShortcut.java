/*
 * Holds one shortcut as plain fields with getters and setters. The four-string constructor fills
 * the stored columns. The id and the keys list are set afterwards, since neither constructor takes
 * them.
 */
package cz.bellaria.android.remotepc.model;

import cz.bellaria.android.remotepc.data.enums.Key;

import java.util.List;

/**
 * A stored keyboard shortcut. Content holds the key codes joined by ":", keys the same keys as
 * Key values.
 */
public class KeyboardShortcut {

    /**
     * Stays 0 until it is set; KeyShortcutsDataSource sets it from the database row id.
     */
    private long id;
    private String name;
    private String description;
    private String content;
    private String date;
    /**
     * Null until setKeys is called. setContent does not touch it, so the content string and this
     * list can differ.
     */
    private List<Key> keys;

    public KeyboardShortcut() {
    }

    public KeyboardShortcut(String name, String description, String content, String date) {
        this.name = name;
        this.description = description;
        this.content = content;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the field itself, not a copy.
     */
    public List<Key> getKeys() {
        return keys;
    }

    public void setKeys(List<Key> keys) {
        this.keys = keys;
    }
}
