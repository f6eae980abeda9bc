// Stand-in for the Torravio platform's key of TpointInvencuenca: company, work point, branch, inventory document type, expiry and period.
package com.torravio.hb.persistence.inventory.pInCu;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TpointInvencuencaKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cpuntotrabajo;
    private Integer csucursal;
    private String ctipodocumentoinventario;
    private Timestamp fhasta;
    private String cperiodo;

    public TpointInvencuencaKey() {
    }

    public TpointInvencuencaKey(Integer cpersona_compania, String cpuntotrabajo, Integer csucursal,
            String ctipodocumentoinventario, Timestamp fhasta, String cperiodo) {
        this.cpersona_compania = cpersona_compania;
        this.cpuntotrabajo = cpuntotrabajo;
        this.csucursal = csucursal;
        this.ctipodocumentoinventario = ctipodocumentoinventario;
        this.fhasta = fhasta;
        this.cperiodo = cperiodo;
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

    public String getCtipodocumentoinventario() {
        return ctipodocumentoinventario;
    }

    public void setCtipodocumentoinventario(String ctipodocumentoinventario) {
        this.ctipodocumentoinventario = ctipodocumentoinventario;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    public String getCperiodo() {
        return cperiodo;
    }

    public void setCperiodo(String cperiodo) {
        this.cperiodo = cperiodo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TpointInvencuencaKey)) {
            return false;
        }
        TpointInvencuencaKey k = (TpointInvencuencaKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(cpuntotrabajo, k.cpuntotrabajo)
                && Objects.equals(csucursal, k.csucursal)
                && Objects.equals(ctipodocumentoinventario, k.ctipodocumentoinventario) && Objects.equals(fhasta, k.fhasta)
                && Objects.equals(cperiodo, k.cperiodo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, cpuntotrabajo, csucursal, ctipodocumentoinventario, fhasta, cperiodo);
    }
}
