// Stand-in for the Torravio platform's ItemsRetention: the VAT (RI) and income tax (RF) withholding of one item, from the withholding tables.
package com.torravio.inventory;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.tax.conRFItem.TconceptRFItem;
import com.torravio.hb.persistence.tax.conRFItem.TconceptRFItemKey;
import com.torravio.hb.persistence.tax.conRet.TconRet;
import com.torravio.hb.persistence.tax.conRet.TconRetKey;
import com.torravio.hb.persistence.tax.conRetVATit.TconfigureRetVATitem;
import com.torravio.hb.persistence.tax.rVATper.TretVATpercent;
import com.torravio.hb.persistence.tax.rVATper.TretVATpercentKey;

public class ItemsRetention {

    private static final String HQL_VAT = "from TconfigureRetVATitem c where c.pk.fhasta = :fhasta and c.pk.cpersona_compania = :company"
            + " and c.pk.ctipocontribuyente_agente = :agent and c.pk.ctipocontribuyente_sujeto = :subject"
            + " and c.pk.ctipoitem = :itemtype and c.pk.ctarifaiva = :rate";

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private String conceptoRI = "";
    private String conceptoRF = "";
    private BigDecimal valorRI = BigDecimal.ZERO;
    private BigDecimal valorRF = BigDecimal.ZERO;

    public ItemsRetention() {
    }

    /** Income tax: the item type's concept and its percentage of the item total; VAT: the percentage configured for the taxpayer types, item type and VAT rate, of the item's VAT. */
    public void setData(Integer company, Integer ctipocontribuyenteAgente, Integer ctipocontribuyenteSujeto,
            String ctipoitem, String ctarifaiva, BigDecimal totalItem, BigDecimal ivaItem) throws Exception {
        TconceptRFItem concept = (TconceptRFItem) Helper.getBean(TconceptRFItem.class,
                new TconceptRFItemKey(company, ctipoitem, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
        if (concept != null) {
            TconRet percent = (TconRet) Helper.getBean(TconRet.class,
                    new TconRetKey(concept.getCconceptorf(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
            conceptoRF = concept.getCconceptorf();
            valorRF = totalItem.multiply(percent.getPorcentajeretencionfuente()).divide(HUNDRED, 2, RoundingMode.HALF_UP);
        }
        UtilHB vat = new UtilHB(HQL_VAT);
        vat.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        vat.setInteger("company", company);
        vat.setString("agent", String.valueOf(ctipocontribuyenteAgente));
        vat.setString("subject", String.valueOf(ctipocontribuyenteSujeto));
        vat.setString("itemtype", ctipoitem);
        vat.setString("rate", ctarifaiva);
        TconfigureRetVATitem configuration = (TconfigureRetVATitem) vat.getObject();
        if (configuration != null) {
            conceptoRI = configuration.getPk().getCporcentajeretencioniva();
            TretVATpercent percent = (TretVATpercent) Helper.getBean(TretVATpercent.class,
                    new TretVATpercentKey(ctarifaiva, conceptoRI, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
            valorRI = ivaItem.multiply(percent.getPorcentajeretencioniva()).divide(HUNDRED, 2, RoundingMode.HALF_UP);
        }
    }

    public BigDecimal getValorRI() {
        return valorRI;
    }

    public BigDecimal getValorRF() {
        return valorRF;
    }

    public String getConceptoRI() {
        return conceptoRI;
    }

    public String getConceptoRF() {
        return conceptoRF;
    }
}
