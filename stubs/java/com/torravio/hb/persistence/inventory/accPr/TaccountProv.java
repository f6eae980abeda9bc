// Stand-in for the Torravio platform's entity TaccountProv: supplier account (TCUENTAPROVEEDOR), the properties the module uses.
package com.torravio.hb.persistence.inventory.accPr;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAPROVEEDOR")
public class TaccountProv implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountProvKey pk;

    public TaccountProvKey getPk() {
        return pk;
    }

    public void setPk(TaccountProvKey pk) {
        this.pk = pk;
    }
}
