// Stand-in for the 7moor customer-service SDK (com.moor.imkf, not served): a service group the user
// can chat with.
package com.moor.imkf.model.entity;

import java.io.Serializable;

public class Peer implements Serializable {

    public String id;

    public String name;

    public Peer(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
