// Stand-in for the Torravio platform's key of TcsolPayReq: company, document number, period and expiry.
package com.torravio.hb.persistence.inventory.csPRe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcsolPayReqKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerodocumento;
    private String cperiodo;
    private Timestamp fhasta;

    public TcsolPayReqKey() {
    }

    public TcsolPayReqKey(Integer cpersona_compania, String numerodocumento, String cperiodo, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.numerodocumento = numerodocumento;
        this.cperiodo = cperiodo;
        this.fhasta = fhasta;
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

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TcsolPayReqKey)) {
            return false;
        }
        TcsolPayReqKey k = (TcsolPayReqKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(numerodocumento, k.numerodocumento)
                && Objects.equals(cperiodo, k.cperiodo) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerodocumento, cperiodo, fhasta);
    }
}
