// Stand-in for the Torravio platform's entity TpointInvencuenca: inventory document sequence per work point (TSECUENCIAPUNTOINVENTARIO), the properties the module uses.
package com.torravio.hb.persistence.inventory.pInCu;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSECUENCIAPUNTOINVENTARIO")
public class TpointInvencuenca implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpointInvencuencaKey pk;
    private Long secuenciaactual;

    public TpointInvencuencaKey getPk() {
        return pk;
    }

    public void setPk(TpointInvencuencaKey pk) {
        this.pk = pk;
    }

    public Long getSecuenciaactual() {
        return secuenciaactual;
    }

    public void setSecuenciaactual(Long secuenciaactual) {
        this.secuenciaactual = secuenciaactual;
    }
}
