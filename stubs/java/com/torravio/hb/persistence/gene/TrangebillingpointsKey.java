// Stand-in for the Torravio platform's key of Trangebillingpoints: company, work point, branch, billing document type and expiry.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TrangebillingpointsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cpuntotrabajo;
    private Integer csucursal;
    private String ctipodocumentofacturacion;
    private Timestamp fhasta;

    public TrangebillingpointsKey() {
    }

    public TrangebillingpointsKey(Integer cpersona_compania, String cpuntotrabajo, Integer csucursal,
            String ctipodocumentofacturacion, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.cpuntotrabajo = cpuntotrabajo;
        this.csucursal = csucursal;
        this.ctipodocumentofacturacion = ctipodocumentofacturacion;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCpuntotrabajo() {
        return cpuntotrabajo;
    }

    public void setCpuntotrabajo(String cpuntotrabajo) {
        this.cpuntotrabajo = cpuntotrabajo;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public String getCtipodocumentofacturacion() {
        return ctipodocumentofacturacion;
    }

    public void setCtipodocumentofacturacion(String ctipodocumentofacturacion) {
        this.ctipodocumentofacturacion = ctipodocumentofacturacion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TrangebillingpointsKey)) {
            return false;
        }
        TrangebillingpointsKey k = (TrangebillingpointsKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(cpuntotrabajo, k.cpuntotrabajo) && Objects.equals(csucursal, k.csucursal)
                && Objects.equals(ctipodocumentofacturacion, k.ctipodocumentofacturacion)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, cpuntotrabajo, csucursal, ctipodocumentofacturacion, fhasta);
    }
}
