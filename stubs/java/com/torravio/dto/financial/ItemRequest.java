// Stand-in for the Torravio platform's ItemRequest: one movement line (item, account, amount) of a financial posting.
package com.torravio.dto.financial;

import java.io.Serializable;
import java.math.BigDecimal;

public class ItemRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Integer rubro;
    private final Integer company;
    private final String account;
    private final Integer subaccount;
    private final BigDecimal amount;
    private final String currency;
    private boolean repeating;
    private Integer accountbranch;
    private Integer accountoffice;

    public ItemRequest(Integer rubro, Integer company, String account, Integer subaccount, BigDecimal amount, String currency) {
        this.rubro = rubro;
        this.company = company;
        this.account = account;
        this.subaccount = subaccount;
        this.amount = amount;
        this.currency = currency;
    }

    public Integer getRubro() {
        return rubro;
    }

    public Integer getCompany() {
        return company;
    }

    public String getAccount() {
        return account;
    }

    public Integer getSubaccount() {
        return subaccount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public Integer getAccountbranch() {
        return accountbranch;
    }

    public void setAccountbranch(Integer accountbranch) {
        this.accountbranch = accountbranch;
    }

    public Integer getAccountoffice() {
        return accountoffice;
    }

    public void setAccountoffice(Integer accountoffice) {
        this.accountoffice = accountoffice;
    }
}
