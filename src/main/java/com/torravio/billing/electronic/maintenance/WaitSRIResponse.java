/*
 * Polls the SRI authorization SOAP service for one electronic document on its own thread and
 * records the result, and also offers an offline path that issues the document under a contingency
 * key. run sends the access key held in the shared Detail and hands each reply to
 * readDocumentReturnSri. That method walks the autorizacion elements, fills report fields through
 * fillReportFields, updates the stored bill through updateDocumentoElectronico and, on
 * authorization, renders a PDF report. saveNoSend takes the next unused key from a local key file,
 * builds a new access key with formarClaveAccesoContingencia, writes the XML with saveXML and
 * signs it. Every step reads and writes the Detail passed in, so its fields carry state between
 * them.
 */
package com.torravio.billing.electronic.maintenance;

import com.torravio.billing.electronic.schema.Factura;
import com.torravio.billing.electronic.schema.GuiaRemision;
import com.torravio.billing.electronic.schema.Impuesto;
import com.torravio.billing.electronic.schema.InfoTributaria;
import com.torravio.billing.electronic.schema.NotaCredito;
import com.torravio.billing.electronic.schema.NotaDebito;
import com.torravio.billing.electronic.schema.comprobanteRetencion;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.common.soap.SOAPClient;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.general.security.SignatureUtil;
import com.torravio.hb.persistence.billing.cBill.TelectronicBill;
import com.torravio.hb.persistence.billing.cBill.TelectronicBillKey;
import com.torravio.processor.report.ReportProcessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.text.SimpleDateFormat;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.IOUtils;
import org.hibernate.Hibernate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Hilo que consulta al SRI la autorizacion de un comprobante electronico.
 */
public class WaitSRIResponse extends Thread {

	
    /**
     * SOAP endpoint that run posts the authorization query to on every attempt.
     */
    private final String endpointR;

    /**
     * Request detail shared by all methods. It supplies the access key, company and document type,
     * and it receives the R_ report fields and the cleared document value.
     */
    private final Detail pDetail;

    /**
     * Passed unchanged from run into readDocumentReturnSri.
     */
    private final String pathXML;

    /**
     * Invoice captured at construction when TIPODOCELEC is FACTURA, null otherwise.
     * fillReportFields reads this copy instead of the detail field, so the invoice is still
     * available after COMPROBANTEELECTRONICO has been cleared.
     */
    private Factura facturaRecuperada;

    /**
     * Credit note captured at construction when TIPODOCELEC is NOTACRED, null otherwise; it is
     * used the same way as facturaRecuperada.
     */
    private NotaCredito notaCreditoRecuperada;

    private static final String FACTURA = "FACTURA";

    private static final String TIPODOCELEC = "TIPODOCELEC";

    private static final String COMPROBANTEELECTRONICO = "COMPROBANTEELECTRONICO";

    private static final String NOTACRED = "NOTACRED";

    private static final String FACTURAELECTRONICA = "FacturaElectronica";

    private static final String ICE = "ICE";

    private static final String CONT_ESPECIAL = "CONT_ESPECIAL";

    private static final String LLEVA_CONTABILIDAD = "LLEVA_CONTABILIDAD";

    /**
     * Date pattern for the first segment of a contingency access key: day, month and four-digit
     * year with no separators, eight characters in all.
     */
    private static final String DDMMYYYY = "ddMMyyyy";

    /**
     * Status code written to the bill when the reply element at index 0 says AUTORIZADO.
     */
    private static final String AUTORIZADO = "002";

    /**
     * Status code written when the element at index 0 says NO AUTORIZADO and no element in the
     * same reply was authorized.
     */
    private static final String NEGADO = "003";

    /**
     * Passed as the prior-status argument of updateDocumentoElectronico in both outcomes.
     */
    private static final String ENVIADO = "001";


