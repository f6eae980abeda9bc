// Stand-in for the Torravio platform's entity TmoveInve: inventory movement (TMOVIMIENTOSINVENTARIO), the properties the module uses.
package com.torravio.hb.persistence.inventory.movIn;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMOVIMIENTOSINVENTARIO")
public class TmoveInve implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TmoveInveKey pk;
    private String cbodega;
    private String cpuntotrabajo;
    private BigDecimal cantidad;
    private BigDecimal precio;
    private String ctipodocumentoinventario;
    private String tipo;
    private String numerodocumentoreversa;

    public TmoveInveKey getPk() {
        return pk;
    }

    public void setPk(TmoveInveKey pk) {
        this.pk = pk;
    }

    public String getCbodega() {
        return cbodega;
    }

    public void setCbodega(String cbodega) {
        this.cbodega = cbodega;
    }

    public String getCpuntotrabajo() {
        return cpuntotrabajo;
    }

    public void setCpuntotrabajo(String cpuntotrabajo) {
        this.cpuntotrabajo = cpuntotrabajo;
    }

    public BigDecimal getCantidad() {
        return cantidad;
    }

    public void setCantidad(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    public BigDecimal getPrecio() {
        return precio;
    }

    public void setPrecio(BigDecimal precio) {
        this.precio = precio;
    }

    public String getCtipodocumentoinventario() {
        return ctipodocumentoinventario;
    }

    public void setCtipodocumentoinventario(String ctipodocumentoinventario) {
        this.ctipodocumentoinventario = ctipodocumentoinventario;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getNumerodocumentoreversa() {
        return numerodocumentoreversa;
    }

    public void setNumerodocumentoreversa(String numerodocumentoreversa) {
        this.numerodocumentoreversa = numerodocumentoreversa;
    }

    public Object cloneMe() {
        TmoveInve copy = new TmoveInve();
        if (pk != null) {
            copy.pk = new TmoveInveKey(pk.getCpersona_compania(), pk.getNumerodocumento(), pk.getCcuenta(),
                    pk.getCperiodo());
        }
        copy.cbodega = cbodega;
        copy.cpuntotrabajo = cpuntotrabajo;
        copy.cantidad = cantidad;
        copy.precio = precio;
        copy.ctipodocumentoinventario = ctipodocumentoinventario;
        copy.tipo = tipo;
        copy.numerodocumentoreversa = numerodocumentoreversa;
        return copy;
    }
}
