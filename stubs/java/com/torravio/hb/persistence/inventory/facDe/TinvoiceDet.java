// Stand-in for the Torravio platform's entity TinvoiceDet: supplier invoice of a payment request (TDFACTURASSOLICITUDPAGO), the properties the module uses.
package com.torravio.hb.persistence.inventory.facDe;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDFACTURASSOLICITUDPAGO")
public class TinvoiceDet implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TinvoiceDetKey pk;
    private String numeroestablecimiento;
    private String numeropuntoemision;
    private Date fechadocumentofacturacion;

    public TinvoiceDetKey getPk() {
        return pk;
    }

    public void setPk(TinvoiceDetKey pk) {
        this.pk = pk;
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

    public Date getFechadocumentofacturacion() {
        return fechadocumentofacturacion;
    }

    public void setFechadocumentofacturacion(Date fechadocumentofacturacion) {
        this.fechadocumentofacturacion = fechadocumentofacturacion;
    }
}
