// Stand-in for the Torravio platform's key of TtypesItem: item type code, expiry and company.
package com.torravio.hb.persistence.inventory.typeI;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TtypesItemKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ctipoitem;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    public TtypesItemKey() {
    }

    public TtypesItemKey(String ctipoitem, Timestamp fhasta, Integer cpersona_compania) {
        this.ctipoitem = ctipoitem;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
    }

    public String getCtipoitem() {
        return ctipoitem;
    }

    public void setCtipoitem(String ctipoitem) {
        this.ctipoitem = ctipoitem;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TtypesItemKey)) {
            return false;
        }
        TtypesItemKey k = (TtypesItemKey) o;
        return Objects.equals(ctipoitem, k.ctipoitem) && Objects.equals(fhasta, k.fhasta)
                && Objects.equals(cpersona_compania, k.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ctipoitem, fhasta, cpersona_compania);
    }
}
