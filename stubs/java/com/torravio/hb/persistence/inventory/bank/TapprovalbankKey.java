// Stand-in for the Torravio platform's key of Tapprovalbank: company, bank code, bank account number, bank transaction type and expiry.
package com.torravio.hb.persistence.inventory.bank;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TapprovalbankKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String ccodigobanco;
    private String numerocuenta;
    private String tipotransaccion;
    private Timestamp fhasta;

    public TapprovalbankKey() {
    }

    public TapprovalbankKey(Integer cpersona_compania, String ccodigobanco, String numerocuenta, String tipotransaccion,
            Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.ccodigobanco = ccodigobanco;
        this.numerocuenta = numerocuenta;
        this.tipotransaccion = tipotransaccion;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCcodigobanco() {
        return ccodigobanco;
    }

    public void setCcodigobanco(String ccodigobanco) {
        this.ccodigobanco = ccodigobanco;
    }

    public String getNumerocuenta() {
        return numerocuenta;
    }

    public void setNumerocuenta(String numerocuenta) {
        this.numerocuenta = numerocuenta;
    }

    public String getTipotransaccion() {
        return tipotransaccion;
    }

    public void setTipotransaccion(String tipotransaccion) {
        this.tipotransaccion = tipotransaccion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TapprovalbankKey)) {
            return false;
        }
        TapprovalbankKey k = (TapprovalbankKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(ccodigobanco, k.ccodigobanco)
                && Objects.equals(numerocuenta, k.numerocuenta) && Objects.equals(tipotransaccion, k.tipotransaccion)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, ccodigobanco, numerocuenta, tipotransaccion, fhasta);
    }
}
