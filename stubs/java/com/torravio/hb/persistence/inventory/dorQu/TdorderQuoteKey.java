// Stand-in for the Torravio platform's key of TdorderQuote: company, document number, period, purchase request number, purchase request period, inventory account and expiry.
package com.torravio.hb.persistence.inventory.dorQu;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TdorderQuoteKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerodocumento;
    private String cperiodo;
    private String numerodocumento_solicitud;
    private String cperiodo_solicitud;
    private String ccuenta;
    private Timestamp fhasta;

    public TdorderQuoteKey() {
    }

    public TdorderQuoteKey(Integer cpersona_compania, String numerodocumento, String cperiodo,
            String numerodocumento_solicitud, String cperiodo_solicitud, String ccuenta, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.numerodocumento = numerodocumento;
        this.cperiodo = cperiodo;
        this.numerodocumento_solicitud = numerodocumento_solicitud;
        this.cperiodo_solicitud = cperiodo_solicitud;
        this.ccuenta = ccuenta;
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

    public String getNumerodocumento_solicitud() {
        return numerodocumento_solicitud;
    }

    public void setNumerodocumento_solicitud(String numerodocumento_solicitud) {
        this.numerodocumento_solicitud = numerodocumento_solicitud;
    }

    public String getCperiodo_solicitud() {
        return cperiodo_solicitud;
    }

    public void setCperiodo_solicitud(String cperiodo_solicitud) {
        this.cperiodo_solicitud = cperiodo_solicitud;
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

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TdorderQuoteKey)) {
            return false;
        }
        TdorderQuoteKey k = (TdorderQuoteKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(numerodocumento, k.numerodocumento)
                && Objects.equals(cperiodo, k.cperiodo)
                && Objects.equals(numerodocumento_solicitud, k.numerodocumento_solicitud)
                && Objects.equals(cperiodo_solicitud, k.cperiodo_solicitud) && Objects.equals(ccuenta, k.ccuenta)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerodocumento, cperiodo, numerodocumento_solicitud, cperiodo_solicitud,
                ccuenta, fhasta);
    }
}
