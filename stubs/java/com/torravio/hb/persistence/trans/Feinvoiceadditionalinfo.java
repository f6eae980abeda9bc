// Stand-in for the Torravio platform's entity Feinvoiceadditionalinfo: electronic invoice additional information (name/value) (FEINVOICEADDITIONALINFO), the properties the module uses.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "FEINVOICEADDITIONALINFO")
public class Feinvoiceadditionalinfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private FeinvoiceadditionalinfoKey pk;
    private String nombre;
    private String valor;

    public FeinvoiceadditionalinfoKey getPk() {
        return pk;
    }

    public void setPk(FeinvoiceadditionalinfoKey pk) {
        this.pk = pk;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
