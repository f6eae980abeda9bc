// Stand-in for the Torravio platform's key of Tsolicitude: request, sequence, expiry and company.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsolicitudeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long csolicitud;
    private Integer secuencia;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    public TsolicitudeKey() {
    }

    public TsolicitudeKey(Long csolicitud, Integer secuencia, Timestamp fhasta, Integer cpersona_compania) {
        this.csolicitud = csolicitud;
        this.secuencia = secuencia;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
    }

    public Long getCsolicitud() {
        return csolicitud;
    }

    public void setCsolicitud(Long csolicitud) {
        this.csolicitud = csolicitud;
    }

    public Integer getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Integer secuencia) {
        this.secuencia = secuencia;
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

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TsolicitudeKey)) {
            return false;
        }
        TsolicitudeKey k = (TsolicitudeKey) o;
        return Objects.equals(csolicitud, k.csolicitud) && Objects.equals(secuencia, k.secuencia)
                && Objects.equals(fhasta, k.fhasta) && Objects.equals(cpersona_compania, k.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csolicitud, secuencia, fhasta, cpersona_compania);
    }
}
