/*
 * Holds an institution's id and name plus, depending on the constructor, its country, search name,
 * web address, info and member list; any field a constructor does not take stays null.
 */
package com.weltanor.chigger.icold2017.Objects;

import java.util.List;

public class Institution {
    private Long id;
    private String name, country, name_search, web, info;
    private List<Participant> members;

    public Institution(Long id, String name, String country, String web, String info, List<Participant> members){
        this.id = id;
        this.name = name;
        this.country = country;
        this.web = web;
        this.info = info;
        this.members = members;
    }

    public Institution(Long id, String name, String country) {
        this.id = id;
        this.name = name;
        this.country = country;
    }

    public Institution(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The Boolean argument is never read; this constructor sets only the id, the name and the
     * search form of the name.
     */
    public Institution(Long id, String name, String name_search, Boolean unused) {
        this.id = id;
        this.name = name;
        this.name_search = name_search;
    }

    public String getName() {
        return name;
    }

    public String getNameSearch() { return name_search;}
    public String getInfo() {
        return info;
    }

    public String getCountry() {
        return country;
    }

    public String getWeb() { return web; }

    /**
     * Returns the same list reference passed to the six-argument constructor, or null under the
     * other constructors.
     */
    public List<Participant> getMembers() {
        return members;
    }

    public Long getId() {
        return id;
    }
}
