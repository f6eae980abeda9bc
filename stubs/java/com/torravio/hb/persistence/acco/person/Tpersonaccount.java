// Stand-in for the Torravio platform's entity Tpersonaccount: person linked to an account (TCUENTASPERSONA), the properties the module uses.
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASPERSONA")
public class Tpersonaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersonaccountKey pk;

    public TpersonaccountKey getPk() {
        return pk;
    }

    public void setPk(TpersonaccountKey pk) {
        this.pk = pk;
    }
}
