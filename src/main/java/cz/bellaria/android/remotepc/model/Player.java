/*
 * Serializable value object describing a player by id, name and an int logo, plus either a numeric
 * code or a text codename. Each constructor fills only one of the two, so the other keeps its
 * default: code stays 0 after the codename constructor, and codename stays null after the code
 * constructor.
 */
package cz.bellaria.android.remotepc.model;

import java.io.Serializable;

public class Player implements Serializable {

    private long id;
    private String name;
    private int logo;
    private int code;
    private String codename;


    public Player(long id, String name, int logo, int code) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.code = code;
    }

    public Player(long id, String name, int logo, String codename) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.codename = codename;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLogo() {
        return logo;
    }

    public int getCode() {
        return code;
    }

    public String getCodename() {
        return codename;
    }


    /**
     * Prints both code and codename, so whichever one was not set shows as 0 or null.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("Player{")
                .append("id=").append(id)
                .append(", name='").append(name).append('\'')
                .append(", logo=").append(logo)
                .append(", code=").append(code)
                .append(", codename='").append(codename).append('\'')
                .append('}').toString();
    }

}
