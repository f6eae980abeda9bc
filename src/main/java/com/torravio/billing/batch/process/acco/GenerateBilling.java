/*
 * Turns the day's billable accounting movements into electronic invoice records and logs how the
 * batch run went. execute picks the accounting date and reads the database clock, then
 * generateFeinvoice loads company parameters, deletes earlier log rows for that date and scrolls
 * the SQL_FACTURAS result row by row. For each row it resolves the buyer and writes a Feinvoice
 * header plus detail, tax, tax detail, additional info and payment rows, all under one sequence
 * code. It then stamps the source movement's FVENCIMIENTO so the query no longer returns that row.
 * Each row commits or rolls back on its own, a failure writes an error log row, and a summary log
 * row closes the run.
 */
package com.torravio.billing.batch.process.acco;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;
import com.torravio.general.maintenance.ElectronicVoucherSequence;
import com.torravio.general.maintenance.ElectronicVoucherSequenceGenerator;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.fin.TmovementKey;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.loc.Tbranchoffice;
import com.torravio.hb.persistence.loc.TbranchofficeKey;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.Tidentificationtypesid;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.trans.Feinvoice;
import com.torravio.hb.persistence.trans.Feinvoiceadditionalinfo;
import com.torravio.hb.persistence.trans.FeinvoiceadditionalinfoKey;
import com.torravio.hb.persistence.trans.Feinvoicedetails;
import com.torravio.hb.persistence.trans.FeinvoicedetailsKey;
import com.torravio.hb.persistence.trans.Feinvoicepayment;
import com.torravio.hb.persistence.trans.FeinvoicepaymentKey;
import com.torravio.hb.persistence.trans.Feinvoicetaxdetails;
import com.torravio.hb.persistence.trans.FeinvoicetaxdetailsKey;
import com.torravio.hb.persistence.trans.Feinvoicetaxes;
import com.torravio.hb.persistence.trans.FeinvoicetaxesKey;
import com.torravio.hb.persistence.uci.Tmessagelog;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Batch command whose state is set by execute and then read by the private helpers. detail,
 * fcontable and freal must be assigned before generateFeinvoice runs, and the two scroll cursors
 * are refilled by getBillings and getInfoAdicional.
 */
public class GenerateBilling implements TemporalBatchCommand {

    private static final Logger log = LoggerFactory.getLogger(GenerateBilling.class);
    /**
     * Request detail. It supplies the company, subsystem, transaction, version, session and
     * message id used in queries and log rows. execute replaces it from RequestData, so a value
     * passed to setDetail beforehand is overwritten.
     */
    private Detail detail;
    /**
     * Cursor over the SQL_FACTURAS result. getBillings opens it and generateFeinvoice reads it by
     * column position, 0 to 18.
     */
    private ScrollableResults rSetBilling;
    /**
     * Document type passed to the sequence generator, the per-document sequence lookup, the access
     * key builder and Feinvoice.coddoc. All of these must see the same value.
     */
    private final String docType = "01"; //Factura
    private final Integer issueType = 1; //Tipo de emisión normal
    private final Integer quantity = 1; //Por defecto es 1
    /**
     * Identification written on the invoice when no buyer person is found or the buyer's
     * identification type has no SRI code.
     */
    private final String idConsumidorFinal = "9999999999999";
    private final String consumidorFinal = "CONSUMIDOR FINAL";
    /**
     * Name of the configuration group that holds the xml.ambiente property.
     */
    private static final String SECURITY = "security";
    /**
     * Quoted, comma-separated category list built by getBillings and substituted for {0} in
     * SQL_FACTURAS.
     */
    String condicion;
    /**
     * Accounting date being invoiced. It binds the movement query and the log delete, becomes the
     * invoice issue date and the access key date, and is written into FVENCIMIENTO of each
     * invoiced movement.
     */
    Date fcontable;
    /**
     * Database clock time read once per run and stored on every log row written in that run.
     */
    Timestamp freal;
    /**
     * Cursor over the buyer's address, email and phone rows. getInfoAdicional reopens it for each
     * invoice, and generateFeinvoice closes it after copying the rows.
     */
    private ScrollableResults infoAdicional;

