// Stand-in for the Torravio platform's entity TcOrderid: number record of a sales order, without history (TCPEDIDOID), the properties the module uses.
package com.torravio.hb.persistence.billing.cOrd;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCPEDIDOID")
public class TcOrderid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcOrderidKey pk;
    private Integer csucursal;
    private String cpuntotrabajo;
    private String ctipodocumentoinventario;
    private Long secuencia;

    public TcOrderid() {
    }

    public TcOrderid(TcOrderidKey pk, Integer csucursal, String cpuntotrabajo, String ctipodocumentoinventario,
            Long secuencia) {
        this.pk = pk;
        this.csucursal = csucursal;
        this.cpuntotrabajo = cpuntotrabajo;
        this.ctipodocumentoinventario = ctipodocumentoinventario;
        this.secuencia = secuencia;
    }

    public TcOrderidKey getPk() {
        return pk;
    }

    public void setPk(TcOrderidKey pk) {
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
}
