// Stand-in for the Torravio platform's key of TcodeCeller: warehouse, company and expiry.
package com.torravio.hb.persistence.inventory.codCel;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcodeCellerKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cbodega;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public String getCbodega() {
        return cbodega;
    }

    public void setCbodega(String cbodega) {
        this.cbodega = cbodega;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TcodeCellerKey)) {
            return false;
        }
        TcodeCellerKey k = (TcodeCellerKey) o;
        return Objects.equals(cbodega, k.cbodega) && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cbodega, cpersona_compania, fhasta);
    }
}
