// Stand-in for the Torravio platform's key of TdOrder: company, document number, period, account, expiry and quality.
package com.torravio.hb.persistence.billing.dOrd;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TdOrderKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerodocumento;
    private String cperiodo;
    private String ccuenta;
    private Timestamp fhasta;
    private String ccalidad;

    public TdOrderKey() {
    }

    public TdOrderKey(Integer cpersona_compania, String numerodocumento, String cperiodo, String ccuenta,
            Timestamp fhasta, String ccalidad) {
        this.cpersona_compania = cpersona_compania;
        this.numerodocumento = numerodocumento;
        this.cperiodo = cperiodo;
        this.ccuenta = ccuenta;
        this.fhasta = fhasta;
        this.ccalidad = ccalidad;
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

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    public String getCcalidad() {
        return ccalidad;
    }

    public void setCcalidad(String ccalidad) {
        this.ccalidad = ccalidad;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TdOrderKey)) {
            return false;
        }
        TdOrderKey k = (TdOrderKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(numerodocumento, k.numerodocumento) && Objects.equals(cperiodo, k.cperiodo)
                && Objects.equals(ccuenta, k.ccuenta) && Objects.equals(fhasta, k.fhasta)
                && Objects.equals(ccalidad, k.ccalidad);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerodocumento, cperiodo, ccuenta, fhasta, ccalidad);
    }
}