    /**
     * Only invoices and credit notes are cached here. Retentions, debit notes and remittance
     * guides are read from COMPROBANTEELECTRONICO whenever fillReportFields runs, so that field
     * must still hold the document at that time.
     */
    public WaitSRIResponse(Detail pDetail, String endpointR, String pathXML) {
        this.pDetail = pDetail;
        if (FACTURA.equals(pDetail.findFieldByName(TIPODOCELEC).getStringValue())) {
            this.facturaRecuperada = (Factura) pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).getValue();
        }else if (NOTACRED.equals(pDetail.findFieldByName(TIPODOCELEC).getStringValue())) {
            this.notaCreditoRecuperada = (NotaCredito) pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).getValue();
        }
        this.endpointR = endpointR;
        this.pathXML = pathXML;
    }

    @Override
    public void run() {

        // The access key identifies the document in the query. readDocumentReturnSri reads it
        // again as the key of the bill record it updates.
        String claveenv = pDetail.findFieldByNameCreate("CLAVEENV").getStringValue();
        String sopRes =
                "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                        + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
                        + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>"
                        + "<autorizacionComprobante xmlns=\"http://ec.gob.sri.ws.autorizacion\">"
                        + "<claveAccesoComprobante xmlns=\"\">{0}</claveAccesoComprobante>"
                        + "</autorizacionComprobante></soapenv:Body></soapenv:Envelope>";
        // Puts the access key in place of the {0} placeholder. The braces are escaped because
        // replaceAll treats its first argument as a regular expression, where braces are
        // quantifier syntax.
        sopRes = sopRes.replaceAll("\\{0\\}",claveenv);
        FileWriter fwA;
        String respuestaR="";
        // Attempt counter that caps polling at five queries.
        Integer cont = 0;
        try {

            // Consulta repetida hasta obtener un estado AUTORIZADO o NO AUTORIZADO, cinco veces como maximo
            do {
                // Each attempt opens its own session and transaction and commits it. A failure in
                // a later attempt therefore rolls back only that attempt and leaves the status
                // recorded by earlier ones.
                Helper.setSession(HbSession.getInstance().openSession());
                Helper.beginTransaction();
                respuestaR = SOAPClient.getInstance().soapSendReal(endpointR,sopRes);
                TorravioLogger.getLogger().info(respuestaR);
                // The thread waits five seconds after every query, the last one included, before
                // the reply is processed. Five attempts take at least 25 seconds.
                Thread.sleep(5000L);

                // Every attempt writes its reply to the same file named by the DOCAUTORIZADO
                // parameter, so only the latest reply stays on disk.
                fwA =
                        new FileWriter(new File(ParameterHelper.getInstance().obtainParameterText("DOCAUTORIZADO",
                                pDetail.getCompany())));
                IOUtils.write(respuestaR, fwA);
                fwA.close();

                readDocumentReturnSri(pDetail, respuestaR, pathXML);
                // The loop test is a substring match, and NO AUTORIZADO contains AUTORIZADO, so
                // either final status stops polling. A reply with neither status repeats until
                // cont reaches 5.
                cont++;
                Helper.commitTransaction();
                Helper.closeSession();
            } while (!respuestaR.contains("AUTORIZADO") && cont < 5);

        } catch (Exception ex) {
            // Any exception ends polling. This includes the FIT074 error for a document that was
            // already authorized. The current attempt is rolled back and the error is only logged,
            // because run cannot throw checked exceptions.
            Helper.rollbackTransaction();
            Helper.closeSession();
            TorravioLogger.getLogger().error("ERROR THREAD WaitSRIResponse: " + ex.toString(), ex);
        }

        // Reached on every exit path, so the document object is removed from the detail once
        // polling ends, whether it succeeded or failed.
        pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).setValue("");

    }

    /**
     * Parses one reply and handles its autorizacion elements from last to first, so index 0 is
     * handled last and its values are the ones left in the R_ fields. Only index 0 triggers
     * database writes or the report. Later elements only set fields and the autorizado flag, which
     * decides how a NO AUTORIZADO at index 0 is handled. For example, elements [NO AUTORIZADO,
     * AUTORIZADO] are visited as AUTORIZADO, which sets the flag, then NO AUTORIZADO at 0, which
     * throws FIT074.
     */
    public void readDocumentReturnSri(Detail pDetail, String xml, String pathXML) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // With this feature set, parsing fails with an exception if the reply contains a DOCTYPE
        // declaration.
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource archivo = new InputSource();

        archivo.setCharacterStream(new StringReader(xml));
        Document documento = db.parse(archivo);

        // Merges adjacent text nodes so that item(0) below returns the full text of estado and of
        // the other values.
        documento.getDocumentElement().normalize();
        NodeList nodeLista = documento.getElementsByTagName("autorizacion");
        boolean autorizado = false;
        for (int s = nodeLista.getLength() - 1; s >= 0; s--) {
            Node primerNodo = nodeLista.item(s);
            if (primerNodo.getNodeType() == Node.ELEMENT_NODE) {
                Element primerElemento = (Element) primerNodo;
                NodeList primerAtributoElementoLista =
                        primerElemento.getElementsByTagName("estado");

                // Takes the first estado inside this element. A missing estado or an empty text
                // node raises a NullPointerException here, which run catches and logs.
                Element primerAtributoElemento = (Element) primerAtributoElementoLista.item(0);
                NodeList primerAtributo = primerAtributoElemento.getChildNodes();
                String estado = primerAtributo.item(0).getNodeValue().toString();
                // AUTORIZADO, NO AUTORIZADO
                if ("AUTORIZADO".equals(estado)) {
                    // Report fields are filled again for each AUTORIZADO element, before the
                    // authorization number and date are written.
                    fillReportFields(pDetail);
                    autorizado = true;
                    NodeList segundoAtributoElementoLista =
                            primerElemento.getElementsByTagName("numeroAutorizacion");
                    Element segundoAtributoElemento = (Element) segundoAtributoElementoLista.item(0);
                    NodeList segundoAtributo = segundoAtributoElemento.getChildNodes();
                    String numeroAutorizacion =
                            segundoAtributo.item(0).getNodeValue().toString();

                    NodeList terceroAtributoElementoLista =
                            primerElemento.getElementsByTagName("fechaAutorizacion");
                    Element terceroAtributoElemento = (Element) terceroAtributoElementoLista.item(0);
                    NodeList terceroAtributo = terceroAtributoElemento.getChildNodes();
                    String fechaAutorizacion =
                            terceroAtributo.item(0).getNodeValue().toString();

                    pDetail.findFieldByNameCreate("R_LOGO").setValue(estado);
                    pDetail.findFieldByNameCreate("R_NUM_AUT").setValue(numeroAutorizacion);
                    pDetail.findFieldByNameCreate("R_FECHA_AUT").setValue(fechaAutorizacion);

                    // Index 0 is the last element visited, so the bill update and the report run
                    // at most once per reply, using this element's authorization number.
                    if (s == 0) {
                        String claveAcceso = pDetail.findFieldByNameCreate("CLAVEENV").getStringValue();
                        String tipoDocumentoFacturacion =
                                pDetail.findFieldByNameCreate("COMPROBANTE").getStringValue();
                        // Stores the whole reply XML and the authorization number under the
                        // AUTORIZADO status code.
                        updateDocumentoElectronico(claveAcceso, ENVIADO, tipoDocumentoFacturacion,
                                xml, numeroAutorizacion, AUTORIZADO);
                        // The report runs on a clone typed REP that asks for a PDF of
                        // 24_FACTURAELECTRONICA, whatever TIPODOCELEC is. The clone also becomes
                        // the request session and origin, so the polling detail keeps its own
                        // type.
                        Detail reportDetail = pDetail.cloneMe();
                        reportDetail.setType("REP");
                        reportDetail.findFieldByNameCreate("TYPE").setValue("PDF");
                        reportDetail.findFieldByNameCreate("NAME").setValue("24_FACTURAELECTRONICA");
                        RequestData.setSession(reportDetail);
                        RequestData.setOrigin(reportDetail);
                        ReportProcessor reportProcessor = new ReportProcessor();
                        reportProcessor.process(reportDetail);
                    }
                } else {
                    // A rejection counts only at index 0. If no element in the reply was
                    // authorized, the bill is marked NEGADO with an empty authorization number,
                    // and the reply is still stored.
                    if("NO AUTORIZADO".equals(estado) && s == 0 && !autorizado){
                        pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).setValue("");
                        String claveAcceso = pDetail.findFieldByNameCreate("CLAVEENV").getStringValue();
                        String tipoDocumentoFacturacion =
                                pDetail.findFieldByNameCreate("COMPROBANTE").getStringValue();
                        String numAutorizacion = "";
                        updateDocumentoElectronico(claveAcceso, ENVIADO, tipoDocumentoFacturacion,
                                xml, numAutorizacion, NEGADO);
                    }else if("NO AUTORIZADO".equals(estado) && s == 0 && autorizado){
                        // An authorized element after a rejected first one is treated as a
                        // conflict: the document is removed from the detail and the exception
                        // aborts the current attempt in run.
                        pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).setValue("");
                        throw new TorravioException("FIT074", "EL DOCUMENTO FUE AUTORIZADO PREVIAMENTE "
                                + pDetail.findFieldByNameCreate("CLAVEENV").getStringValue());
                    }
                }
            }
        }

    }

    /**
     * Copies header data and tax totals into report fields from the document chosen by
     * TIPODOCELEC, then fills the common fields from that document's InfoTributaria. If no branch
     * matches, the new InfoTributaria created first supplies the common fields, with whatever its
     * getters return for a fresh instance.
     */
    public void fillReportFields(Detail pDetail) throws Exception{
    	InfoTributaria infoTributaria = new InfoTributaria();
        if(FACTURA.equals(pDetail.findFieldByName(TIPODOCELEC).getStringValue())){
        	infoTributaria = this.facturaRecuperada.getInfoTributaria();
        	pDetail.findFieldByNameCreate("R_FECHA_EMISION").setValue(this.facturaRecuperada.getInfoFactura().getFechaEmision());
        	pDetail.findFieldByNameCreate("R_TOTAL_DESCUENTO").setValue(this.facturaRecuperada.getInfoFactura().getTotalDescuento().toString());
        	pDetail.findFieldByNameCreate("R_PROPINA").setValue(this.facturaRecuperada.getInfoFactura().getPropina().toString());
        	pDetail.findFieldByNameCreate("R_SUBTOTAL").setValue(this.facturaRecuperada.getInfoFactura().getTotalSinImpuestos());

        	Factura.Detalles detalles = this.facturaRecuperada.getDetalles();
        	BigDecimal ivaO = BigDecimal.ZERO;
        	BigDecimal ice = BigDecimal.ZERO;
        	BigDecimal iva12 = BigDecimal.ZERO;
        	BigDecimal no_iva = BigDecimal.ZERO;
        	// Each line tax falls into exactly one bucket, tested in this order: the configured
        	// ICE code, then rate 12, then rate 0, otherwise not subject to VAT. The base is
        	// summed, not the tax value. Example: bases 100 at rate 12, 50 at rate 0 and 20 under
        	// the ICE code give iva12 100, ivaO 50 and ice 20.
        	for (Factura.Detalles.Detalle detalle : detalles.getDetalle()) {
        		for (Impuesto impuesto : detalle.getImpuestos().getImpuesto()) {
					if(impuesto.getCodigo().equals(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString(ICE))){
						ice = ice.add(impuesto.getBaseImponible());
					}else{
						// compareTo ignores scale, so a rate stored as 12.00 still matches 12.
						if(impuesto.getTarifa().compareTo(new BigDecimal(12)) == 0){
							iva12 = iva12.add(impuesto.getBaseImponible());
						}else{
							if(impuesto.getTarifa().compareTo(BigDecimal.ZERO) == 0){
								ivaO = ivaO.add(impuesto.getBaseImponible());
							}else{
								no_iva = no_iva.add(impuesto.getBaseImponible());
							}
						}
					}
				}
			}

        	pDetail.findFieldByNameCreate("R_IVA_0").setValue(ivaO);
        	pDetail.findFieldByNameCreate("R_IVA_12").setValue(iva12);
        	// VAT is 12 percent of the rate-12 base, rounded half up to two decimals by the divide
        	// by one. A base of 100.55 gives 12.066, which is stored as 12.07.
        	pDetail.findFieldByNameCreate("R_IVA").setValue(iva12.multiply(new BigDecimal("0.12")).divide(new BigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP));
        	pDetail.findFieldByNameCreate("R_NO_OBJETO_IVA").setValue(no_iva);
        	pDetail.findFieldByNameCreate("R_ICE").setValue(ice);

        	pDetail.findFieldByNameCreate("R_CONT_ESPECIAL").setValue(this.facturaRecuperada.getInfoFactura().getContribuyenteEspecial());
        	pDetail.findFieldByNameCreate("R_LLEVA_CONTABILIDAD").setValue(this.facturaRecuperada.getInfoFactura().getObligadoContabilidad());
        	pDetail.findFieldByNameCreate("R_RS_COMPRADOR").setValue(this.facturaRecuperada.getInfoFactura().getRazonSocialComprador());
        	pDetail.findFieldByNameCreate("R_RUC_COMPRADOR").setValue(this.facturaRecuperada.getInfoFactura().getIdentificacionComprador());
        	BigDecimal total = BigDecimal.ZERO;
        	// The total adds base plus tax value over the header tax summary, not over the line
        	// buckets. Bases 100 with value 12 and 50 with value 0 give 162.
        	for (Factura.InfoFactura.TotalConImpuestos.TotalImpuesto imp : this.facturaRecuperada.getInfoFactura().getTotalConImpuestos().getTotalImpuesto()) {
        		total = total.add(imp.getBaseImponible().add(imp.getValor()));
			}
        	pDetail.findFieldByNameCreate("R_VALOR_TOTAL").setValue(total);
        }else if("RETENCION".equals(pDetail.findFieldByName(TIPODOCELEC).getStringValue())){
    		// This document is read from the detail field at this point, because the constructor
    		// does not cache retentions.
    		comprobanteRetencion retencionRecuperada = (comprobanteRetencion) pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).getValue();
    		infoTributaria = retencionRecuperada.getInfoTributaria();
    		// This branch, like the debit note and guide branches, writes unprefixed field names
    		// through findFieldByName rather than the R_ names that the invoice and credit-note
    		// branches create.
    		pDetail.findFieldByName(CONT_ESPECIAL).setValue(retencionRecuperada.getInfoCompRetencion().getContribuyenteEspecial());
    		pDetail.findFieldByName(LLEVA_CONTABILIDAD).setValue(retencionRecuperada.getInfoCompRetencion().getObligadoContabilidad());
    		pDetail.findFieldByName("RS_COMPRADOR").setValue(retencionRecuperada.getInfoCompRetencion().getRazonSocialSujetoRetenido());
    		pDetail.findFieldByName("RUC_COMPRADOR").setValue(retencionRecuperada.getInfoCompRetencion().getIdentificacionSujetoRetenido());
    		pDetail.findFieldByName("FECHA_EMISION").setValue(retencionRecuperada.getInfoCompRetencion().getFechaEmision());


    	}else if(NOTACRED.equals(pDetail.findFieldByName(TIPODOCELEC).getStringValue())){
    		infoTributaria = this.notaCreditoRecuperada.getInfoTributaria();

    		pDetail.findFieldByNameCreate("R_CONT_ESPECIAL").setValue(this.notaCreditoRecuperada.getInfoNotaCredito().getContribuyenteEspecial());
    		pDetail.findFieldByNameCreate("R_LLEVA_CONTABILIDAD").setValue(this.notaCreditoRecuperada.getInfoNotaCredito().getObligadoContabilidad());
    		pDetail.findFieldByNameCreate("R_RS_COMPRADOR").setValue(this.notaCreditoRecuperada.getInfoNotaCredito().getRazonSocialComprador());
    		pDetail.findFieldByNameCreate("R_RUC_COMPRADOR").setValue(this.notaCreditoRecuperada.getInfoNotaCredito().getIdentificacionComprador());
    		pDetail.findFieldByNameCreate("R_NUM_DOC_MODIFICADO").setValue(this.notaCreditoRecuperada.getInfoNotaCredito().getNumDocModificado());
    		pDetail.findFieldByNameCreate("R_DOC_MODIFICADO").setValue(this.notaCreditoRecuperada.getInfoNotaCredito().getCodDocModificado());
    		pDetail.findFieldByNameCreate("R_RAZON_MODIF").setValue(this.notaCreditoRecuperada.getInfoNotaCredito().getMotivo());
    		pDetail.findFieldByNameCreate("R_FECHA_EMISION_DOC_SUSTENTO").setValue(this.notaCreditoRecuperada.getInfoNotaCredito().getFechaEmisionDocSustento());
    		pDetail.findFieldByNameCreate("R_FECHA_EMISION").setValue(this.notaCreditoRecuperada.getInfoNotaCredito().getFechaEmision());
    		// The credit-note branch reads no tip from the document and sets this field to the
    		// string 0.
    		pDetail.findFieldByNameCreate("R_PROPINA").setValue("0");

    		BigDecimal descuento = BigDecimal.ZERO;
    		BigDecimal subtotal = BigDecimal.ZERO;
    		BigDecimal ivaO = BigDecimal.ZERO;
        	BigDecimal ice = BigDecimal.ZERO;
        	BigDecimal iva12 = BigDecimal.ZERO;
        	BigDecimal no_iva = BigDecimal.ZERO;
    		NotaCredito.Detalles detalles = this.notaCreditoRecuperada.getDetalles();
    		// Unlike the invoice branch, subtotal and discount are summed from the detail lines
    		// instead of read from header totals.
    		for (NotaCredito.Detalles.Detalle detalle : detalles.getDetalle()) {
    			descuento = descuento.add(detalle.getDescuento());
    			subtotal = subtotal.add(detalle.getPrecioTotalSinImpuesto());

        		for (NotaCredito.Detalles.Detalle.Impuestos.Impuesto impuesto : detalle.getImpuestos().getImpuesto()) {
					if(impuesto.getCodigo().toString().equals(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString(ICE))){
						ice = ice.add(impuesto.getBaseImponible());
					}else{
						if(impuesto.getTarifa().equals(12)){
							iva12 = iva12.add(impuesto.getBaseImponible());
						}else{
							if(impuesto.getTarifa().equals(0)){
								ivaO = ivaO.add(impuesto.getBaseImponible());
							}else{
								no_iva = no_iva.add(impuesto.getBaseImponible());
							}
						}
					}
				}
			}

    		pDetail.findFieldByNameCreate("R_SUBTOTAL").setValue(subtotal);
    		pDetail.findFieldByNameCreate("R_TOTAL_DESCUENTO").setValue(descuento);
    		pDetail.findFieldByNameCreate("R_IVA_0").setValue(ivaO);
    		pDetail.findFieldByNameCreate("R_IVA_12").setValue(iva12);
    		pDetail.findFieldByNameCreate("R_NO_OBJETO_IVA").setValue(no_iva);
    		pDetail.findFieldByNameCreate("R_IVA").setValue(iva12.multiply(new BigDecimal("0.12")).divide(new BigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP));
    		pDetail.findFieldByNameCreate("R_ICE").setValue(ice);

    		BigDecimal total = BigDecimal.ZERO;
        	for (NotaCredito.InfoNotaCredito.TotalConImpuestos.TotalImpuesto imp : this.notaCreditoRecuperada.getInfoNotaCredito().getTotalConImpuestos().getTotalImpuesto()) {
        		total = total.add(imp.getBaseImponible().add(imp.getValor()));
			}
        	pDetail.findFieldByNameCreate("R_VALOR_TOTAL").setValue(total);
    	}else if("NOTADEB".equals(pDetail.findFieldByName(TIPODOCELEC).getStringValue())){
    		NotaDebito notaDebitoRecuperada = (NotaDebito) pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).getValue();
    		infoTributaria = notaDebitoRecuperada.getInfoTributaria();

    		pDetail.findFieldByName(CONT_ESPECIAL).setValue(notaDebitoRecuperada.getInfoNotaDebito().getContribuyenteEspecial());
    		pDetail.findFieldByName(LLEVA_CONTABILIDAD).setValue(notaDebitoRecuperada.getInfoNotaDebito().getObligadoContabilidad());
    		pDetail.findFieldByName("RS_COMPRADOR").setValue(notaDebitoRecuperada.getInfoNotaDebito().getRazonSocialComprador());
    		pDetail.findFieldByName("RUC_COMPRADOR").setValue(notaDebitoRecuperada.getInfoNotaDebito().getIdentificacionComprador());
    		pDetail.findFieldByName("NUM_DOC_MODIFICADO").setValue(notaDebitoRecuperada.getInfoNotaDebito().getNumDocModificado());
    		pDetail.findFieldByName("DOC_MODIFICADO").setValue(notaDebitoRecuperada.getInfoNotaDebito().getCodDocModificado());
    		pDetail.findFieldByName("FECHA_EMISION_DOC_SUSTENTO").setValue(notaDebitoRecuperada.getInfoNotaDebito().getFechaEmisionDocSustento());

    		BigDecimal ivaO = BigDecimal.ZERO;
    		BigDecimal iva12 = BigDecimal.ZERO;
    		BigDecimal no_iva = BigDecimal.ZERO;
    		BigDecimal ice = BigDecimal.ZERO;

    		// Debit note taxes sit in the header, not on detail lines. The same list is walked
    		// again below for the total, and this branch writes no VAT amount field.
    		NotaDebito.InfoNotaDebito.Impuestos impuestos = notaDebitoRecuperada.getInfoNotaDebito().getImpuestos();
    		for ( NotaDebito.InfoNotaDebito.Impuestos.Impuesto impuesto : impuestos.getImpuesto() ) {
    			if(impuesto.getCodigo().equals(PropertiesHandler.getConfig(FACTURAELECTRONICA).getString(ICE))){
    				ice = ice.add(impuesto.getBaseImponible());
    			}else{
    				// The same bucket order as the invoice applies: ICE code first, then rate 12,
    				// rate 0, and the rest.
    				if(impuesto.getTarifa().compareTo(new BigDecimal("12")) == 0){
    					iva12 = iva12.add(impuesto.getBaseImponible());
    				}else{
    					if(impuesto.getTarifa().compareTo(BigDecimal.ZERO) == 0){
    						ivaO = ivaO.add(impuesto.getBaseImponible());
    					}else{
    						no_iva = no_iva.add(impuesto.getBaseImponible());
    					}
    				}
    			}
    		}

    		pDetail.findFieldByName("IVA_0").setValue(ivaO);
    		pDetail.findFieldByName("IVA_12").setValue(iva12);
    		pDetail.findFieldByName("NO_OBJETO_IVA").setValue(no_iva);
    		pDetail.findFieldByName("ICE").setValue(ice);

    		BigDecimal total = BigDecimal.ZERO;
        	for ( NotaDebito.InfoNotaDebito.Impuestos.Impuesto imp : notaDebitoRecuperada.getInfoNotaDebito().getImpuestos().getImpuesto()) {
        		total = total.add(imp.getBaseImponible().add(imp.getValor()));
			}
        	pDetail.findFieldByName("VALOR_TOTAL").setValue(total);
    	}else if("GUIAREMISION".equals(pDetail.findFieldByName(TIPODOCELEC).getStringValue())){
    		// The guide branch copies only transport data and computes no amounts.
    		GuiaRemision guiaRecuperada = (GuiaRemision) pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).getValue();
    		infoTributaria = guiaRecuperada.getInfoTributaria();

    		pDetail.findFieldByName(CONT_ESPECIAL).setValue(guiaRecuperada.getInfoGuiaRemision().getContribuyenteEspecial());
    		pDetail.findFieldByName(LLEVA_CONTABILIDAD).setValue(guiaRecuperada.getInfoGuiaRemision().getObligadoContabilidad());
    		pDetail.findFieldByName("RS_TRANSPORTISTA").setValue(guiaRecuperada.getInfoGuiaRemision().getRazonSocialTransportista());
    		pDetail.findFieldByName("RUC_TRANSPORTISTA").setValue(guiaRecuperada.getInfoGuiaRemision().getRucTranportista());
    		pDetail.findFieldByName("FECHA_INI_TRANSPORTE").setValue(guiaRecuperada.getInfoGuiaRemision().getFechaIniTransporte());
    		pDetail.findFieldByName("FECHA_FIN_TRANSPORTE").setValue(guiaRecuperada.getInfoGuiaRemision().getFechaFinTransporte());
    		pDetail.findFieldByName("PLACA").setValue(guiaRecuperada.getInfoGuiaRemision().getPlaca());
    		pDetail.findFieldByName("PUNTO_PARTIDA").setValue(guiaRecuperada.getInfoGuiaRemision().getDirPartida());

    	}

    		// Common block run after any branch. The document number joins establishment, emission
    		// point and sequence with dashes; for example 001, 002 and 000000123 give
    		// 001-002-000000123.
    		String estab = infoTributaria.getEstab();
    		String ptoEmi = infoTributaria.getPtoEmi();
    		String secuencial = infoTributaria.getSecuencial();

    		pDetail.findFieldByNameCreate("R_RUC_EMPRESA").setValue(infoTributaria.getRuc());
    		pDetail.findFieldByNameCreate("CLAVE_ACC").setValue(infoTributaria.getClaveAcceso());
    		pDetail.findFieldByNameCreate("R_CLAVE_ACC").setValue(infoTributaria.getClaveAcceso());
    		pDetail.findFieldByNameCreate("R_RAZON_SOCIAL").setValue(infoTributaria.getRazonSocial());
    		pDetail.findFieldByNameCreate("R_NUM_FACT").setValue(estab + "-" + ptoEmi + "-" + secuencial);
    		pDetail.findFieldByNameCreate("R_DIR_MATRIZ").setValue(infoTributaria.getDirMatriz());
    		pDetail.findFieldByNameCreate("R_DIR_SUCURSAL").setValue(infoTributaria.getDirMatriz());
    		pDetail.findFieldByNameCreate("R_NOM_COMERCIAL").setValue(infoTributaria.getNombreComercial());
    		pDetail.findFieldByNameCreate("R_TIPO_EMISION").setValue(infoTributaria.getTipoEmision());
    		pDetail.findFieldByNameCreate("R_AMBIENTE").setValue(infoTributaria.getAmbiente());
    		// These three fields are always set to empty strings, whatever the document type.
    		pDetail.findFieldByNameCreate("R_GUIA").setValue("");
    		pDetail.findFieldByNameCreate("R_MARCA_AGUA").setValue("");

    		// TODO: descuentos en factura y nc
    		pDetail.findFieldByNameCreate("R_DESCUENTO").setValue("");

    }

    /**
     * Issues a document that could not be sent, under contingency. It consumes one key from the
     * key file, rebuilds the access key with emission type 2, writes the XML named by the
     * contingency key and signs it into the signed-contingency folder. Only the document matching
     * TIPODOCELEC is taken from the detail; the other locals stay as empty new instances.
     */
    public void saveNoSend(Detail pDetail) throws Exception {

        Factura facturaRecuperada = new Factura();
        comprobanteRetencion retencionRecuperada = new comprobanteRetencion();

        pDetail.findFieldByNameCreate("R_TIPO_EMISION").setValue("2");
        NotaCredito notaCreditoRecuperada = new NotaCredito();
        NotaDebito notaDebitoRecuperada = new NotaDebito();
        GuiaRemision guiaRecuperada = new GuiaRemision();
        if (FACTURA.equals(pDetail.findFieldByName(TIPODOCELEC).getStringValue())) {
            facturaRecuperada = (Factura) pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).getValue();
        }else if ("RETENCION".equals(pDetail.findFieldByName(TIPODOCELEC).getStringValue())) {
            retencionRecuperada = (comprobanteRetencion) pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).getValue();

        }else if (NOTACRED.equals(pDetail.findFieldByName(TIPODOCELEC).getStringValue())) {
            notaCreditoRecuperada = (NotaCredito) pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).getValue();
        }else if ("NOTADEB".equals(pDetail.findFieldByName(TIPODOCELEC).getStringValue())) {
            notaDebitoRecuperada = (NotaDebito) pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).getValue();
        }else if ("GUIAREMISION".equals(pDetail.findFieldByName(TIPODOCELEC).getStringValue())) {
            guiaRecuperada = (GuiaRemision) pDetail.findFieldByNameCreate(COMPROBANTEELECTRONICO).getValue();
        }
        String pathContingencia = "";

        // The key file is rewritten through an auxiliary file that is then renamed over it. Both
        // paths are fixed in code, not read from configuration.
        File archivoClaves = new File("/TorraVio/sri/clavescontingencia.txt");
        File archivoAuxiliar = new File("/TorraVio/sri/auxiliarcontingencia.txt");
        FileReader frClaves = new FileReader(archivoClaves);
        FileWriter fwClaves = new FileWriter(archivoAuxiliar);

        BufferedReader br = new BufferedReader(frClaves);
        BufferedWriter bw = new BufferedWriter(fwClaves);
        Boolean bandera = false;
        String claveContingencia="";

            // Toma la primera clave no usada y la marca con "--"
            while (br.ready()) {
                // Used lines before the chosen key are not copied. The chosen key is written with
                // a -- prefix, and every later line is copied as is. For a file holding --K1, K2,
                // K3, key K2 is taken and the file becomes --K2, K3. A line shorter than two
                // characters makes substring throw.
                String linea = br.readLine();
                String cadena = linea.substring(0, 2);
                // Overwritten for every line read, so LINEA ends up holding the first two
                // characters of the last line.
                pDetail.findFieldByNameCreate("LINEA").setValue(cadena);
                if(bandera){
                	bw.write(linea + "\n");
                }
                if (!"--".equals(cadena) && !bandera) {
                    bw.write("--" + linea + "\n");
                    claveContingencia = linea;
                    bandera = true;
                }
            }
        br.close();
        bw.close();

        // The original file is deleted before the rename, and the results of both calls are
        // ignored.
        File oldFile = new File("/TorraVio/sri/clavescontingencia.txt");
        oldFile.delete();
        File newFile = new File("/TorraVio/sri/auxiliarcontingencia.txt");
        newFile.renameTo(oldFile);

        // The file has already been rewritten when this check runs. If every key was used, it is
        // left empty and FIT075 is thrown.
        if (!bandera) {
            throw new TorravioException("FIT075", "SE HA QUEDADO SIN CLAVES DE CONTINGENCIA");
        }else {
            if (FACTURA.equals(pDetail.findFieldByNameCreate(TIPODOCELEC).getStringValue())) {
                // The new key is the database date as ddMMyyyy, the document code, the contingency
                // key and emission type 2, followed by the check digit.
                String nuevaClave = formarClaveAccesoContingencia(
                        new SimpleDateFormat(DDMMYYYY).format(ApplicationDates.getDBDate()),
                        facturaRecuperada.getInfoTributaria().getCodDoc(), claveContingencia, "2");
                facturaRecuperada.getInfoTributaria().setClaveAcceso(nuevaClave);
                facturaRecuperada.getInfoTributaria().setTipoEmision("2");
                // The unsigned XML file is named after the contingency key, not the new access
                // key; the signed copy below uses the same name.
                pathContingencia = saveXML(Factura.class, facturaRecuperada, claveContingencia);
            }else if ("RETENCION".equals(pDetail.findFieldByNameCreate(TIPODOCELEC).getStringValue())) {
            	String nuevaClave = formarClaveAccesoContingencia(
                        new SimpleDateFormat(DDMMYYYY).format(ApplicationDates.getDBDate()),
                        retencionRecuperada.getInfoTributaria().getCodDoc(), claveContingencia, "2");
                retencionRecuperada.getInfoTributaria().setClaveAcceso(nuevaClave);
                retencionRecuperada.getInfoTributaria().setTipoEmision("2");
                pathContingencia = saveXML(comprobanteRetencion.class, retencionRecuperada, claveContingencia);
            }else if (NOTACRED.equals(pDetail.findFieldByNameCreate(TIPODOCELEC).getStringValue())) {
                String nuevaClave = formarClaveAccesoContingencia(
                        new SimpleDateFormat(DDMMYYYY).format(ApplicationDates.getDBDate()),
                        notaCreditoRecuperada.getInfoTributaria().getCodDoc(), claveContingencia, "2");
                notaCreditoRecuperada.getInfoTributaria().setClaveAcceso(nuevaClave);
                notaCreditoRecuperada.getInfoTributaria().setTipoEmision("2");
                pathContingencia = saveXML(NotaCredito.class, notaCreditoRecuperada, claveContingencia);
            }else if ("NOTADEB".equals(pDetail.findFieldByNameCreate(TIPODOCELEC).getStringValue())) {
                String nuevaClave = formarClaveAccesoContingencia(
                        new SimpleDateFormat(DDMMYYYY).format(ApplicationDates.getDBDate()),
                        notaDebitoRecuperada.getInfoTributaria().getCodDoc(), claveContingencia, "2");
                notaDebitoRecuperada.getInfoTributaria().setClaveAcceso(nuevaClave);
                notaDebitoRecuperada.getInfoTributaria().setTipoEmision("2");
                pathContingencia = saveXML(NotaDebito.class, notaDebitoRecuperada, claveContingencia);
            } else if ("GUIAREMISION".equals(pDetail.findFieldByNameCreate(TIPODOCELEC).getStringValue())) {
                String nuevaClave = formarClaveAccesoContingencia(
                        new SimpleDateFormat(DDMMYYYY).format(ApplicationDates.getDBDate()),
                        guiaRecuperada.getInfoTributaria().getCodDoc(), claveContingencia, "2");
                guiaRecuperada.getInfoTributaria().setClaveAcceso(nuevaClave);
                guiaRecuperada.getInfoTributaria().setTipoEmision("2");
                pathContingencia = saveXML(GuiaRemision.class, guiaRecuperada, claveContingencia);
            }
        }

        // The store named by PATH_JKS_STORE is opened as PKCS12 for signing. The file from
        // PATH_JKS_KEYSTORE becomes the trust store.
        String pathFileJks =
                ParameterHelper.getInstance().obtainParameterText("PATH_JKS_STORE", pDetail.getCompany());
        String pathJksKeystore =
                ParameterHelper.getInstance().obtainParameterText("PATH_JKS_KEYSTORE",
                        pDetail.getCompany());
        String jksPasswordStore =
                PropertiesHandler.getConfig("security").getString("jks.passwordStore");
        // System properties are JVM-wide, so these trust-store settings are not limited to this
        // call or this thread.
        System.setProperty("javax.net.ssl.trustStore", pathJksKeystore);
        System.setProperty("javax.net.ssl.trustStorePassword", jksPasswordStore);
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        String jksPassPrivate = PropertiesHandler.getConfig("security").getString("jks.passPrivate");
        String jksPassAlias = PropertiesHandler.getConfig("security").getString("jks.passAlias");

        SignatureUtil sgp =
                new SignatureUtil("PKCS12", pathFileJks, jksPasswordStore, jksPassPrivate, jksPassAlias);
        Configuration properties = PropertiesHandler.getConfig("reports");
        String path = properties.getString("rutaSRI") + properties.getString("contingenciafirmado");
        // Signs the unsigned file saved above into the signed-contingency folder under the same
        // key name. If no type branch ran, pathContingencia is still empty here.
        sgp.processXMLString(pathContingencia, path + claveContingencia + ".xml");

    }

    /**
     * Forma la clave de acceso de contingencia y le agrega el digito verificador (modulo 11).
     */
    public String formarClaveAccesoContingencia(String fecha, String tipoComprobante, String claveContingencia,
            String tipoEmision) {
        Integer sumt = 0;
        Integer con = 2;
        Integer j = 48;
        String clave = fecha + tipoComprobante + claveContingencia + tipoEmision;
        // Walks the digits from right to left with weights cycling 2, 3, 4, 5, 6, 7, then 2 again.
        // Example for 1234: 4x2 + 3x3 + 2x4 + 1x5 = 30, 30 mod 11 = 8, 11 - 8 = 3, giving 12343. A
        // non-digit character makes parseInt throw NumberFormatException.
        for (int i = clave.length(); i > 0; i--) {

            Integer suma = Integer.parseInt(clave.substring(i - 1, i)) * con;
            sumt = sumt + suma;

            j--;
            if (con == 7) {
                con = 2;
            }else {
                con = con + 1;
            }
        }
        sumt = 11 - (sumt % 11);

        // A remainder of 0 would give 11 and becomes 0; a remainder of 1 gives 10 and becomes 1,
        // so the check is always a single digit.
        if (sumt == 11) {
            sumt = 0;
        }
        if (sumt == 10) {
            sumt = 1;
        }
        clave = clave + sumt.toString();
        return clave;
    }

    /**
     * Loads the bill keyed by the access key and the default expiry timestamp, then overwrites its
     * status, reply XML and authorization number. It uses Helper.getSession, so it relies on the
     * session and transaction that run opens for each attempt.
     */
    public void updateDocumentoElectronico(String claveAcceso, String estadoDocumento,
            String tipoDocumentoFacturacion, String respuesta, String numAutorizacion, String nuevoEstado) throws Exception {
        TelectronicBillKey documentoElectronicoKey = new TelectronicBillKey(claveAcceso, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

                TelectronicBill documentoElectronico = (TelectronicBill) Helper
                    .getBean(TelectronicBill.class, documentoElectronicoKey);
                // The reply is stored as a CLOB created through the current Hibernate session.
                Clob xmlRespuestaBase = Hibernate.getLobCreator(Helper.getSession()).createClob(respuesta);

                documentoElectronico.setCestatusdocumento(nuevoEstado);
                documentoElectronico.setXmlrespuesta(xmlRespuestaBase);
                documentoElectronico.setNumautorizacion(numAutorizacion);

                Helper.update(documentoElectronico);
    }

    /**
     * Marshals the document, bound through the given JAXB class, with indented output to the
     * rutaSRI plus contingencia folder, in a file named by clave. The try-with-resources closes
     * the stream even if marshalling fails, and the returned path is the file saveNoSend signs.
     */
    public String saveXML(Class clase, Object documento, String clave) throws Exception {
        JAXBContext context = JAXBContext.newInstance(clase);

        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);

        Configuration properties = PropertiesHandler.getConfig("reports");
        String path = properties.getString("rutaSRI") + properties.getString("contingencia");
        try (FileOutputStream file = new FileOutputStream(path + clave + ".xml")) {

            marshaller.marshal(documento, file);
        }

        return path + clave + ".xml";

    }

}
