/*
 * Plain holder of an id and a name, read through getters only.
 */
package com.renvovik.hui313.entity;

public class Addr {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
