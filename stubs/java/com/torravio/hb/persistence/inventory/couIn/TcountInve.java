// Stand-in for the Torravio platform's entity TcountInve: inventory item account (TCUENTAINVENTARIO), the properties the module uses.
package com.torravio.hb.persistence.inventory.couIn;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAINVENTARIO")
public class TcountInve implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcountInveKey pk;
    private String descripcion;
    private String ctipoitem;
    private String ctarifaiva;
    private String ctarifaice;
    private String ccalidad;
    private String cmatiz;
    private String ccalibre;
    private String ccuenta_padre;
    private String clineaitem;
    private String movimiento;

    public TcountInveKey getPk() {
        return pk;
    }

    public void setPk(TcountInveKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getCtipoitem() {
        return ctipoitem;
    }

    public void setCtipoitem(String ctipoitem) {
        this.ctipoitem = ctipoitem;
    }

    public String getCtarifaiva() {
        return ctarifaiva;
    }

    public void setCtarifaiva(String ctarifaiva) {
        this.ctarifaiva = ctarifaiva;
    }

    public String getCtarifaice() {
        return ctarifaice;
    }

    public void setCtarifaice(String ctarifaice) {
        this.ctarifaice = ctarifaice;
    }

    public String getCcalidad() {
        return ccalidad;
    }

    public void setCcalidad(String ccalidad) {
        this.ccalidad = ccalidad;
    }

    public String getCmatiz() {
        return cmatiz;
    }

    public void setCmatiz(String cmatiz) {
        this.cmatiz = cmatiz;
    }

    public String getCcalibre() {
        return ccalibre;
    }

    public void setCcalibre(String ccalibre) {
        this.ccalibre = ccalibre;
    }

    public String getCcuenta_padre() {
        return ccuenta_padre;
    }

    public void setCcuenta_padre(String ccuenta_padre) {
        this.ccuenta_padre = ccuenta_padre;
    }

    public String getClineaitem() {
        return clineaitem;
    }

    public void setClineaitem(String clineaitem) {
        this.clineaitem = clineaitem;
    }

    public String getMovimiento() {
        return movimiento;
    }

    public void setMovimiento(String movimiento) {
        this.movimiento = movimiento;
    }
}
