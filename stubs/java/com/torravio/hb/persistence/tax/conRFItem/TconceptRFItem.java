// Stand-in for the Torravio platform's entity TconceptRFItem: income-tax withholding concept of an item type (TCONCEPTORETENCIONFUENTEITEM), the properties the module uses.
package com.torravio.hb.persistence.tax.conRFItem;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCONCEPTORETENCIONFUENTEITEM")
public class TconceptRFItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TconceptRFItemKey pk;
    private String cconceptorf;

    public TconceptRFItemKey getPk() {
        return pk;
    }

    public void setPk(TconceptRFItemKey pk) {
        this.pk = pk;
    }

    public String getCconceptorf() {
        return cconceptorf;
    }

    public void setCconceptorf(String cconceptorf) {
        this.cconceptorf = cconceptorf;
    }
}
