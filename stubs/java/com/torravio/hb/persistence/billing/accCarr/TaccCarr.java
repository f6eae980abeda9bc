// Stand-in for the Torravio platform's entity TaccCarr: carrier account (TCUENTATRANSPORTISTA), the properties the module uses.
package com.torravio.hb.persistence.billing.accCarr;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTATRANSPORTISTA")
public class TaccCarr implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccCarrKey pk;

    public TaccCarrKey getPk() {
        return pk;
    }

    public void setPk(TaccCarrKey pk) {
        this.pk = pk;
    }
}