    /**
     * Native query returning one row per movement of the configured categories on fcontable that
     * is not a reversal, is not reversed and has no FVENCIMIENTO yet. The inner select looks up a
     * parent rubro two ways: RUBRO_PADRE, where the row's rubro is the pair rubro, and
     * RUBRO_PADRE1, where it is the rubro itself. The CASE uses RUBRO_PADRE when present, else
     * RUBRO_PADRE1. The outer select takes its own amount as VALORIVA and the parent's amount as
     * VALORTOTAL. It takes the client from the alternative rubro when that client differs from the
     * parent's client. When either client is NULL the comparison is unknown, so the parent's
     * client is kept. The last column is the accounting code of the message's group 5 movement.
     */
    private final String SQL_FACTURAS = "SELECT  (case when (SELECT distinct  CPERSONA_CLIENTE FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = x.NUMEROMENSAJE "
            + "            AND RUBRO = (CASE WHEN x.RUBRO_PADRE is NULL THEN x.RUBRO_PADRE1 ELSE x.RUBRO_PADRE END) "
            + "            ) != "
            + "            (SELECT distinct  CPERSONA_CLIENTE FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = x.NUMEROMENSAJE "
            + "            AND RUBRO = (CASE WHEN x.RUBRO_PADRE is NULL THEN x.RUBRO_PADRE2  else case WHEN x.RUBRO_PADRE2 is NULL then x.RUBRO_PADRE1 ELSE x.RUBRO_PADRE end END) "
            + "            ) then (SELECT distinct  CPERSONA_CLIENTE FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = x.NUMEROMENSAJE "
            + "            AND RUBRO = (CASE WHEN x.RUBRO_PADRE is NULL THEN x.RUBRO_PADRE2  else case WHEN x.RUBRO_PADRE2 is NULL then x.RUBRO_PADRE1 ELSE x.RUBRO_PADRE end END) "
            + "            ) else "
            + "            (SELECT distinct  CPERSONA_CLIENTE FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = x.NUMEROMENSAJE "
            + "            AND RUBRO = (CASE WHEN x.RUBRO_PADRE is NULL THEN x.RUBRO_PADRE1 ELSE x.RUBRO_PADRE END) "
            + "            ) "
            + "            end) as  CPERSONA_CLIENTE, x.CSUCURSAL_CUENTA, x.COFICINA_CUENTA, x.VALORMONEDACUENTA VALORIVA, (SELECT VALORMONEDACUENTA FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = x.NUMEROMENSAJE AND RUBRO = (CASE WHEN x.RUBRO_PADRE is NULL THEN x.RUBRO_PADRE1 ELSE x.RUBRO_PADRE END)) VALORTOTAL, (SELECT DESCRIPCION FROM TTRANSACCIONRUBROS WHERE CSUBSISTEMA = x.CSUBSISTEMA_TRANSACCION AND CTRANSACCION = x.CTRANSACCION AND RUBRO = (CASE WHEN x.RUBRO_PADRE is NULL THEN x.RUBRO_PADRE1 ELSE x.RUBRO_PADRE END) AND FHASTA =:fhasta) DESCRIPCION, x.CPERSONA_TRANSACCION, x.CSUBSISTEMA_ORIGEN, x.CTRANSACCION_ORIGEN, x.NUMEROMENSAJE, x.STRANSACCION, x.PARTICION, x.CSUBSISTEMA_TRANSACCION, x.CTRANSACCION, x.RUBRO, x.FVENCIMIENTO, (CASE WHEN x.RUBRO_PADRE is NULL THEN x.RUBRO_PADRE1 ELSE x.RUBRO_PADRE END) RUBRO_PADRE, (SELECT CATEGORIA FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = x.NUMEROMENSAJE AND RUBRO = (CASE WHEN x.RUBRO_PADRE is NULL THEN x.RUBRO_PADRE1 ELSE x.RUBRO_PADRE END)) CATEGORIA_PADRE, "
            + " (select distinct codigocontable from tmovimientos where numeromensaje = x.numeromensaje and  cgrupobalance = '5' ) as codigocontable "
            + "FROM (         "
            + "SELECT tm.ccuenta, "
            + "        tm.NUMEROMENSAJE, "
            + "               tm.CPERSONA_CLIENTE, "
            + "               tm.CSUCURSAL_CUENTA, "
            + "               tm.COFICINA_CUENTA, "
            + "               tm.CSUBSISTEMA_TRANSACCION, "
            + "               tm.CTRANSACCION, "
            + "               tm.RUBRO, "
            + "               tm.VALORMONEDACUENTA, "
            + "               tm.CPERSONA_TRANSACCION, "
            + "               tm.CSUBSISTEMA_ORIGEN, "
            + "               tm.CTRANSACCION_ORIGEN, "
            + "               tm.FVENCIMIENTO, "
            + "               tm.STRANSACCION, "
            + "               tm.PARTICION, "
            + "               (SELECT RUBRO_PADRE FROM TTRANSACCIONRUBROSDEFINICION "
            + "                WHERE CSUBSISTEMA = tm.CSUBSISTEMA_TRANSACCION AND CTRANSACCION = tm.CTRANSACCION AND RUBRO_PAR = tm.RUBRO) RUBRO_PADRE, "
            + "                (SELECT RUBRO_PADRE FROM TTRANSACCIONRUBROSDEFINICION "
            + "                WHERE CSUBSISTEMA = tm.CSUBSISTEMA_TRANSACCION AND CTRANSACCION = tm.CTRANSACCION AND RUBRO = tm.RUBRO) RUBRO_PADRE1, "
            + "                (SELECT RUBRO_PAR FROM TTRANSACCIONRUBROSDEFINICION "
            + "                WHERE CSUBSISTEMA = tm.CSUBSISTEMA_TRANSACCION AND CTRANSACCION = tm.CTRANSACCION AND RUBRO = tm.RUBRO) RUBRO_PADRE2 "
            + "        FROM TMOVIMIENTOS tm "
            + "        WHERE  CATEGORIA IN ({0}) "
            + "        AND tm.FCONTABLE =:fcontable AND tm.FVENCIMIENTO is  null "
            + "       and tm.numeromensaje_reverso is null and tm.reverso = '0' ) x";

    /**
     * Looks up the current row of a company parameter by its name. Both getData and getDataNumber
     * use it.
     */
    private static final String HQL_PARAM = "FROM com.torravio.hb.persistence.gene.Tsystemparametercompany t WHERE t.pk.fhasta = :fhasta AND t.pk.cparametrosistema = :param AND t.pk.cpersona_compania = :company";

    /**
     * Returns the addresses of the company person whose address number is referenced by any branch
     * office with the given establishment code.
     */
    private static final String HQL_DIRECCIONESTABLECIMIENTO = "select direccion from Taddressperson tpd "
            + " where tpd.pk.fhasta = :fhasta and tpd.pk.cpersona = :cia "
            + " and ( tpd.pk.numerodireccion ) in (select  tbo.numerodireccion from Tbranchoffice tbo "
            + " where tbo.numerodireccion is not null "
            + " and tbo.establecimiento in (:estab))";

    /**
     * Dirección y correo de la persona
     */
    private static final String HQL_ADDRESS = "from Taddressperson a where a.pk.cpersona = :cpersona and a.pk.fhasta = :fhasta and a.direccionprincipal = '1' and a.ctipodireccion in ('DO', 'TR')";

