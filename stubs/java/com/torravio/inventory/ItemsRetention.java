// Stand-in for the Torravio platform's ItemsRetention: the VAT (RI) and income tax (RF) withholding of one item.
package com.torravio.inventory;

import java.math.BigDecimal;

public class ItemsRetention {

    public ItemsRetention() {
    }

    public void setData(Integer company, Integer ctipocontribuyenteAgente, Integer ctipocontribuyenteSujeto,
            String ctipoitem, String ctarifaiva, BigDecimal totalItem, BigDecimal ivaItem) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public BigDecimal getValorRI() {
        throw new UnsupportedOperationException("not yet in");
    }

    public BigDecimal getValorRF() {
        throw new UnsupportedOperationException("not yet in");
    }

    public String getConceptoRI() {
        throw new UnsupportedOperationException("not yet in");
    }

    public String getConceptoRF() {
        throw new UnsupportedOperationException("not yet in");
    }
}
