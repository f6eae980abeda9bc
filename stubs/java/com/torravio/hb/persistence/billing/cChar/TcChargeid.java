// Stand-in for the Torravio platform's entity TcChargeid: number record of a collection, without history (TCCOBROSID), the properties the module uses.
package com.torravio.hb.persistence.billing.cChar;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCCOBROSID")
public class TcChargeid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcChargeidKey pk;
    private Integer csucursal;
    private String cpuntotrabajo;
    private Long secuencia;

    public TcChargeid() {
    }

    public TcChargeid(TcChargeidKey pk, Integer csucursal, String cpuntotrabajo, Long secuencia) {
        this.pk = pk;
        this.csucursal = csucursal;
        this.cpuntotrabajo = cpuntotrabajo;
        this.secuencia = secuencia;
    }

    public TcChargeidKey getPk() {
        return pk;
    }

    public void setPk(TcChargeidKey pk) {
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
