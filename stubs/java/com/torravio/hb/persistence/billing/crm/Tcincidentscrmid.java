// Stand-in for the Torravio platform's entity Tcincidentscrmid: number record of a CRM incident, without history (TCINCIDENCIASCRMID), the properties the module uses.
package com.torravio.hb.persistence.billing.crm;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCINCIDENCIASCRMID")
public class Tcincidentscrmid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcincidentscrmidKey pk;
    private String ctipodocumentoinventario;
    private Integer csucursal;
    private String cpuntotrabajo;
    private Long secuencia;

    public Tcincidentscrmid() {
    }

    public Tcincidentscrmid(TcincidentscrmidKey pk, String ctipodocumentoinventario, Integer csucursal,
            String cpuntotrabajo, Long secuencia) {
        this.pk = pk;
        this.ctipodocumentoinventario = ctipodocumentoinventario;
        this.csucursal = csucursal;
        this.cpuntotrabajo = cpuntotrabajo;
        this.secuencia = secuencia;
    }

    public TcincidentscrmidKey getPk() {
        return pk;
    }

    public void setPk(TcincidentscrmidKey pk) {
        this.pk = pk;
    }

    public String getCtipodocumentoinventario() {
        return ctipodocumentoinventario;
    }

    public void setCtipodocumentoinventario(String ctipodocumentoinventario) {
        this.ctipodocumentoinventario = ctipodocumentoinventario;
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
