// Stand-in for the Torravio platform's entity TaccountClient: customer account (TCUENTACLIENTE), the properties the module uses.
package com.torravio.hb.persistence.billing.accCli;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTACLIENTE")
public class TaccountClient implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountClientKey pk;
    private Integer ctipocontribuyente;
    private String cperfilcliente;
    private String ccuenta_vendedor;
    private String numeroresolucion;

    public TaccountClientKey getPk() {
        return pk;
    }

    public void setPk(TaccountClientKey pk) {
        this.pk = pk;
    }

    public Integer getCtipocontribuyente() {
        return ctipocontribuyente;
    }

    public void setCtipocontribuyente(Integer ctipocontribuyente) {
        this.ctipocontribuyente = ctipocontribuyente;
    }

    public String getCperfilcliente() {
        return cperfilcliente;
    }

    public void setCperfilcliente(String cperfilcliente) {
        this.cperfilcliente = cperfilcliente;
    }

    public String getCcuenta_vendedor() {
        return ccuenta_vendedor;
    }

    public void setCcuenta_vendedor(String ccuenta_vendedor) {
        this.ccuenta_vendedor = ccuenta_vendedor;
    }

    public String getNumeroresolucion() {
        return numeroresolucion;
    }

    public void setNumeroresolucion(String numeroresolucion) {
        this.numeroresolucion = numeroresolucion;
    }
}
