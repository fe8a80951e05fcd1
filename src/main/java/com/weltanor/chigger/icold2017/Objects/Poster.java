/*
 * Holds a poster with its title, abstract, topic and authors, and presents it as a two-line list
 * entry through ITwoLineButton: firstLine gives the title and secondLine an author line. Depending
 * on the constructor, the authors are kept in one of three shapes: a Participant list, a plain
 * authorsString, or the separatedAuthors text that secondLine shows.
 */
package com.weltanor.chigger.icold2017.Objects;

import com.weltanor.chigger.icold2017.Interfaces.ITwoLineButton;

import java.util.List;

public class Poster implements ITwoLineButton {
    private Long id, id_topic;
    private String name, abstracts, separatedAuthors, authorsString, nameSearch, topic_name, zip;
    private List<Participant> authors;

    public Poster(Long id,Long id_topic, String name, String abstracts, List<Participant> authors){
        this.id = id;
        this.name = name;
        this.id_topic = id_topic;
        this.authors = authors;
        this.abstracts = abstracts;
    }

    /**
     * Built per topic; this constructor sets no poster id, so getId returns null.
     */
    public Poster(Long id_topic, String topic_name, String name, String abstracts, List<Participant> authors, String zip){
        this.topic_name = topic_name;
        this.name = name;
        this.id_topic = id_topic;
        this.authors = authors;
        this.abstracts = abstracts;
        this.zip = zip;
    }

    public Poster(Long id, String name, String authors) {
        this.id = id;
        this.name = name;
        // Maps a null author text to an empty string, so secondLine gives "Authors: " instead of
        // embedding "null".
        this.separatedAuthors = authors == null ? "" : authors;
    }

    public Poster(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Poster(Long id, String name, List<Participant> authors, String nameSearch) {
        this.id = id;
        this.name = name;
        this.authors = authors;
        this.nameSearch = nameSearch;
    }

    public Poster(Long id, String name, String authorsString, String nameSearch) {
        this.id = id;
        this.name = name;
        this.authorsString = authorsString;
        this.nameSearch = nameSearch;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameSearch() {return nameSearch;}

    public String getAbstracts() {
        return abstracts;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public List<Participant> getAuthors() {
        return authors;
    }

    public Long getId_topic() {
        return id_topic;
    }

    public String getAuthorsString(){return authorsString;}

    @Override
    public String firstLine() {
        return name;
    }

    /**
     * Reads separatedAuthors, which only the three-argument constructor sets; authors given as a
     * list or as authorsString do not appear here.
     */
    @Override
    public String secondLine() {
        return "Authors: "+separatedAuthors;
    }

    public String getZip(){ return zip; }
}
