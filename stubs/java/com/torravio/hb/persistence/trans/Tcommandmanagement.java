// Stand-in for the Torravio platform's entity Tcommandmanagement: a command configured for a transaction (TCOMANDOSGESTION), run in its order.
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
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer orden;
    private String comando;

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getComando() {
        return comando;
    }
}
