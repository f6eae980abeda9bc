// Stand-in for the Torravio platform's key of TconceptRFItem: company, item type and expiry.
package com.torravio.hb.persistence.tax.conRFItem;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TconceptRFItemKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String ctipoitem;
    private Timestamp fhasta;

    public TconceptRFItemKey() {
    }

    public TconceptRFItemKey(Integer cpersona_compania, String ctipoitem, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.ctipoitem = ctipoitem;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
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

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TconceptRFItemKey)) {
            return false;
        }
        TconceptRFItemKey k = (TconceptRFItemKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(ctipoitem, k.ctipoitem)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, ctipoitem, fhasta);
    }
}
