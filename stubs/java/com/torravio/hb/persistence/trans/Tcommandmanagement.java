// Stand-in for the Torravio platform's entity Tcommandmanagement: command configured for a transaction (TCOMANDOSGESTION), the properties the module uses.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TCOMANDOSGESTION")
public class Tcommandmanagement implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String pk;

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }
}
