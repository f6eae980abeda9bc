// Stand-in for the Torravio platform's entity TcRetentionid: withholding voucher document sequence (TCRETENCIONID), the properties the module uses.
package com.torravio.hb.persistence.inventory.cRet;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCRETENCIONID")
public class TcRetentionid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcRetentionidKey pk;
    private Integer csucursal;
    private String cpuntotrabajo;
    private String ctipodocumentofacturacion;
    private Long secuencia;

    public TcRetentionid() {
    }

    public TcRetentionid(TcRetentionidKey pk, Integer csucursal, String cpuntotrabajo, String ctipodocumentofacturacion,
            Long secuencia) {
        this.pk = pk;
        this.csucursal = csucursal;
        this.cpuntotrabajo = cpuntotrabajo;
        this.ctipodocumentofacturacion = ctipodocumentofacturacion;
        this.secuencia = secuencia;
    }

    public TcRetentionidKey getPk() {
        return pk;
    }

    public void setPk(TcRetentionidKey pk) {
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
}
