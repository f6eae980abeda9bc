// Stand-in for the Torravio platform's entity TcPaymentsid: supplier payment document sequence (TCPAGOSID), the properties the module uses.
package com.torravio.hb.persistence.inventory.cPaym;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCPAGOSID")
public class TcPaymentsid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcPaymentsidKey pk;
    private Integer csucursal;
    private String cpuntotrabajo;
    private Long secuencia;

    public TcPaymentsid() {
    }

    public TcPaymentsid(TcPaymentsidKey pk, Integer csucursal, String cpuntotrabajo, Long secuencia) {
        this.pk = pk;
        this.csucursal = csucursal;
        this.cpuntotrabajo = cpuntotrabajo;
        this.secuencia = secuencia;
    }

    public TcPaymentsidKey getPk() {
        return pk;
    }

    public void setPk(TcPaymentsidKey pk) {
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

    public Long getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Long secuencia) {
        this.secuencia = secuencia;
    }
}
