/*
 * Looks up bills, charges, delivery notes, quotas, movements and billing-point authorizations with
 * HQL, each method through a new UtilHB. Each method sets the sentence, binds every named
 * parameter and returns either one cast object or a list. Lookups start from one of three keys:
 * the document number that inventory movements reverse (vnumero), the message number shared by
 * financial movements (vnumeromsj), or explicit document, company, branch and point keys. Every
 * query except the movement lookup keeps only rows whose fhasta equals the application's default
 * expiry timestamp.
 */
package com.torravio.billing.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.billing.cBill.TcBill;
import com.torravio.hb.persistence.billing.cChar.TcCharge;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.gene.Trangebillingpoints;
import com.torravio.hb.persistence.inventory.cdlNt.TcdelNote;

import java.util.List;

/**
 * Has no mutable fields besides the singleton reference, and every lookup creates its own UtilHB,
 * so calls share no query state.
 */
public class BillingHelper {

	 /**
	  * Stays null until the first getInstance call, which creates it under the class lock.
	  */
	 private static BillingHelper instance=null;
	    /**
	     * parametro vfhasta
	     */
	    private static final String VFHASTA="vfhasta";
	    /**
	     * and fhasta
	     */
	    private static final String HQLFHASTA=" and tc.pk.fhasta = :"+VFHASTA;
	    /**
	     * parametro vnumeromsj
	     */
	    private static final String HQLNUMEROMSJ= "vnumeromsj";
	    /**
	     * Consulta que obtiene los documentos electronicos
	     * asociados con las transacciones de bodega
	     */
	    private static final String HQL_REVERSEDBILL= "select tc"
	        + "  from com.torravio.hb.persistence.billing.cBill.TcBill tc,"
	        + "com.torravio.hb.persistence.inventory.movIn.TmoveInve tmi"
	        + " where tmi.numerodocumentoreversa = :vnumero"
	        + " and tmi.pk.numerodocumento = tc.pk.numerodocumento"
	        + " and tc.pk.fhasta = :vfhasta";

	    /**
	     * consulta que cuenta los dChar asociados al mensaje cuyo cChar tiene el estatus dado
	     */
	    private static final String HQL_REVERSEDFEES=
	        "select count(td.pk.numerodocumento_factura)"
	        + " from com.torravio.hb.persistence.fin.Tmovement tm,"
	        + "com.torravio.hb.persistence.billing.dChar.TdCharge td,"
	        + "com.torravio.hb.persistence.billing.cChar.TcCharge tc"
	        + " where tm.pk.numeromensaje = :vnumeromsj"
	        + " and tm.numerodocumento = td.pk.numerodocumento_factura"
	        + " and td.pk.numerodocumento = tc.pk.numerodocumento"
	        + " and tc.cestatusdocumento = :vestatus"
	        + " and tc.pk.fhasta = :vfhasta";

	    /**
	     * consulta para obtener cCharge a partir del mensaje de Tmovement
	     */
	    private static final String HQL_REVERSECHARGE=
	        "select distinct tc "
	        + "from com.torravio.hb.persistence.billing.cChar.TcCharge tc,"
	        + "com.torravio.hb.persistence.fin.Tmovement tm "
	        + "where tm.pk.numeromensaje =:vnumeromsj "
	        + "and tm.numerodocumento = tc.pk.numerodocumento "
	        + "and tc.pk.fhasta = :vfhasta";
	    /**
	     * consulta para obtener los movimientos a partir del mensaje
	     */
	    private static final String HQL_DESCRIPCIONCELLARMESSAGE=
	        "select tm "
	        + "from com.torravio.hb.persistence.fin.Tmovement tm "
	        + "where tm.pk.numeromensaje = :vnumeromsj";

	    /**
	     * Consulta que obtiene los cargos asociados con las facturas
	     * de las transacciones de bodega
	     */
	    private static final String HQL_REVERSEDCHARGE=
	        "select tcc "
	        + " from com.torravio.hb.persistence.billing.cBill.TcBill tc,"
	        + "com.torravio.hb.persistence.inventory.movIn.TmoveInve tmi, "
	        + "com.torravio.hb.persistence.billing.cChar.TcCharge tcc,"
	        + "com.torravio.hb.persistence.billing.dChar.TdCharge tdc"
	        + " where tmi.numerodocumentoreversa = :vnumero"
	        + " and tmi.pk.numerodocumento = tc.pk.numerodocumento"
	        + " and tc.pk.numerodocumento = tdc.pk.numerodocumento_factura"
	        + " and tdc.pk.numerodocumento = tcc.pk.numerodocumento"
	        + " and tc.pk.fhasta = :vfhasta"
	        + " and tcc.pk.fhasta = :vfhasta"
	        + " and tdc.pk.fhasta = :vfhasta";

