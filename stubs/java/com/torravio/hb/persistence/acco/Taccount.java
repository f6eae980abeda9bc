// Stand-in for the Torravio platform's entity Taccount: account (TCUENTA), the properties the module uses.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTA")
public class Taccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountKey pk;
    private Integer cpersona_cliente;
    private String cmoneda;

    public TaccountKey getPk() {
        return pk;
    }

    public void setPk(TaccountKey pk) {
        this.pk = pk;
    }

    public Integer getCpersona_cliente() {
        return cpersona_cliente;
    }

    public void setCpersona_cliente(Integer cpersona_cliente) {
        this.cpersona_cliente = cpersona_cliente;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }
}
