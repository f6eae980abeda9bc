// Stand-in for the Torravio platform's key of TsubClassItem: item line, expiry, company, item class and item subclass.
package com.torravio.hb.persistence.inventory.iteSC;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsubClassItemKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String clineaitem;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private String cclaseitem;
    private String csubclaseitem;

    public TsubClassItemKey() {
    }

    public TsubClassItemKey(String clineaitem, Timestamp fhasta, Integer cpersona_compania, String cclaseitem,
            String csubclaseitem) {
        this.clineaitem = clineaitem;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
        this.cclaseitem = cclaseitem;
        this.csubclaseitem = csubclaseitem;
    }

    public String getClineaitem() {
        return clineaitem;
    }

    public void setClineaitem(String clineaitem) {
        this.clineaitem = clineaitem;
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

    public String getCclaseitem() {
        return cclaseitem;
    }

    public void setCclaseitem(String cclaseitem) {
        this.cclaseitem = cclaseitem;
    }

    public String getCsubclaseitem() {
        return csubclaseitem;
    }

    public void setCsubclaseitem(String csubclaseitem) {
        this.csubclaseitem = csubclaseitem;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TsubClassItemKey)) {
            return false;
        }
        TsubClassItemKey k = (TsubClassItemKey) o;
        return Objects.equals(clineaitem, k.clineaitem) && Objects.equals(fhasta, k.fhasta)
                && Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(cclaseitem, k.cclaseitem)
                && Objects.equals(csubclaseitem, k.csubclaseitem);
    }

    @Override
    public int hashCode() {
        return Objects.hash(clineaitem, fhasta, cpersona_compania, cclaseitem, csubclaseitem);
    }
}
