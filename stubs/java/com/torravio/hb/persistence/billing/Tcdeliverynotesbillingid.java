// Stand-in for the Torravio platform's entity Tcdeliverynotesbillingid: number record of a delivery note of an invoice, without history (TCNOTASENTREGAID), the properties the module uses.
package com.torravio.hb.persistence.billing;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCNOTASENTREGAID")
public class Tcdeliverynotesbillingid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcdeliverynotesbillingidKey pk;
    private Integer csucursal;
    private String cpuntotrabajo;
    private String ctipodocumentoinventario;
    private Long secuencia;

    public Tcdeliverynotesbillingid() {
    }

    public Tcdeliverynotesbillingid(TcdeliverynotesbillingidKey pk, Integer csucursal, String cpuntotrabajo,
            String ctipodocumentoinventario, Long secuencia) {
        this.pk = pk;
        this.csucursal = csucursal;
        this.cpuntotrabajo = cpuntotrabajo;
        this.ctipodocumentoinventario = ctipodocumentoinventario;
        this.secuencia = secuencia;
    }

    public TcdeliverynotesbillingidKey getPk() {
        return pk;
    }

    public void setPk(TcdeliverynotesbillingidKey pk) {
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
