// Stand-in for the Torravio platform's key of Tretpaym: company, payment request number, period, item type, withholding concept and expiry.
package com.torravio.hb.persistence.inventory.sRePa;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TretpaymKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerodocumento;
    private String cperiodo;
    private String ctipoitem;
    private String cconceptorf;
    private Timestamp fhasta;

    public TretpaymKey() {
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String numerodocumento) {
        this.numerodocumento = numerodocumento;
    }

    public String getCperiodo() {
        return cperiodo;
    }

    public void setCperiodo(String cperiodo) {
        this.cperiodo = cperiodo;
    }

    public String getCtipoitem() {
        return ctipoitem;
    }

    public void setCtipoitem(String ctipoitem) {
        this.ctipoitem = ctipoitem;
    }

    public String getCconceptorf() {
        return cconceptorf;
    }

    public void setCconceptorf(String cconceptorf) {
        this.cconceptorf = cconceptorf;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TretpaymKey)) {
            return false;
        }
        TretpaymKey k = (TretpaymKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(numerodocumento, k.numerodocumento)
                && Objects.equals(cperiodo, k.cperiodo) && Objects.equals(ctipoitem, k.ctipoitem)
                && Objects.equals(cconceptorf, k.cconceptorf) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerodocumento, cperiodo, ctipoitem, cconceptorf, fhasta);
    }
}
