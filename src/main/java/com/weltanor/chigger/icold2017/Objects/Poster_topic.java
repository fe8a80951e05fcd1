/*
 * Groups posters under a topic name and abstract, holding the posters as two-line list entries
 * rather than as Poster objects.
 */
package com.weltanor.chigger.icold2017.Objects;

import com.weltanor.chigger.icold2017.Interfaces.ITwoLineButton;

import java.util.List;

public class Poster_topic {
    private Long id;
    private String name, abstracts;
    private List<ITwoLineButton> posters;

    /**
     * Sets no id, while the two-argument constructor sets no posters or abstract, so getters may
     * return null depending on construction.
     */
    public Poster_topic(String name, String abstracts, List<ITwoLineButton> posters){
        this.name = name;
        this.posters = posters;
        this.abstracts = abstracts;
    }

    public Poster_topic(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public List<ITwoLineButton> getPosters() {
        return posters;
    }

    public String getName() {
        return name;
    }

    public String getAbstracts() {
        return abstracts;
    }

}
