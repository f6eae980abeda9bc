// Stand-in for the Torravio platform's key of Tcategoryratesolicitude: request, sequence, rate category and balance group, capital category and balance group, company.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcategoryratesolicitudeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long csolicitud;
    private Integer secuencia;
    private String categoria;
    private String cgrupobalance;
    private String categoria_capital;
    private String cgrupobalance_capital;
    private Integer cpersona_compania;

    public TcategoryratesolicitudeKey() {
    }

    public TcategoryratesolicitudeKey(Long csolicitud, Integer secuencia, String categoria, String cgrupobalance,
            String categoria_capital, String cgrupobalance_capital, Integer cpersona_compania) {
        this.csolicitud = csolicitud;
        this.secuencia = secuencia;
        this.categoria = categoria;
        this.cgrupobalance = cgrupobalance;
        this.categoria_capital = categoria_capital;
        this.cgrupobalance_capital = cgrupobalance_capital;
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

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String cgrupobalance) {
        this.cgrupobalance = cgrupobalance;
    }

    public String getCategoria_capital() {
        return categoria_capital;
    }

    public void setCategoria_capital(String categoria_capital) {
        this.categoria_capital = categoria_capital;
    }

    public String getCgrupobalance_capital() {
        return cgrupobalance_capital;
    }

    public void setCgrupobalance_capital(String cgrupobalance_capital) {
        this.cgrupobalance_capital = cgrupobalance_capital;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TcategoryratesolicitudeKey)) {
            return false;
        }
        TcategoryratesolicitudeKey k = (TcategoryratesolicitudeKey) o;
        return Objects.equals(csolicitud, k.csolicitud) && Objects.equals(secuencia, k.secuencia)
                && Objects.equals(categoria, k.categoria) && Objects.equals(cgrupobalance, k.cgrupobalance)
                && Objects.equals(categoria_capital, k.categoria_capital)
                && Objects.equals(cgrupobalance_capital, k.cgrupobalance_capital)
                && Objects.equals(cpersona_compania, k.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csolicitud, secuencia, categoria, cgrupobalance, categoria_capital, cgrupobalance_capital,
                cpersona_compania);
    }
}
