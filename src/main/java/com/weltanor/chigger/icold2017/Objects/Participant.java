/*
 * Describes a conference participant and orders participants by surname under Czech collation
 * rules. Every constructor sets the name fields and derives a collation key from the surname with
 * one shared Collator, so compareTo only compares keys built in advance. The other fields (email,
 * status, search names, profile details) are filled by whichever constructor is used and stay null
 * otherwise.
 */
package com.weltanor.chigger.icold2017.Objects;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class Participant implements Comparable<Participant> {
    private String firstname, surname, email, company, description, city, country, function, status, firstname_search, surname_search;
    /**
     * Selects the Czech collation rules for the shared collator below.
     */
    static Locale czech = new Locale("cs", "CZ");
    /**
     * Primitive, so constructors that take a Long unbox it and throw NullPointerException on a
     * null id; the two-string constructor leaves it 0.
     */
    private long id;
    private ArrayList<Institution> institution;
    /**
     * Set in every constructor from the surname; a null surname gives a null key, and compareTo
     * then throws NullPointerException. The key does not follow later changes because surname is
     * never reassigned.
     */
    private final CollationKey key;
    /**
     * Created once per class and used only inside the constructors to build each key.
     */
    private static final Collator collator = Collator.getInstance(czech);
    /**
     * Null except under the ten-argument constructor, which sets it from an int flag.
     */
    Boolean networking;

    public Participant(Long id, String firstname, String surname, String email) {
        this.id = id;
        this.firstname = firstname;
        this.surname = surname;
        this.email = email;
        key = collator.getCollationKey(surname);
    }

    public Participant(Long id, String firstname, String surname) {
        this.id = id;
        this.firstname = firstname;
        this.surname = surname;
        key = collator.getCollationKey(surname);
    }

    public Participant(String firstname, String surname) {
        this.firstname = firstname;
        this.surname = surname;
        key = collator.getCollationKey(surname);
    }

    public Participant(Long id, String firstname, String surname, String email, String status) {
        this.id = id;
        this.firstname = firstname;
        this.surname = surname;
        this.email = email;
        this.status = status;
        key = collator.getCollationKey(surname);
    }

    public Participant(Long id, String firstname, String surname, String firstname_search, String surname_search, Boolean unused) {
        this.id = id;
        this.firstname = firstname;
        this.surname = surname;
        this.firstname_search = firstname_search;
        this.surname_search = surname_search;
        key = collator.getCollationKey(surname);
    }

    public Participant(Long id, String firstname, String surname, String email, String function, String country, String description, String company, int networking, ArrayList<Institution> institution) {
        this.id = id;
        this.firstname = firstname;
        this.surname = surname;
        this.email = email;
        this.function = function;
        // Any non-zero value counts as true: 0 gives false, while 1 or -1 gives true.
        if( networking == 0 ) this.networking = false; else this.networking = true;
        this.country = country;
        this.description = description;
        this.institution = institution;
        key = collator.getCollationKey(surname);
        this.company = company;
    }

    /**
     * Joins the parts with one space; a null part appears as the text "null".
     */
    public String getName() {
        return firstname+" "+surname;
    }

    /**
     * Puts the surname first, matching the value the sort key is built from.
     */
    public String getNameOrder() {
        return surname+" "+firstname;
    }
    /**
     * The search forms are set only by the six-argument constructor; under any other constructor
     * both parts read "null".
     */
    public String getNameSearchOrder() {
        return surname_search+" "+firstname_search;
    }

    public String getNameSearch(){
        return firstname_search+" "+surname_search;
    }

    public Long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getFunction() {
        return function;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDescription() {
        return description;
    }

     public String getEmail() {
        return email;
    }

    public ArrayList<Institution> getInstitution() {
        return institution;
    }

    public String getCompany() {
        return company;
    }

    public Boolean getNetworking() {
        return networking;
    }

    /**
     * Compares the collation keys only, so two participants with equal surnames return 0 whatever
     * their first names.
     */
    @Override
    public int compareTo(Participant another) {
        return key.compareTo(another.key);
    }
}
