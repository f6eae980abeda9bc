// Stand-in for the Torravio platform's key of Tsubsystemtransactionevent: subsystem, event name and company.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsubsystemtransactioneventKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String cevento;
    private Integer cpersona_compania;

    public TsubsystemtransactioneventKey() {
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCevento() {
        return cevento;
    }

    public void setCevento(String cevento) {
        this.cevento = cevento;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TsubsystemtransactioneventKey)) {
            return false;
        }
        TsubsystemtransactioneventKey k = (TsubsystemtransactioneventKey) o;
        return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(cevento, k.cevento)
                && Objects.equals(cpersona_compania, k.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csubsistema, cevento, cpersona_compania);
    }
}
