// Stand-in for the Torravio platform's entity Tapprovalbank: bank transaction-type homologation (THOMOLOGACIONBANCO), the properties the module uses.
package com.torravio.hb.persistence.inventory.bank;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "THOMOLOGACIONBANCO")
public class Tapprovalbank implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TapprovalbankKey pk;
    private String tipotransaccion_homologado;

    public TapprovalbankKey getPk() {
        return pk;
    }

    public void setPk(TapprovalbankKey pk) {
        this.pk = pk;
    }

    public String getTipotransaccion_homologado() {
        return tipotransaccion_homologado;
    }

    public void setTipotransaccion_homologado(String tipotransaccion_homologado) {
        this.tipotransaccion_homologado = tipotransaccion_homologado;
    }
}
