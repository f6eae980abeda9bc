// Stand-in for the Torravio platform's CellarStock: books an item's quantity into a cellar (warehouse): the document's inventory movement at its cost (TMOVIMIENTOSINVENTARIO) and the cellar's current stock (TSALDOSINVENTARIO).
package com.torravio.inventory;

import java.math.BigDecimal;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.inventory.movIn.TmoveInve;
import com.torravio.hb.persistence.inventory.movIn.TmoveInveKey;
import com.torravio.hb.persistence.inventory.salIn.TsaldInve;
import com.torravio.hb.persistence.inventory.salIn.TsaldInveKey;

public class CellarStock {

    public CellarStock() {
    }

    public void updateStock(Detail detail, Integer company, String numerodocumento, String ctipodocumento,
            String cperiodo, String cpuntotrabajo, String ccuenta, String cbodega, BigDecimal cantidad,
            BigDecimal costo) throws Exception {
        TmoveInve movement = new TmoveInve();
        movement.setPk(new TmoveInveKey(company, numerodocumento, ccuenta, cperiodo));
        movement.setCbodega(cbodega);
        movement.setCpuntotrabajo(cpuntotrabajo);
        movement.setCtipodocumentoinventario(ctipodocumento);
        movement.setCantidad(cantidad);
        movement.setPrecio(costo);
        Helper.save(movement);
        TsaldInveKey key = new TsaldInveKey(company, ccuenta, cbodega, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        TsaldInve stock = (TsaldInve) Helper.getBean(TsaldInve.class, key);
        if (stock == null) {
            stock = new TsaldInve();
            stock.setPk(key);
            stock.setCantidadactual(BigDecimal.ZERO);
        }
        stock.setCantidadactual(stock.getCantidadactual().add(cantidad));
        Helper.saveOrUpdate(stock);
    }
}