    /**
     * Email entries of a person, stored as address rows of type CE.
     */
    private static final String HQL_EMAIL = "from Taddressperson a where a.pk.cpersona = :cpersona and a.pk.fhasta = :fhasta and a.ctipodireccion = 'CE'";

    /**
     * Native SQL despite the HQL prefix. Each of the three branches is cut to one row by ROWNUM =
     * 1, so the result holds at most three NOMBRE/VALOR pairs: the DO address, the CE email and
     * one phone. UNION also drops rows that are fully identical.
     */
    private static final String HQL_INFO_ADICIONAL = "select case when tpd.ctipodireccion = 'DO' then 'DIRECCION' ELSE 'CORREO' END AS NOMBRE, "
            + "       tpd.direccion AS VALOR "
            + "      from TPERSONADIRECCIONES tpd where tpd.fhasta = :vfncfhasta and tpd.cpersona = :vcpersona and tpd.ctipodireccion in ('DO') AND ROWNUM = 1 "
            + "UNION select case when tpd1.ctipodireccion = 'DO' then 'DIRECCION' ELSE 'CORREO' END AS NOMBRE, "
            + "       tpd1.direccion AS VALOR "
            + "      from TPERSONADIRECCIONES tpd1 where tpd1.fhasta = :vfncfhasta and tpd1.cpersona = :vcpersona and tpd1.ctipodireccion in ('CE') AND ROWNUM = 1 "
            + "UNION SELECT 'TELEFONO' AS NOMBRE, ttp.numerotelefono AS VALOR FROM TPERSONATELEFONOS ttp where ttp.fhasta = :vfncfhasta and ttp.cpersona = :vcpersona AND ROWNUM = 1 ";

    /**
     * Reads the database server clock, not the JVM clock, so freal follows the database's time
     * zone.
     */
    private static final String SQL_DATE = "SELECT SYSDATE from DUAL";

    /**
     * Clears error log rows (financiero '1', estado FIT, channel FAC) left by an earlier run for
     * the same subsystem, transaction and date. The summary row uses financiero '0', so it is not
     * deleted; it is found again by key and overwritten.
     */
    private static final String SQL_DELETE_LOG = "DELETE from TLOGMENSAJES  where csubsistema =:csubsistema  and ctransaccion =:ctransaccion and ccanal = 'FAC' AND ESTADO = 'FIT'  AND fcontable =:fcontable AND financiero = '1'";

    /**
     * Metodo que obtieen la fecha real del sistems
     *
     * @return
     * @throws Exception
     */
    private Timestamp getDateReal() throws Exception {
        // The query returns a single SYSDATE row, so element 0 is the only value.
        SQLQuery sql = Helper.createSQLQuery(SQL_DATE);
        return (Timestamp) sql.list().get(0);
    }

    /**
     * Consulta los movimientos a facturar de la fecha contable
     *
     * @throws Exception
     */
    private void getBillings() throws Exception {

        // FACCATEGORIA holds a comma-separated list. A parameter of A,B turns into the condition
        // 'A','B', with a comma added after every item except the last. Items are pasted into the
        // SQL text as they are, without binding, so any quotes or spaces in the parameter reach
        // the statement unchanged.
        String[] items = getData(detail.getCompany(), "FACCATEGORIA").split(",");
        condicion = "";
        for (int i = 0; i < items.length; i++) {
            if (i == items.length - 1) {
                condicion = condicion + "'" + items[i] + "'";
            } else {
                condicion = condicion + "'" + items[i] + "',";
            }
        }
        log.debug("====> CATEGORIAS " + condicion);

        // String.replace swaps every {0} literally; the template has only one, inside the
        // CATEGORIA IN list.
        String consulta = SQL_FACTURAS.replace("{0}", condicion);
        log.debug("====> SQL_FACTURAS " + consulta);

        SQLQuery sql = Helper.createSQLQuery(consulta);
        // fhasta selects the current row of the rubro description table in the DESCRIPCION
        // subquery.
        sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        sql.setDate("fcontable", fcontable);
        // A scrollable cursor streams rows instead of loading the whole day into a list.
        rSetBilling = sql.scroll();
    }

