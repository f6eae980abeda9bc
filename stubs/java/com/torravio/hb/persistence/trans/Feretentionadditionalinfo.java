// Stand-in for the Torravio platform's entity Feretentionadditionalinfo: electronic retention additional information (name/value) (FERETENTIONADDITIONALINFO), the properties the module uses.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "FERETENTIONADDITIONALINFO")
public class Feretentionadditionalinfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private FeretentionadditionalinfoKey pk;
    private String nombre;
    private String valor;

    public Feretentionadditionalinfo() {
    }

    public Feretentionadditionalinfo(FeretentionadditionalinfoKey pk, String nombre, String valor) {
        this.pk = pk;
        this.nombre = nombre;
        this.valor = valor;
    }

    public FeretentionadditionalinfoKey getPk() {
        return pk;
    }

    public void setPk(FeretentionadditionalinfoKey pk) {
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
