// Stand-in for the Torravio platform's key of Tsolicitudeliquidation: request, sequence, company, liquidation sequence and expiry.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsolicitudeliquidationKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long csolicitud;
    private Integer secuencia;
    private Integer cpersona_compania;
    private Integer sliquidacion;
    private Timestamp fhasta;

    public TsolicitudeliquidationKey() {
    }

    public TsolicitudeliquidationKey(Long csolicitud, Integer secuencia, Integer cpersona_compania,
            Integer sliquidacion, Timestamp fhasta) {
        this.csolicitud = csolicitud;
        this.secuencia = secuencia;
        this.cpersona_compania = cpersona_compania;
        this.sliquidacion = sliquidacion;
        this.fhasta = fhasta;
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

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getSliquidacion() {
        return sliquidacion;
    }

    public void setSliquidacion(Integer sliquidacion) {
        this.sliquidacion = sliquidacion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TsolicitudeliquidationKey)) {
            return false;
        }
        TsolicitudeliquidationKey k = (TsolicitudeliquidationKey) o;
        return Objects.equals(csolicitud, k.csolicitud) && Objects.equals(secuencia, k.secuencia)
                && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(sliquidacion, k.sliquidacion) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csolicitud, secuencia, cpersona_compania, sliquidacion, fhasta);
    }
}
