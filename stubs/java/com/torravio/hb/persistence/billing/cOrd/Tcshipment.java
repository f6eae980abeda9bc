// Stand-in for the Torravio platform's entity Tcshipment: shipment header (TCEMBARQUE), the properties the module uses.
package com.torravio.hb.persistence.billing.cOrd;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCEMBARQUE")
public class Tcshipment implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcshipmentKey pk;
    private Date fregistro;
    private String numerodocumento_pedido;
    private String cperiodo_pedido;

    public TcshipmentKey getPk() {
        return pk;
    }

    public void setPk(TcshipmentKey pk) {
        this.pk = pk;
    }

    public Date getFregistro() {
        return fregistro;
    }

    public void setFregistro(Date fregistro) {
        this.fregistro = fregistro;
    }

    public String getNumerodocumento_pedido() {
        return numerodocumento_pedido;
    }

    public void setNumerodocumento_pedido(String numerodocumento_pedido) {
        this.numerodocumento_pedido = numerodocumento_pedido;
    }

    public String getCperiodo_pedido() {
        return cperiodo_pedido;
    }

    public void setCperiodo_pedido(String cperiodo_pedido) {
        this.cperiodo_pedido = cperiodo_pedido;
    }
}
