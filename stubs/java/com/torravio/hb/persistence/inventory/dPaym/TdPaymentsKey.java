// Stand-in for the Torravio platform's key of TdPayments: company, document number, period, instalment number, payment request period, payment request number and expiry.
package com.torravio.hb.persistence.inventory.dPaym;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TdPaymentsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerodocumento;
    private String cperiodo;
    private Integer cuota;
    private String cperiodo_solicitud;
    private String numerodocumento_solicitud;
    private Timestamp fhasta;

    public TdPaymentsKey() {
    }

    public TdPaymentsKey(Integer cpersona_compania, String numerodocumento, String cperiodo, Integer cuota,
            String cperiodo_solicitud, String numerodocumento_solicitud, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.numerodocumento = numerodocumento;
        this.cperiodo = cperiodo;
        this.cuota = cuota;
        this.cperiodo_solicitud = cperiodo_solicitud;
        this.numerodocumento_solicitud = numerodocumento_solicitud;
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

    public Integer getCuota() {
        return cuota;
    }

    public void setCuota(Integer cuota) {
        this.cuota = cuota;
    }

    public String getCperiodo_solicitud() {
        return cperiodo_solicitud;
    }

    public void setCperiodo_solicitud(String cperiodo_solicitud) {
        this.cperiodo_solicitud = cperiodo_solicitud;
    }

    public String getNumerodocumento_solicitud() {
        return numerodocumento_solicitud;
    }

    public void setNumerodocumento_solicitud(String numerodocumento_solicitud) {
        this.numerodocumento_solicitud = numerodocumento_solicitud;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TdPaymentsKey)) {
            return false;
        }
        TdPaymentsKey k = (TdPaymentsKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(numerodocumento, k.numerodocumento)
                && Objects.equals(cperiodo, k.cperiodo) && Objects.equals(cuota, k.cuota)
                && Objects.equals(cperiodo_solicitud, k.cperiodo_solicitud)
                && Objects.equals(numerodocumento_solicitud, k.numerodocumento_solicitud) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerodocumento, cperiodo, cuota, cperiodo_solicitud,
                numerodocumento_solicitud, fhasta);
    }
}