	    /**
	     * consulta para obtener cBill a partir del mensaje
	     */
	    private static final String HQL_REVERSEDBILLDELIVERYNOTES=
	        "select distinct tc from com.torravio.hb.persistence.billing.cBill.TcBill tc,"
	        + "com.torravio.hb.persistence.fin.Tmovement tm "
	        + "where tm.pk.numeromensaje = :"+HQLNUMEROMSJ+" "
	        + "and tm.numerodocumento = tc.pk.numerodocumento"+HQLFHASTA;

	    /**
	     * Consulta que obtiene las notas de entrega
	     * asociadas con las transacciones de bodega
	     */
	    private static final String HQL_REVERSEDDELIVERYNOTES= "select tc"
	        + "  from com.torravio.hb.persistence.inventory.cdlNt.TcdelNote tc,"
	        + "com.torravio.hb.persistence.inventory.movIn.TmoveInve tmi"
	        + " where tmi.numerodocumentoreversa = :vnumero"
	        + " and tmi.pk.numerodocumento = tc.pk.numerodocumento"
	        + " and tc.pk.fhasta = :vfhasta";

	    //Obtiene las cuotas si existe alguna con saldo que sea mayor a cero
	    private static final String HQL_OBTAINQUOTAS="select tc"
	        + " from com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill tc"
	        + " where tc.pk.numerodocumento = :vnumdocumento"
	        + " and tc.pk.cpersona_compania = :vcompania"
	        + " and tc.pk.cperiodo = :vperiodo"
	        + " and tc.saldocuota > 0"
	        + " and tc.pk.fhasta = :vfhasta";

	    // Obtiene la Autorizacion desde el punto de trabajo
	    private static final String HQL_OBTAINAUTHORIZATION="select tc"
	        + " from com.torravio.hb.persistence.gene.Trangebillingpoints tc"
	        + " where tc.pk.cpuntotrabajo = :vpuntotra"
	        + " and tc.pk.cpersona_compania = :vcompaniaserie"
            + " and tc.pk.csucursal = :vsucursal"
	        + " and tc.pk.ctipodocumentofacturacion = :vtipodoc"
	        + " and tc.pk.fhasta = :vfhasta";

	    /*
	     * Patrón Singleton
	     */
	    public static BillingHelper getInstance() {
	        // Locking on the class object makes the null check and the creation one step, so
	        // concurrent first calls still get a single instance; every call takes the lock, even
	        // after the instance exists.
	        synchronized (BillingHelper.class) {
	            if (instance == null) {
	                instance = new BillingHelper();
	            }
	        }
	        return instance;
	    }

