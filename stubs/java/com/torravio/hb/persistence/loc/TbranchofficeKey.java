// Stand-in for the Torravio platform's key of Tbranchoffice: company, office and branch.
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TbranchofficeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Integer coficina;
    private Integer csucursal;

    public TbranchofficeKey() {
    }

    public TbranchofficeKey(Integer cpersona_compania, Integer coficina, Integer csucursal) {
        this.cpersona_compania = cpersona_compania;
        this.coficina = coficina;
        this.csucursal = csucursal;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TbranchofficeKey)) {
            return false;
        }
        TbranchofficeKey k = (TbranchofficeKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(coficina, k.coficina)
                && Objects.equals(csucursal, k.csucursal);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, coficina, csucursal);
    }
}
