// Stand-in for the Torravio platform's key of TdQuotaBill: company, document number, instalment, expiry and period.
package com.torravio.hb.persistence.billing.dQuBill;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TdQuotaBillKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerodocumento;
    private Integer cuota;
    private Timestamp fhasta;
    private String cperiodo;

    public TdQuotaBillKey() {
    }

    public TdQuotaBillKey(Integer cpersona_compania, String numerodocumento, Integer cuota, Timestamp fhasta,
            String cperiodo) {
        this.cpersona_compania = cpersona_compania;
        this.numerodocumento = numerodocumento;
        this.cuota = cuota;
        this.fhasta = fhasta;
        this.cperiodo = cperiodo;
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

    public Integer getCuota() {
        return cuota;
    }

    public void setCuota(Integer cuota) {
        this.cuota = cuota;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    public String getCperiodo() {
        return cperiodo;
    }

    public void setCperiodo(String cperiodo) {
        this.cperiodo = cperiodo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TdQuotaBillKey)) {
            return false;
        }
        TdQuotaBillKey k = (TdQuotaBillKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(numerodocumento, k.numerodocumento) && Objects.equals(cuota, k.cuota)
                && Objects.equals(fhasta, k.fhasta) && Objects.equals(cperiodo, k.cperiodo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerodocumento, cuota, fhasta, cperiodo);
    }
}