    /**
     * Obtiene la informacion del registro tsystemparametercompany
     *
     * @param company Compañía
     * @param parametro Nombre del parametro
     * @return
     */
    public String getData(Integer company, String parametro) {
        // The parameter row must exist. When getObject yields null, the next line throws
        // NullPointerException, and in generateFeinvoice that happens before the row loop, so the
        // whole run stops.
        UtilHB util = new UtilHB(HQL_PARAM);
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        util.setString("param", parametro);
        util.setInteger("company", company);
        Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) util.getObject();
        return tsystemparametercompany.getValortexto();
    }

    /**
     * Obtiene la información de un valor númerico de la tabla
     * tsystemparametercompany
     *
     * @param company
     * @param parametro
     * @return
     */
    public BigDecimal getDataNumber(Integer company, String parametro) {
        // Same lookup as getData, but it returns the numeric column. ESTABPTOGLOBAUTO is read
        // through both methods, so one parameter row carries a switch and a text value.
        UtilHB util = new UtilHB(HQL_PARAM);
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        util.setString("param", parametro);
        util.setInteger("company", company);
        Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) util.getObject();
        return tsystemparametercompany.getValornumerico();
    }

    /**
     * Returns the address of the company branch that uses establishment estab. It falls back to
     * direccionMatriz when no address matches or the first one is an empty string. The query may
     * run up to three times because getList is called again for each check and for the result.
     */
    public String getEstablecimiento(Integer company, String estab, String direccionMatriz) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_DIRECCIONESTABLECIMIENTO);
        utilhb.setInteger("cia", company);
        utilhb.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilhb.setString("estab", estab);

        if (utilhb.getList(false).isEmpty() || ((String) utilhb.getList(false).get(0)).compareTo("") == 0) {

            return direccionMatriz;
        }
        return (String) utilhb.getList(false).get(0);
    }

    /**
     * Obtiene la fecha menos un día
     *
     * @param fecha
     * @return
     */
    private static java.sql.Date getLastDate(Date fecha) {
        // Calendar handles month and year rollover, so the first day of a month becomes the last
        // day of the previous month.
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return new java.sql.Date(cal.getTime().getTime());
    }

    /**
     * Obtiene la dirección de domicilio del cliente
     *
     * @param cpersona
     * @return
     */
    private Taddressperson getAddressPerson(Integer cpersona) {
        // Only the principal address of type DO or TR counts. When several match, the first
        // returned is used, and null means the buyer address is left unset on the invoice.
        UtilHB utilHB = new UtilHB(HQL_ADDRESS);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Taddressperson> direcciones = utilHB.getList(false);
        /**
         * Validación si existe datos para devolver
         */
        if (!direcciones.isEmpty()) {
            return direcciones.get(0);
        }
        return null;
    }

    /**
     * Se obtiene el correo electronico
     *
     * @param cpersona
     * @return
     */
    private Taddressperson getEmailPerson(Integer cpersona) {
        // The first email row found is used, and null leaves correocomprador unset.
        UtilHB utilHB = new UtilHB(HQL_EMAIL);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Taddressperson> direcciones = utilHB.getList(false);
        /**
         * Validación si existe datos para devolver
         */
        if (!direcciones.isEmpty()) {
            return direcciones.get(0);
        }
        return null;
    }

    /**
     * Consulta dirección, correo y teléfono de la persona como información
     * adicional de la factura
     *
     * @param cpersona
     * @throws Exception
     */
    private void getInfoAdicional(Integer cpersona) throws Exception {
        // The cursor is kept in the infoAdicional field rather than returned, so generateFeinvoice
        // must read and close it before the next call replaces it.
        SQLQuery utilInfoAdicional = Helper.createSQLQuery(HQL_INFO_ADICIONAL);
        utilInfoAdicional.setTimestamp("vfncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilInfoAdicional.setInteger("vcpersona", cpersona);
        infoAdicional = utilInfoAdicional.scroll();
    }

    /**
     * Generacion factura
     *
     * @throws Exception
     */
    private void generateFeinvoice() throws Exception {
        // Runs the whole day's invoicing. Parameters are read once, then each movement row is
        // handled in its own transaction, so one failing row does not undo the invoices already
        // committed.
        log.debug("=====> INICIO DE GENERACIÓN DE FACTURAS");
        getBillings();
        Integer cont = 0;
        Integer contError = 0;
        Integer compania = detail.getCompany();
        String datos = "";
        long code = 0;
        String numeromensaje = "";
        // Both values come from the same PORCENTAJEIVA row: the text is the tax percentage code,
        // and the number is the rate. They are used only for rows with positive IVA.
        String codePercentageAux = getData(compania, "PORCENTAJEIVA");
        BigDecimal rateAux = getDataNumber(compania, "PORCENTAJEIVA");

        // The old log rows are deleted and committed in a separate transaction before any invoice
        // is built, so a rerun for the same date starts with no error rows for that subsystem and
        // transaction.
        if (rSetBilling != null) {
            log.debug("====>BORRA REGISTROS DE LOG " + detail.getSubsystem() + "-" + detail.getTransaction() + "-" + fcontable);
            Helper.beginTransaction();
            SQLQuery delete = Helper.createSQLQuery(SQL_DELETE_LOG);
            delete.setString("csubsistema", detail.getSubsystem());
            delete.setString("ctransaccion", detail.getTransaction());
            delete.setDate("fcontable", fcontable);
            delete.executeUpdate();
            Helper.commitTransaction();
        }

        // xml.ambiente must parse as an integer, or parseInt throws NumberFormatException before
        // any row is processed.
        String ambiente = PropertiesHandler.getConfig(SECURITY).getString("xml.ambiente"); //Ambiente de ejecución
        Integer appType = Integer.parseInt(ambiente); //Conversion del ambiente en tipo entero para guardar
        String estatusEnvio = getData(compania, "ESTAENVDOCSELECTRON");
        String estatusEnvioCorreo = getData(compania, "ESTAENVCORRELECTRON");
        String moneda = getData(compania, "DSCMONEDASRI");
        String valores = getData(compania, "TRANSACCIONTFAC");
        // TRANSACCIONTFAC is a list of origin subsystem and origin transaction codes joined with
        // no separator. They are compared against the concatenated pair of each movement row.
        String[] transacciones = valores.split(",");
        String dirMatriz = getData(compania, "DIRMATRIZ");
        String contribuyenteEspecial = getData(compania, "CODCONTRIBESPECIAL");
        // ESTABPTOGLOBAUTO works as a switch. A positive number applies one fixed establishment
        // and emission point, read from its text value, to every invoice. Zero makes each row look
        // them up from its branch office. A negative value sets neither, so both stay null.
        BigDecimal globalAutomaticEstbPto = getDataNumber(compania, "ESTABPTOGLOBAUTO");
        String establecimiento = null;
        String ptoEmision = null;

        if (globalAutomaticEstbPto.compareTo(BigDecimal.ZERO) > 0) {
            String valoresEstabPto = getData(compania, "ESTABPTOGLOBAUTO");
            if (valoresEstabPto != null) {
                // The text must hold at least two comma-separated parts. A value of 001,002 gives
                // establishment 001 and emission point 002, while a single part makes estabPto[1]
                // throw ArrayIndexOutOfBoundsException outside the row try block.
                String[] estabPto = valoresEstabPto.split(",");
                if (!estabPto[0].isEmpty() && !estabPto[1].isEmpty()) {
                    establecimiento = estabPto[0];
                    ptoEmision = estabPto[1];
                }
            }
        }

        // The loop reads rSetBilling even when the earlier null check was skipped.
        while (rSetBilling.next()) {
            try {
                Helper.beginTransaction();
                Object[] obj = rSetBilling.get();
                // Columns are read by position in the SQL_FACTURAS select list. Numeric columns
                // arrive as BigDecimal, and a null client stays null so that the final-consumer
                // branch can apply.
                Integer cpersona = obj[0] != null ? ((BigDecimal) obj[0]).intValue() : null;
                Integer csucursal = ((BigDecimal) obj[1]).intValue();
                Integer coficina = ((BigDecimal) obj[2]).intValue();
                BigDecimal iva = (BigDecimal) obj[3];
                BigDecimal baseImponible = (BigDecimal) obj[4];
                // Only rows whose parent amount is positive are invoiced. Other rows are skipped
                // before any record is saved and before the movement is stamped, so they come back
                // on the next run.
                if (baseImponible.compareTo(BigDecimal.ZERO) <= 0) {
                    continue;
                }
                // The parent amount is the tax base and the row's own amount is the IVA. A base of
                // 100 with IVA of 12 gives a total of 112, which is used for importetotal and the
                // payment row.
                BigDecimal total = baseImponible.add(iva);
                String descripcionRubro = (String) obj[5];
                String csubsistema_origen = (String) obj[7];
                String ctransaccion_origen = (String) obj[8];
                numeromensaje = (String) obj[9];
                Integer stransaccion = ((BigDecimal) obj[10]).intValue();
                String particion = (String) obj[11];

                //Para las transacciones configuradas el comprador es la persona de la transacción
                boolean validar = false;
                for (int i = 0; i < transacciones.length; i++) {
                    // Concatenating the two origin codes must exactly equal one list entry. A null
                    // origin code makes concat throw, and the row goes to the error log.
                    if (csubsistema_origen.concat(ctransaccion_origen).equals(transacciones[i])) {
                        validar = true;
                        break;
                    }
                }
                if (validar) {
                    // For the configured origin transactions, the buyer becomes the person of the
                    // transaction instead of the client. When that column is null the buyer
                    // becomes the final consumer.
                    cpersona = obj[6] != null ? ((BigDecimal) obj[6]).intValue() : null;
                }

                Tperson tpersonCli = null;
                if (cpersona != null) {
                    TpersonKey tpersonKeyCli = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                    tpersonCli = (Tperson) Helper.getBean(Tperson.class, tpersonKeyCli);
                }

                // When no client is set, or no current person row exists, the default
                // identification is used.
                String identificacion = tpersonCli != null ? tpersonCli.getIdentificacion() : idConsumidorFinal;

                // This summary is reused in the error log message when this row fails later on.
                datos = "==>FACTURACIÓN:   IDENTIFICACIÓN: " + identificacion + "  SUC: " + csucursal + "  OFI: " + coficina + "  IVA: " + iva + "  TOTAL:  " + baseImponible + "  DETALLE: " + descripcionRubro;
                log.debug(datos);

                /**
                 * INSERTA FACTURA ELECTRONICA
                 */
                code = ElectronicVoucherSequenceGenerator.getNextSequenceCode(docType);
                // Every row takes a new code from the generator. If a record with that code
                // already exists it is loaded and overwritten instead of duplicated, and the same
                // applies to each child row below.
                Feinvoice feinvoice = (Feinvoice) Helper.getBean(Feinvoice.class, code);
                if (feinvoice == null) {
                    feinvoice = new Feinvoice();
                    feinvoice.setPk(code);
                }
                log.debug("===> code :" + code);

                /**
                 * INSERTA ENCABEZADO FACTURA ELECTRONICA
                 */
                feinvoice.setAmbiente(appType); //Asigna el tipo de ambiente de ejecucion
                feinvoice.setTipoemision(issueType); //Asigna el tipo de emisión

                //Datos del emisor
                TpersonKey tpersonKey = new TpersonKey(compania, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP); //Crear un objeto para la llave primaria de Tperson
                Tperson tperson = (Tperson) Helper.getBean(Tperson.class, tpersonKey); //Obtenemos los datos de un registro de la tabla Tperson
                feinvoice.setRazonsocial(tperson.getNombrelegal()); //Consultar la razon social en Tperson
                feinvoice.setNombrecomercial(tperson.getNombrelegal()); //Consultar el nombre comercial en Tperson
                String ruc = tperson.getIdentificacion();
                feinvoice.setRuc(ruc); //Identificacion del emisor
                feinvoice.setCoddoc(docType); //Codigo del documento
                // Per-row establishment lookup, used only when the global switch is zero. The
                // branch office key is company, office, branch, in that order.
                if (globalAutomaticEstbPto.compareTo(BigDecimal.ZERO) == 0) {
                    TbranchofficeKey tbranchofficeKey = new TbranchofficeKey(compania, coficina, csucursal); //Crear un objeto para la llave primaria de Tbranchoffice
                    Tbranchoffice tbranchoffice = (Tbranchoffice) Helper.getBean(Tbranchoffice.class, tbranchofficeKey); //Obtiene los datos de un registro de la tabla
                    establecimiento = tbranchoffice.getEstablecimiento();
                    ptoEmision = tbranchoffice.getPtoemifactautm();
                }
                feinvoice.setEstab(establecimiento); //Asigna el código de establecimiento
                feinvoice.setPtoemi(ptoEmision); //Asigna el código de punto de emisión (caja)
                long sequence = 0;
                // The running number depends on the document type, establishment and emission
                // point, so invoices issued from different branch offices number on their own.
                sequence = ElectronicVoucherSequence.getDocSequence(docType, establecimiento, ptoEmision); //Obtiene la secuencia del comprobante en base al tipo de comprobante, establecimiento y punto de emisión

                //Construcción de la clave de acceso
                String sequenceStr = StringUtils.leftPad(Long.toString(sequence), 9, "0"); //Rellena con ceros a la izquierda hasta 9 dígitos
                // Both strings are built from the same number. For a sequence of 57 this gives
                // 000000057 and 00000057; leftPad never cuts, so numbers longer than the width are
                // kept whole.
                String numericCode = StringUtils.leftPad(Long.toString(sequence), 8, "0"); //Rellena con ceros a la izquierda hasta 8 dígitos
                feinvoice.setSecuencial(sequenceStr); //Asigna la secuencia del comprobante a la factura
                // The access key is built from the accounting date, the issuer's identification,
                // the environment, establishment, emission point, both sequence strings and the
                // issue type. Any change to those values changes the key.
                String claveAcceso = ElectronicVoucherSequence.buildAccessKey(fcontable, docType, ruc, appType.toString(),
                        establecimiento, ptoEmision, sequenceStr, numericCode, issueType.toString()); //Construye la clave de acceso de la factura
                feinvoice.setClaveacceso(claveAcceso);

                feinvoice.setDirmatriz(dirMatriz); //Obtiene la dirección de la matriz desde la tabla tsystemparametercompany
                feinvoice.setFechaemision(fcontable); //Asigna la fecha contable como fecha de emisión
                // Uses the establishment's own address, or the head office address when none is
                // recorded.
                String dirEstablecimiento = getEstablecimiento(compania, establecimiento, dirMatriz);
                feinvoice.setDirestablecimiento(dirEstablecimiento);

                feinvoice.setContribuyenteespecial(contribuyenteEspecial); //Obtiene el numero de contribuyente especial de la empresa desde la tabla
                feinvoice.setObligadocontabilidad("SI"); //Valor por defecto

                //Datos del cliente
                String ctipoidentificacion = tpersonCli != null ? tpersonCli.getCtipoidentificacion() : null;

                if (ctipoidentificacion != null) {
                    // Maps the person's internal identification type to its SRI code. Persons with
                    // no type get 07 right away.
                    Tidentificationtypesid identificationtypesid = (Tidentificationtypesid) Helper.getBean(Tidentificationtypesid.class, ctipoidentificacion);
                    ctipoidentificacion = identificationtypesid.getCodigoidentificacionsri();
                } else {
                    ctipoidentificacion = "07"; //Para consumidor final
                }

                // A type whose SRI code is null is treated as a final consumer. The buyer,
                // identification and cpersona are cleared, so the address, email and additional
                // info steps are skipped for this row.
                if (ctipoidentificacion == null) {
                    ctipoidentificacion = "07"; //Para consumidor final
                    tpersonCli = null;
                    identificacion = idConsumidorFinal;
                    cpersona = null;
                }

                feinvoice.setTipoidentificacioncomprador(ctipoidentificacion); //Asigna el código SRI del tipo de identificación del cliente
                //Si la persona es null asignar el por defecto "CONSUMIDOR FINAL"
                feinvoice.setRazonsocialcomprador(tpersonCli != null ? tpersonCli.getNombrelegal() : consumidorFinal); //Asigna la razon social o nombre completo de la persona desde tperson

                if (tpersonCli != null) {
                    // Address and email are looked up by the buyer's key, which matches cpersona
                    // unless the final-consumer reset above has run.
                    Taddressperson taddress = getAddressPerson(tpersonCli.getPk().getCpersona());
                    if (taddress != null) {
                        feinvoice.setDircomprador(taddress.getDireccion()); //Asigna la dirección principal del cliente desde la tabla taddressperson
                    }
                }

                feinvoice.setIdentificacioncomprador(identificacion); //Asigna el numero de identificacion del cliente desde tperson

                //Totales de la factura
                feinvoice.setTotalsinimpuestos(baseImponible); //Suma de las subtotales de la factura o valor subtotal del FEINVOICEDETAILS
                feinvoice.setTotaldescuento(BigDecimal.ZERO); //Sin descuento
                feinvoice.setPropina(BigDecimal.ZERO); //Valor por defecto
                feinvoice.setImportetotal(total); //Se suman los valores correspondientes al iva y al subtotal
                feinvoice.setMoneda(moneda); //Tipo de moneda
                feinvoice.setEstatusenvio(estatusEnvio); //Estado de envío
                feinvoice.setEstatusenviocorreo(estatusEnvioCorreo); //Estado de envío de correo
                if (tpersonCli != null) {
                    Taddressperson taddresEmail = getEmailPerson(tpersonCli.getPk().getCpersona());
                    if (taddresEmail != null) {
                        feinvoice.setCorreocomprador(taddresEmail.getDireccion());
                    }
                }
                // Column 18 is the accounting code from the message's group 5 movement.
                feinvoice.setCodigocontable((String) obj[18]);
                // The header is saved first; the child rows that follow reuse its code in their
                // keys.
                Helper.save(feinvoice);

                /**
                 * INSERTA DETALLE FACTURA
                 */
                log.debug("===> GENERA DETALLE FACTURA");
                // Each invoice has exactly one detail line at position 0, with quantity 1 and unit
                // price equal to the tax base, so line total and invoice subtotal match.
                FeinvoicedetailsKey feinvoicedetailsKey = new FeinvoicedetailsKey(code, 0);
                Feinvoicedetails feinvoicedetails = (Feinvoicedetails) Helper.getBean(Feinvoicedetails.class, feinvoicedetailsKey);
                if (feinvoicedetails == null) {
                    feinvoicedetails = new Feinvoicedetails();
                    feinvoicedetails.setPk(feinvoicedetailsKey);
                }
                feinvoicedetails.setCodigoprincipal("UND"); //Codigo usado por el sistema de gestion
                feinvoicedetails.setDescripcion(descripcionRubro); //Descripcion del producto/servicio
                feinvoicedetails.setCantidad(new BigDecimal(quantity)); //Cantidad de productos/servicios comunmente es 1
                feinvoicedetails.setPreciounitario(baseImponible); //Precio unitario del producto/servicio
                feinvoicedetails.setDescuento(BigDecimal.ZERO);  //Valor de descuento de la línea del producto/servicio
                feinvoicedetails.setPreciototalsinimpuesto(baseImponible); //Precio total sin impuesto del producto/servicio (cantidad por preciounitario - descuento)
                Helper.save(feinvoicedetails);

                /**
                 * INSERTA IMPUESTO FACTURA
                 */
                log.debug("===> GENERA FACTURA IMPUESTO");
                // A single tax row is written under the fixed tax code 2. The tax detail below
                // uses the same code at line position 0, so both stay linked to the detail line.
                FeinvoicetaxesKey feinvoicetaxesKey = new FeinvoicetaxesKey(code, "2");
                Feinvoicetaxes feinvoicetaxes = (Feinvoicetaxes) Helper.getBean(Feinvoicetaxes.class, feinvoicetaxesKey);
                if (feinvoicetaxes == null) {
                    feinvoicetaxes = new Feinvoicetaxes();
                    feinvoicetaxes.setPk(feinvoicetaxesKey);
                }
                String codePercentage = "0";
                BigDecimal rate = BigDecimal.ZERO;
                // IVA of zero or less is saved with percentage code 0 and rate zero, while the IVA
                // amount is still copied into valor.
                if (iva.compareTo(BigDecimal.ZERO) > 0) {
                    codePercentage = codePercentageAux;
                    rate = rateAux;
                }
                feinvoicetaxes.setCodigoporcentaje(codePercentage); //Código según la tabla de codigoporcentaje del sri(impuestos.xsd)
                feinvoicetaxes.setBaseimponible(baseImponible); //Base imponible sobre la cual se aplica el IVA
                feinvoicetaxes.setTarifa(rate); //Tarifa de IVA
                feinvoicetaxes.setValor(iva); //Obtiene el total de los impuestos aplicados
                Helper.save(feinvoicetaxes);

                /**
                 * INSERTA IMPUESTO DETALLE FACTURA
                 */
                log.debug("===> GENERA FACTURA DETALLE IMPUESTO");
                FeinvoicetaxdetailsKey feinvoicetaxdetailsKey = new FeinvoicetaxdetailsKey(code, 0, "2");
                Feinvoicetaxdetails feinvoicetaxdetails = (Feinvoicetaxdetails) Helper.getBean(Feinvoicetaxdetails.class, feinvoicetaxdetailsKey);
                if (feinvoicetaxdetails == null) {
                    feinvoicetaxdetails = new Feinvoicetaxdetails();
                    feinvoicetaxdetails.setPk(feinvoicetaxdetailsKey);
                }
                feinvoicetaxdetails.setCodigoporcentaje(codePercentage); //Código según la tabla de codigoporcentaje del SRI(impuestos.xsd)
                feinvoicetaxdetails.setTarifa(rate); //Tarifa del IVA
                feinvoicetaxdetails.setBaseimponible(baseImponible); //Base imponible sobre la cual se aplica el impuesto
                feinvoicetaxdetails.setValor(iva); //Obtiene el total de los impuestos aplicados
                Helper.save(feinvoicetaxdetails);

                /**
                 * INSERTA DETALLE INFORMACION ADICIONAL
                 */
                log.debug("===> GENERA FACTURA INFORMACION ADICIONAL");
                // Additional info is written only for an identified buyer. Entries are keyed 0, 1,
                // 2 in the order the cursor returns them, and the cursor is closed before the next
                // row reopens it.
                if (cpersona != null) {
                    getInfoAdicional(cpersona);
                    Integer contador = 0;
                    while (infoAdicional.next()) {

                        Object[] infoAd = infoAdicional.get();

                        FeinvoiceadditionalinfoKey feinvoiceadditionalinfoKey = new FeinvoiceadditionalinfoKey(code, contador);
                        Feinvoiceadditionalinfo feinvoiceadditionalinfo = (Feinvoiceadditionalinfo) Helper.getBean(Feinvoiceadditionalinfo.class, feinvoiceadditionalinfoKey);
                        if (feinvoiceadditionalinfo == null) {
                            feinvoiceadditionalinfo = new Feinvoiceadditionalinfo();
                            feinvoiceadditionalinfo.setPk(feinvoiceadditionalinfoKey);
                        }

                        feinvoiceadditionalinfo.setNombre((String) infoAd[0]);
                        feinvoiceadditionalinfo.setValor((String) infoAd[1]);
                        Helper.save(feinvoiceadditionalinfo);
                        contador++;

                    }
                    infoAdicional.close();
                }

                /**
                 * INSERTA PAGOS FACTURA
                 */
                log.debug("===> GENERA FACTURA PAGOS");
                // A single payment row with a fixed payment method code carries the full invoice
                // total.
                FeinvoicepaymentKey feinvoicepaymentKey = new FeinvoicepaymentKey(code, 0);
                Feinvoicepayment feinvoicepayment = (Feinvoicepayment) Helper.getBean(Feinvoicepayment.class, feinvoicepaymentKey);
                if (feinvoicepayment == null) {
                    feinvoicepayment = new Feinvoicepayment();
                    feinvoicepayment.setPk(feinvoicepaymentKey);
                }
                feinvoicepayment.setFormapago("20"); //Codigo de la forma de pago
                feinvoicepayment.setTotal(total);
                Helper.save(feinvoicepayment);

                // Counts invoices built in this run. The summary log stores this count.
                cont++;

                /**
                 * ACTUALIZA MOVIMIENTO
                 */
                log.debug("===> ACTUALIZA MOVIMIENTO");
                // Setting FVENCIMIENTO to the accounting date marks the movement as invoiced.
                // SQL_FACTURAS only selects rows where it is null, so this update inside the same
                // transaction stops a rerun from invoicing the movement twice.
                TmovementKey tmovementKey = new TmovementKey(numeromensaje, stransaccion, particion);
                Tmovement tmovement = (Tmovement) Helper.getBean(Tmovement.class, tmovementKey);
                tmovement.setFvencimiento(fcontable);
                Helper.update(tmovement);

                Helper.commitTransaction();

            } catch (Exception e) {
                // Records the class, method and line of the first stack frame, using the cause's
                // frame when there is a cause. This gives a short location string for the log row.
                String stackTrace = "";
                if (e.getCause() != null) {
                    stackTrace = "clase: " + e.getCause().getStackTrace()[0].getClassName() + " metodo: " + e.getCause().getStackTrace()[0].getMethodName() + " linea: " + e.getCause().getStackTrace()[0].getLineNumber();
                } else {
                    stackTrace = "clase: " + e.getStackTrace()[0].getClassName() + " metodo: " + e.getStackTrace()[0].getMethodName() + " linea: " + e.getStackTrace()[0].getLineNumber();
                }
                // The rollback discards every invoice record and the movement update for this row;
                // only the error log that follows is committed.
                Helper.rollbackTransaction();
                log.error("ERROR AL REALIZAR LA ACTUALIZACIÓN DEL REGISTRO: " + e.getMessage(), e);
                /**
                 * GUARDA TMENSAJELOG CON ERROR
                 */
                log.debug("===> INSERTA REGISTRO DE ERROR");
                Helper.beginTransaction();
                String mensaje = detail.getMessageId();
                // The message id must be at least 20 characters long, or substring throws. Error
                // keys add FAC plus the error count, giving ...FAC0, ...FAC1 and so on, so each
                // failure in a run gets its own log row.
                mensaje = mensaje.substring(0, 20);
                mensaje = mensaje.concat("FAC" + contError);
                Tmessagelog tmessagelog = (Tmessagelog) Helper.getBean(Tmessagelog.class, mensaje);
                if (tmessagelog == null) {
                    tmessagelog = new Tmessagelog();
                    tmessagelog.setPk(mensaje);
                }
                tmessagelog.setFreal(freal);
                tmessagelog.setCcanal("FAC");
                tmessagelog.setFcontable(fcontable);
                tmessagelog.setEstado("FIT");
                tmessagelog.setSesion(detail.getSessionid());
                tmessagelog.setCpersona(1);
                tmessagelog.setCsubsistema(detail.getSubsystem());
                tmessagelog.setCtransaccion(detail.getTransaction());
                tmessagelog.setVersiontransaccion(detail.getVersion());
                tmessagelog.setCcuenta("ERROR");
                tmessagelog.setFinanciero("1");
                // The result text always carries the address and email hint, whatever the
                // exception was.
                tmessagelog.setResultado(datos + " -- ERROR: COMPLETAR LA INFORMACIÓN DE DIRECCION PRINCIPAL Y CORREO ");
                tmessagelog.setInformacionadicional(stackTrace);
                // Stores the message number of the movement that was being processed, so the
                // failing movement can be traced.
                tmessagelog.setCodigoresultado(numeromensaje);
                Helper.save(tmessagelog);
                Helper.commitTransaction();
                log.debug("===> INSERTO REGISTRO DE ERROR: " + mensaje);
                contError++;
            }
        }

        /**
         * GUARDA TMENSAJELOG CON REGISTROS CORRECTOS
         */
        log.debug("===> INSERTA REGISTRO DE LOG");
        Helper.beginTransaction();
        // The summary key is the same 20-character prefix plus FAC with no counter, so reruns
        // overwrite one summary row. It is written even when no row was processed.
        String mensaje = detail.getMessageId();
        mensaje = mensaje.substring(0, 20);
        mensaje = mensaje.concat("FAC");
        Tmessagelog tmessagelog = (Tmessagelog) Helper.getBean(Tmessagelog.class, mensaje);
        if (tmessagelog == null) {
            tmessagelog = new Tmessagelog();
            tmessagelog.setPk(mensaje);
        }
        tmessagelog.setFreal(freal);
        tmessagelog.setCcanal("FAC");
        tmessagelog.setFcontable(fcontable);
        tmessagelog.setEstado("FIT");
        tmessagelog.setSesion(detail.getSessionid());
        // The person field holds the number of invoices built instead of a person code.
        tmessagelog.setCpersona(cont);
        tmessagelog.setCsubsistema(detail.getSubsystem());
        tmessagelog.setCtransaccion(detail.getTransaction());
        tmessagelog.setVersiontransaccion(detail.getVersion());
        tmessagelog.setCcuenta("TRANSACCION REALIZADA CORRECTAMENTE");
        tmessagelog.setResultado("");
        tmessagelog.setFinanciero("0");
        tmessagelog.setInformacionadicional("OK");
        Helper.save(tmessagelog);
        Helper.commitTransaction();

    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    @Override
    public void execute(BatchRequest pBatchRequest) throws Exception {
        detail = RequestData.getDetail();
        // When the request sets FCONTABLE, that date is used. Otherwise the run invoices the day
        // before the request's accounting date.
        if (detail.findFieldByName("FCONTABLE").getRealDateValue() != null) {
            fcontable = detail.findFieldByName("FCONTABLE").getRealDateValue();
        } else {
            fcontable = detail.getAccountingDate();
            fcontable = getLastDate(fcontable);
        }

        freal = getDateReal();

        log.debug("====> FECHA A PROCESAR FACTURAS: " + fcontable);
        generateFeinvoice();

    }

    @Override
    public String executeAction(BatchRequest pBatchRequest) throws Exception {
        return null;
    }

}
