// Stand-in for the Torravio platform's FinancialTransaction: posts a FinancialRequest as TMOVIMIENTOS rows, one per item (a reversal: mirror rows of the original message).
package com.torravio.fin.common;

import java.util.List;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.fin.TmovementKey;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.TitemdefinitionKey;

public class FinancialTransaction {

    private static final String HQL_LAST_LINE = "select max(t.pk.stransaccion) from Tmovement t where t.pk.numeromensaje = :message";

    private static final String HQL_ORIGINAL = "from Tmovement t where t.pk.numeromensaje = :message"
            + " and t.reverso = '0' and t.numeromensaje_reverso is null order by t.pk.stransaccion";

    private final FinancialRequest request;

    private int line;

    /** Posts the request at once: the caller may clean and reuse it right after. */
    public FinancialTransaction(FinancialRequest financialRequest) throws Exception {
        request = financialRequest;
        UtilHB last = new UtilHB(HQL_LAST_LINE);
        last.setString("message", request.getMessageId());
        Integer lastLine = (Integer) last.getObject();
        line = lastLine == null ? 0 : lastLine;
        if (request.getReverseMessageId() != null) {
            reverse();
        }
        for (ItemRequest item : request.getItems()) {
            if (item.getAmount() != null && item.getAmount().signum() != 0) {
                post(item);
            }
        }
        Helper.flushTransaction();
    }

    private void post(ItemRequest item) throws Exception {
        Titemdefinition definition = (Titemdefinition) Helper.getBean(Titemdefinition.class, new TitemdefinitionKey(
                request.getSubsystem(), request.getTransaction(), request.getVersion(), item.getRubro()));
        if (definition == null) {
            throw new TorravioException("FIN001", "RUBRO {0} NO DEFINIDO EN LA TRANSACCION {1}-{2} VERSION {3}",
                    item.getRubro(), request.getSubsystem(), request.getTransaction(), request.getVersion());
        }
        Tmovement movement = newMovement();
        movement.setCsubsistema_transaccion(request.getSubsystem());
        movement.setCtransaccion(request.getTransaction());
        movement.setRubro(item.getRubro());
        movement.setCcuenta(item.getAccount());
        movement.setCsucursal_cuenta(item.getAccountbranch() != null ? item.getAccountbranch() : request.getOriginBranch());
        movement.setCoficina_cuenta(item.getAccountoffice() != null ? item.getAccountoffice() : request.getOriginOffice());
        movement.setCpersona_cliente(owner(item));
        movement.setValormonedacuenta(item.getAmount());
        movement.setDebitocredito(definition.getDebitocredito());
        movement.setCategoria(definition.getCategoria());
        movement.setCgrupobalance(definition.getCgrupobalance());
        movement.setCodigocontable(definition.getCodigocontable());
        movement.setNumerocomprobante(request.getAccountinNumber());
        movement.setNumerodocumento(request.getDocument() != null ? request.getDocument() : request.getAccountinNumber());
        Helper.save(movement);
    }

    /** The customer who owns the account, when the account is a TCUENTA row. */
    private Integer owner(ItemRequest item) {
        TaccountKey key = new TaccountKey();
        key.setCcuenta(item.getAccount());
        key.setCpersona_compania(item.getCompany());
        key.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Taccount account = (Taccount) Helper.getBean(Taccount.class, key);
        return account == null ? null : account.getCpersona_cliente();
    }

    /** Mirror rows of the original message (debit and credit swapped), which is then marked reversed. */
    @SuppressWarnings("unchecked")
    private void reverse() throws Exception {
        UtilHB original = new UtilHB(HQL_ORIGINAL);
        original.setString("message", request.getReverseMessageId());
        for (Tmovement source : (List<Tmovement>) original.getList(false)) {
            Tmovement mirror = newMovement();
            mirror.setCsubsistema_transaccion(source.getCsubsistema_transaccion());
            mirror.setCtransaccion(source.getCtransaccion());
            mirror.setRubro(source.getRubro());
            mirror.setCcuenta(source.getCcuenta());
            mirror.setCsucursal_cuenta(source.getCsucursal_cuenta());
            mirror.setCoficina_cuenta(source.getCoficina_cuenta());
            mirror.setCpersona_cliente(source.getCpersona_cliente());
            mirror.setCpersona_transaccion(source.getCpersona_transaccion());
            mirror.setValormonedacuenta(source.getValormonedacuenta());
            mirror.setDebitocredito("D".equals(source.getDebitocredito()) ? "C" : "D");
            mirror.setCategoria(source.getCategoria());
            mirror.setCgrupobalance(source.getCgrupobalance());
            mirror.setCodigocontable(source.getCodigocontable());
            mirror.setNumerocomprobante(source.getNumerocomprobante());
            mirror.setNumerodocumento(source.getNumerodocumento());
            mirror.setReverso("1");
            mirror.setNumeromensaje_reverso(source.getPk().getNumeromensaje());
            Helper.save(mirror);
            source.setNumeromensaje_reverso(request.getMessageId());
            Helper.update(source);
        }
    }

    /** A movement line of this message with the request's origin. */
    private Tmovement newMovement() throws Exception {
        Tmovement movement = new Tmovement();
        movement.setPk(new TmovementKey(request.getMessageId(), ++line, FormatDates.formatFPartition(request.getAccountingDate())));
        movement.setFcontable(request.getAccountingDate());
        movement.setCsubsistema_origen(request.getOriginSubsystem());
        movement.setCtransaccion_origen(request.getOriginTransaction());
        movement.setCsucursal_origen(request.getOriginBranch());
        movement.setCoficina_origen(request.getOriginOffice());
        movement.setReverso("0");
        return movement;
    }
}
