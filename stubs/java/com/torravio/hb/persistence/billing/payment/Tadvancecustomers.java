// Stand-in for the Torravio platform's entity Tadvancecustomers: customer advance payment (TCANTICIPOCLIENTES), the properties the module uses.
package com.torravio.hb.persistence.billing.payment;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCANTICIPOCLIENTES")
public class Tadvancecustomers implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TadvancecustomersKey pk;
    private BigDecimal saldoanticipo;
    private BigDecimal valorusado;
    private Integer csucursal;
    private String cpuntotrabajo;

    public TadvancecustomersKey getPk() {
        return pk;
    }

    public void setPk(TadvancecustomersKey pk) {
        this.pk = pk;
    }

    public BigDecimal getSaldoanticipo() {
        return saldoanticipo;
    }

    public void setSaldoanticipo(BigDecimal saldoanticipo) {
        this.saldoanticipo = saldoanticipo;
    }

    public BigDecimal getValorusado() {
        return valorusado;
    }

    public void setValorusado(BigDecimal valorusado) {
        this.valorusado = valorusado;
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
}
