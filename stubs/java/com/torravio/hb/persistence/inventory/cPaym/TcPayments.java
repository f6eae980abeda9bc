// Stand-in for the Torravio platform's entity TcPayments: supplier payment header (TCPAGOS), the properties the module uses.
package com.torravio.hb.persistence.inventory.cPaym;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCPAGOS")
public class TcPayments implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcPaymentsKey pk;
    private Integer csucursal;
    private String cpuntotrabajo;
    private String ctipodocumentoinventario;
    private Long secuencia;
    private String ccuenta_proveedor;
    private Date fregistro;
    private Date fpago;
    private Timestamp fdesde;
    private String cusuario;
    private String cestatusdocumento;
    private String clase;
    private String observaciones;
    private BigDecimal valorpago;

    public TcPayments() {
    }

    public TcPayments(TcPaymentsKey pk, Integer csucursal, String cpuntotrabajo, String ctipodocumentoinventario,
            Long secuencia, String ccuenta_proveedor, Date fregistro, Date fpago, Timestamp fdesde, String cusuario) {
        this.pk = pk;
        this.csucursal = csucursal;
        this.cpuntotrabajo = cpuntotrabajo;
        this.ctipodocumentoinventario = ctipodocumentoinventario;
        this.secuencia = secuencia;
        this.ccuenta_proveedor = ccuenta_proveedor;
        this.fregistro = fregistro;
        this.fpago = fpago;
        this.fdesde = fdesde;
        this.cusuario = cusuario;
    }

    public TcPaymentsKey getPk() {
        return pk;
    }

    public void setPk(TcPaymentsKey pk) {
        this.pk = pk;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public String getCpuntotrabajo() {
        return cpuntotrabajo;
    }

    public void setCpuntotrabajo(String cpuntotrabajo) {
        this.cpuntotrabajo = cpuntotrabajo;
    }

    public String getCtipodocumentoinventario() {
        return ctipodocumentoinventario;
    }

    public void setCtipodocumentoinventario(String ctipodocumentoinventario) {
        this.ctipodocumentoinventario = ctipodocumentoinventario;
    }

    public Long getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Long secuencia) {
        this.secuencia = secuencia;
    }

    public String getCcuenta_proveedor() {
        return ccuenta_proveedor;
    }

    public void setCcuenta_proveedor(String ccuenta_proveedor) {
        this.ccuenta_proveedor = ccuenta_proveedor;
    }

    public Date getFregistro() {
        return fregistro;
    }

    public void setFregistro(Date fregistro) {
        this.fregistro = fregistro;
    }

    public Date getFpago() {
        return fpago;
    }

    public void setFpago(Date fpago) {
        this.fpago = fpago;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
    }

    public String getClase() {
        return clase;
    }

    public void setClase(String clase) {
        this.clase = clase;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public BigDecimal getValorpago() {
        return valorpago;
    }

    public void setValorpago(BigDecimal valorpago) {
        this.valorpago = valorpago;
    }
}
