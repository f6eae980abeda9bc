// Stand-in for the Torravio platform's entity Tcdeliverynotesgeneralid: number record of a delivery note of an order, without history (TCNOTAENTREGAGENERALID), the properties the module uses.
package com.torravio.hb.persistence.billing;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCNOTAENTREGAGENERALID")
public class Tcdeliverynotesgeneralid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcdeliverynotesgeneralidKey pk;
    private Integer csucursal;
    private String cpuntotrabajo;
    private String ctipodocumentoinventario;
    private Long secuencia;

    public Tcdeliverynotesgeneralid() {
    }

    public Tcdeliverynotesgeneralid(TcdeliverynotesgeneralidKey pk, Integer csucursal, String cpuntotrabajo,
            String ctipodocumentoinventario, Long secuencia) {
        this.pk = pk;
        this.csucursal = csucursal;
        this.cpuntotrabajo = cpuntotrabajo;
        this.ctipodocumentoinventario = ctipodocumentoinventario;
        this.secuencia = secuencia;
    }

    public TcdeliverynotesgeneralidKey getPk() {
        return pk;
    }

    public void setPk(TcdeliverynotesgeneralidKey pk) {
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
