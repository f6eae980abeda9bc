// Stand-in for the Torravio platform's key of Titemdefinition: subsystem, transaction, version and item.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TitemdefinitionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer rubro;

    public TitemdefinitionKey() {
    }

    public TitemdefinitionKey(String csubsistema, String ctransaccion, String versiontransaccion, Integer rubro) {
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
        this.rubro = rubro;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }

    public Integer getRubro() {
        return rubro;
    }

    public void setRubro(Integer rubro) {
        this.rubro = rubro;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TitemdefinitionKey)) {
            return false;
        }
        TitemdefinitionKey k = (TitemdefinitionKey) o;
        return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
                && Objects.equals(versiontransaccion, k.versiontransaccion) && Objects.equals(rubro, k.rubro);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csubsistema, ctransaccion, versiontransaccion, rubro);
    }
}
