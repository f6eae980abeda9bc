// Stand-in for the Torravio platform's entity Feinvoicedetails: electronic invoice detail line (FEINVOICEDETAILS), the properties the module uses.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "FEINVOICEDETAILS")
public class Feinvoicedetails implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private FeinvoicedetailsKey pk;
    private String codigoprincipal;
    private String descripcion;
    private BigDecimal cantidad;
    private BigDecimal preciounitario;
    private BigDecimal descuento;
    private BigDecimal preciototalsinimpuesto;

    public FeinvoicedetailsKey getPk() {
        return pk;
    }

    public void setPk(FeinvoicedetailsKey pk) {
        this.pk = pk;
    }

    public String getCodigoprincipal() {
        return codigoprincipal;
    }

    public void setCodigoprincipal(String codigoprincipal) {
        this.codigoprincipal = codigoprincipal;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public BigDecimal getCantidad() {
        return cantidad;
    }

    public void setCantidad(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    public BigDecimal getPreciounitario() {
        return preciounitario;
    }

    public void setPreciounitario(BigDecimal preciounitario) {
        this.preciounitario = preciounitario;
    }

    public BigDecimal getDescuento() {
        return descuento;
    }

    public void setDescuento(BigDecimal descuento) {
        this.descuento = descuento;
    }

    public BigDecimal getPreciototalsinimpuesto() {
        return preciototalsinimpuesto;
    }

    public void setPreciototalsinimpuesto(BigDecimal preciototalsinimpuesto) {
        this.preciototalsinimpuesto = preciototalsinimpuesto;
    }
}
