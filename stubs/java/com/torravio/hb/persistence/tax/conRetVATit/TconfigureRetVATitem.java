// Stand-in for the Torravio platform's entity TconfigureRetVATitem: VAT withholding configuration by taxpayer types and item (TCONFIGURACIONRETENCIONIVAITEM), the properties the module uses.
package com.torravio.hb.persistence.tax.conRetVATit;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCONFIGURACIONRETENCIONIVAITEM")
public class TconfigureRetVATitem implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TconfigureRetVATitemKey pk;

    public TconfigureRetVATitemKey getPk() {
        return pk;
    }

    public void setPk(TconfigureRetVATitemKey pk) {
        this.pk = pk;
    }
}
