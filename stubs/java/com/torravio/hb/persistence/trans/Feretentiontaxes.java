// Stand-in for the Torravio platform's entity Feretentiontaxes: electronic retention tax line (FERETENTIONTAXES), the properties the module uses.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "FERETENTIONTAXES")
public class Feretentiontaxes implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private FeretentiontaxesKey pk;
    private BigDecimal baseimponible;
    private BigDecimal porcentajeretener;
    private BigDecimal valorretenido;
    private String coddocsustento;
    private String numdocsustento;
    private Date fechaemisiondocsustento;

    public Feretentiontaxes() {
    }

    public Feretentiontaxes(FeretentiontaxesKey pk, BigDecimal baseimponible, BigDecimal porcentajeretener,
            BigDecimal valorretenido, String coddocsustento) {
        this.pk = pk;
        this.baseimponible = baseimponible;
        this.porcentajeretener = porcentajeretener;
        this.valorretenido = valorretenido;
        this.coddocsustento = coddocsustento;
    }

    public FeretentiontaxesKey getPk() {
        return pk;
    }

    public void setPk(FeretentiontaxesKey pk) {
        this.pk = pk;
    }

    public BigDecimal getBaseimponible() {
        return baseimponible;
    }

    public void setBaseimponible(BigDecimal baseimponible) {
        this.baseimponible = baseimponible;
    }

    public BigDecimal getPorcentajeretener() {
        return porcentajeretener;
    }

    public void setPorcentajeretener(BigDecimal porcentajeretener) {
        this.porcentajeretener = porcentajeretener;
    }

    public BigDecimal getValorretenido() {
        return valorretenido;
    }

    public void setValorretenido(BigDecimal valorretenido) {
        this.valorretenido = valorretenido;
    }

    public String getCoddocsustento() {
        return coddocsustento;
    }

    public void setCoddocsustento(String coddocsustento) {
        this.coddocsustento = coddocsustento;
    }

    public String getNumdocsustento() {
        return numdocsustento;
    }

    public void setNumdocsustento(String numdocsustento) {
        this.numdocsustento = numdocsustento;
    }

    public Date getFechaemisiondocsustento() {
        return fechaemisiondocsustento;
    }

    public void setFechaemisiondocsustento(Date fechaemisiondocsustento) {
        this.fechaemisiondocsustento = fechaemisiondocsustento;
    }
}
