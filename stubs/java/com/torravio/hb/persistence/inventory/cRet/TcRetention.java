// Stand-in for the Torravio platform's entity TcRetention: withholding voucher header (TCRETENCION), the properties the module uses.
package com.torravio.hb.persistence.inventory.cRet;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCRETENCION")
public class TcRetention implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcRetentionKey pk;
    private Integer csucursal;
    private String cpuntotrabajo;
    private String ctipodocumentofacturacion;
    private Long secuencia;
    private String numerodocumento_solpag;
    private String cperiodo_solpag;
    private Long numeroautorizacion;
    private String numeroserie;
    private String ccuenta_proveedor;
    private Date fregistro;
    private Date ffactura;
    private Timestamp fdesde;
    private String cestatusdocumento;

    public TcRetention() {
    }

    public TcRetention(TcRetentionKey pk, Integer csucursal, String cpuntotrabajo, String ctipodocumentofacturacion,
            Long secuencia, String numerodocumento_solpag, String cperiodo_solpag, Long numeroautorizacion,
            String numeroserie, String ccuenta_proveedor, Date fregistro, Date ffactura, Timestamp fdesde) {
        this.pk = pk;
        this.csucursal = csucursal;
        this.cpuntotrabajo = cpuntotrabajo;
        this.ctipodocumentofacturacion = ctipodocumentofacturacion;
        this.secuencia = secuencia;
        this.numerodocumento_solpag = numerodocumento_solpag;
        this.cperiodo_solpag = cperiodo_solpag;
        this.numeroautorizacion = numeroautorizacion;
        this.numeroserie = numeroserie;
        this.ccuenta_proveedor = ccuenta_proveedor;
        this.fregistro = fregistro;
        this.ffactura = ffactura;
        this.fdesde = fdesde;
    }

    public TcRetentionKey getPk() {
        return pk;
    }

    public void setPk(TcRetentionKey pk) {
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

    public String getCtipodocumentofacturacion() {
        return ctipodocumentofacturacion;
    }

    public void setCtipodocumentofacturacion(String ctipodocumentofacturacion) {
        this.ctipodocumentofacturacion = ctipodocumentofacturacion;
    }

    public Long getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Long secuencia) {
        this.secuencia = secuencia;
    }

    public String getNumerodocumento_solpag() {
        return numerodocumento_solpag;
    }

    public void setNumerodocumento_solpag(String numerodocumento_solpag) {
        this.numerodocumento_solpag = numerodocumento_solpag;
    }

    public String getCperiodo_solpag() {
        return cperiodo_solpag;
    }

    public void setCperiodo_solpag(String cperiodo_solpag) {
        this.cperiodo_solpag = cperiodo_solpag;
    }

    public Long getNumeroautorizacion() {
        return numeroautorizacion;
    }

    public void setNumeroautorizacion(Long numeroautorizacion) {
        this.numeroautorizacion = numeroautorizacion;
    }

    public String getNumeroserie() {
        return numeroserie;
    }

    public void setNumeroserie(String numeroserie) {
        this.numeroserie = numeroserie;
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

    public Date getFfactura() {
        return ffactura;
    }

    public void setFfactura(Date ffactura) {
        this.ffactura = ffactura;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
    }
}
