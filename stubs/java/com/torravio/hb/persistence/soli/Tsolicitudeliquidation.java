// Stand-in for the Torravio platform's entity Tsolicitudeliquidation: liquidation of a credit request (TSOLICITUDLIQUIDACION), the properties the module uses.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSOLICITUDLIQUIDACION")
public class Tsolicitudeliquidation implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsolicitudeliquidationKey pk;
    private Timestamp fdesde;

    public Tsolicitudeliquidation() {
    }

    public Tsolicitudeliquidation(TsolicitudeliquidationKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TsolicitudeliquidationKey getPk() {
        return pk;
    }

    public void setPk(TsolicitudeliquidationKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }
}
