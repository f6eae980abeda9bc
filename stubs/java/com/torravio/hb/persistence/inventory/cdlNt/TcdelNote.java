// Stand-in for the Torravio platform's entity TcdelNote: delivery note header (TCNOTAENTREGA), the properties the module uses.
package com.torravio.hb.persistence.inventory.cdlNt;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCNOTAENTREGA")
public class TcdelNote implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcdelNoteKey pk;
    private String cestatusdocumento;

    public TcdelNoteKey getPk() {
        return pk;
    }

    public void setPk(TcdelNoteKey pk) {
        this.pk = pk;
    }

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
    }
}
