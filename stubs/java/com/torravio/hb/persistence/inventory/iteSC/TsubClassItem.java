// Stand-in for the Torravio platform's entity TsubClassItem: item subclass (TSUBCLASEITEM), the properties the module uses.
package com.torravio.hb.persistence.inventory.iteSC;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSUBCLASEITEM")
public class TsubClassItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsubClassItemKey pk;

    public TsubClassItemKey getPk() {
        return pk;
    }

    public void setPk(TsubClassItemKey pk) {
        this.pk = pk;
    }
}
