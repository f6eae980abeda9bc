// Stand-in for the Torravio platform's entity TcsolPayReq: payment request header (TCSOLICITUDPAGO), the properties the module uses.
package com.torravio.hb.persistence.inventory.csPRe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCSOLICITUDPAGO")
public class TcsolPayReq implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcsolPayReqKey pk;
    private String cpuntotrabajo;
    private String ctipodocumentofacturacion;
    private String numeroestablecimiento;
    private String numeropuntoemision;
    private String numerodocumentofacturacion;
    private Date fechadocumentofacturacion;
    private BigDecimal totalgeneral;
    private String cestatusdocumento;

    public TcsolPayReqKey getPk() {
        return pk;
    }

    public void setPk(TcsolPayReqKey pk) {
        this.pk = pk;
    }

    public String getCpuntotrabajo() {
        return cpuntotrabajo;
    }

    public void setCpuntotrabajo(String cpuntotrabajo) {
        this.cpuntotrabajo = cpuntotrabajo;
    }

    public String getCtipodocumentofacturacion() {
        return ctipodocumentofacturacion;
    }

    public void setCtipodocumentofacturacion(String ctipodocumentofacturacion) {
        this.ctipodocumentofacturacion = ctipodocumentofacturacion;
    }

    public String getNumeroestablecimiento() {
        return numeroestablecimiento;
    }

    public void setNumeroestablecimiento(String numeroestablecimiento) {
        this.numeroestablecimiento = numeroestablecimiento;
    }

    public String getNumeropuntoemision() {
        return numeropuntoemision;
    }

    public void setNumeropuntoemision(String numeropuntoemision) {
        this.numeropuntoemision = numeropuntoemision;
    }

    public String getNumerodocumentofacturacion() {
        return numerodocumentofacturacion;
    }

    public void setNumerodocumentofacturacion(String numerodocumentofacturacion) {
        this.numerodocumentofacturacion = numerodocumentofacturacion;
    }

    public Date getFechadocumentofacturacion() {
        return fechadocumentofacturacion;
    }

    public void setFechadocumentofacturacion(Date fechadocumentofacturacion) {
        this.fechadocumentofacturacion = fechadocumentofacturacion;
    }

    public BigDecimal getTotalgeneral() {
        return totalgeneral;
    }

    public void setTotalgeneral(BigDecimal totalgeneral) {
        this.totalgeneral = totalgeneral;
    }

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
    }
}
