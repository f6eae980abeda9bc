// Stand-in for the Torravio platform's CellarStock: updates the stock and cost of an item in a cellar (warehouse).
package com.torravio.inventory;

import java.math.BigDecimal;

import com.torravio.dto.management.Detail;

public class CellarStock {

    public CellarStock() {
    }

    public void updateStock(Detail detail, Integer company, String numerodocumento, String ctipodocumento,
            String cperiodo, String cpuntotrabajo, String ccuenta, String cbodega, BigDecimal cantidad,
            BigDecimal costo) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
