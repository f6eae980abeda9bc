// Stand-in for the Torravio platform's entity Titemdefinition: item (rubro) definition of a financial transaction (TTRANSACCIONRUBROSDEFINICION), the properties the module uses.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTRANSACCIONRUBROSDEFINICION")
public class Titemdefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TitemdefinitionKey pk;
    private Integer rubro_par;
    private Integer rubro_padre;
    private String debitocredito;
    private String categoria;
    private String cgrupobalance;
    private String codigocontable;

    public TitemdefinitionKey getPk() {
        return pk;
    }

    public void setPk(TitemdefinitionKey pk) {
        this.pk = pk;
    }

    public Integer getRubro_par() {
        return rubro_par;
    }

    public void setRubro_par(Integer rubro_par) {
        this.rubro_par = rubro_par;
    }

    public Integer getRubro_padre() {
        return rubro_padre;
    }

    public void setRubro_padre(Integer rubro_padre) {
        this.rubro_padre = rubro_padre;
    }

    public String getDebitocredito() {
        return debitocredito;
    }

    public void setDebitocredito(String debitocredito) {
        this.debitocredito = debitocredito;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String cgrupobalance) {
        this.cgrupobalance = cgrupobalance;
    }

    public String getCodigocontable() {
        return codigocontable;
    }

    public void setCodigocontable(String codigocontable) {
        this.codigocontable = codigocontable;
    }
}