	    /**
	     * Goes from the inventory movements whose reversal document number equals numero to the
	     * bill with the same document number, and casts the single object from getObject to
	     * TcBill.
	     */
	    public TcBill registrationgetsbill(String numero) {
	        UtilHB utilhb = new UtilHB();
	        utilhb.setSentence(HQL_REVERSEDBILL);
	        // Keeps only bill rows whose fhasta equals the default expiry timestamp.
	        utilhb.setTimestamp(VFHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        utilhb.setString("vnumero", numero);
	        return (TcBill) utilhb.getObject();
	    }

	    /**
	     * Counts the charge-detail rows whose invoice number is a movement document of the message
	     * and whose parent charge has the given status. HQL count yields a Long, which is why the
	     * cast holds. Example: if the message's movements reach three detail rows and two of them
	     * belong to charges with status estatus, the result is 2. Only the charge is filtered on
	     * fhasta here, not the detail.
	     */
	    public Long feesAssociated(String mensaje,String estatus)
	    {
	        UtilHB utilhb=new UtilHB();
	        utilhb.setSentence(HQL_REVERSEDFEES);
	        utilhb.setTimestamp(VFHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        utilhb.setString(HQLNUMEROMSJ,mensaje);
	        utilhb.setString("vestatus", estatus);
	        return (Long)utilhb.getObject();
	    }

	    /**
	     * Unlike the other lookups it binds no fhasta, so every movement row stored under the
	     * message is returned.
	     */
	    public List<Tmovement> obtainMovements(String mensaje) {
	        UtilHB utilhb = new UtilHB();
	        utilhb.setSentence(HQL_DESCRIPCIONCELLARMESSAGE);
	        utilhb.setString(HQLNUMEROMSJ, mensaje);
	        return utilhb.getList();
	    }

	    /**
	     * distinct collapses a charge that comes back once for each movement of the message
	     * sharing its document number, before the single object is read.
	     */
	    public TcCharge obtainCharge(String mensaje)
	    {
	        UtilHB utilhb=new UtilHB();
	        utilhb.setSentence(HQL_REVERSECHARGE);
	        utilhb.setTimestamp(VFHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        utilhb.setString(HQLNUMEROMSJ,mensaje);
	        return (TcCharge)utilhb.getObject();
	    }

	    /**
	     * Walks from the reversal document number through movement, bill and detail to the charge.
	     * vfhasta is bound once but compared on bill, detail and charge, so all three rows must
	     * carry the default expiry timestamp to match.
	     */
	    public TcCharge registrationgetscharge(String numero) {
	        UtilHB utilhb = new UtilHB();
	        utilhb.setSentence(HQL_REVERSEDCHARGE);
	        utilhb.setTimestamp(VFHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        utilhb.setString("vnumero", numero);
	        return (TcCharge) utilhb.getObject();
	    }

	    /**
	     * obtenemos el cBill a partir del mensaje
	     */
	    public TcBill obtainBillingDeliveyNotes(String numeromsj)
	    {
	        UtilHB utilhb=new UtilHB();
	        // The query is built from HQLNUMEROMSJ and HQLFHASTA, so the names bound below come
	        // from those same constants and must stay in step with them.
	        utilhb.setSentence(HQL_REVERSEDBILLDELIVERYNOTES);
	        utilhb.setTimestamp(VFHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        utilhb.setString(HQLNUMEROMSJ,numeromsj);
	        return (TcBill)utilhb.getObject();
	    }

	    /**
	     * Takes the same path as registrationgetsbill but ends at the delivery note whose document
	     * number is the reversed movement's document, with the note's fhasta as the only date
	     * filter.
	     */
	    public TcdelNote registrationgetsdeliberynotes(String numero) {
	        UtilHB utilhb = new UtilHB();
	        utilhb.setSentence(HQL_REVERSEDDELIVERYNOTES);
	        utilhb.setTimestamp(VFHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        utilhb.setString("vnumero", numero);
	        return (TcdelNote) utilhb.getObject();
	    }

		/**
		 * Returns only the quota rows for the document, company and period whose saldocuota is
		 * above zero; an empty list means that key has no quota with a positive balance. The list
		 * is raw, so callers cast its elements to the quota type.
		 */
		public List obtainQuotas(String numdocumento, Integer compania,
				String periodo) {
            UtilHB utilhb = new UtilHB();
            utilhb.setSentence(HQL_OBTAINQUOTAS);
            utilhb.setString("vnumdocumento", numdocumento);
		    utilhb.setInteger("vcompania",compania);
		    utilhb.setString("vperiodo", periodo);
            utilhb.setTimestamp(VFHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
           
            return utilhb.getList();
		}

		/**
		 * Finds the billing-point range row keyed by branch, work point, company of the series and
		 * billing document type. The branch comes first in the signature and the series company
		 * comes last, unlike the key order in the query, so callers must pass the arguments in
		 * signature order.
		 */
		public Trangebillingpoints obtainAuthorization(Integer Sucursal, String puntotrabajo, String tipodocfac, Integer companiaserie) {
            UtilHB utilhb = new UtilHB();
            utilhb.setSentence(HQL_OBTAINAUTHORIZATION);
            utilhb.setInteger("vsucursal", Sucursal);
		    utilhb.setString("vpuntotra",puntotrabajo);
		    utilhb.setString("vtipodoc", tipodocfac);
		    utilhb.setInteger("vcompaniaserie",companiaserie);
            utilhb.setTimestamp(VFHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            // The single result is cast to Trangebillingpoints.
            return (Trangebillingpoints) utilhb.getObject();
		}

}
