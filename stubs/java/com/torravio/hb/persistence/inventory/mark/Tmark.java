// Stand-in for the Torravio platform's entity Tmark: item brand (TMARCA), the properties the module uses.
package com.torravio.hb.persistence.inventory.mark;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMARCA")
public class Tmark implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TmarkKey pk;

    public TmarkKey getPk() {
        return pk;
    }

    public void setPk(TmarkKey pk) {
        this.pk = pk;
    }
}
