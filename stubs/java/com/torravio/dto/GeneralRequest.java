// Stand-in for the Torravio platform's GeneralRequest: the header values of a request (company, user, dates, transaction).
package com.torravio.dto;

import java.io.Serializable;
import java.sql.Date;

public class GeneralRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer company;
    private String user;
    private Integer originBranch;
    private Integer originOffice;
    private Date accountingDate;
    private String language = "ES";
    private String terminal;
    private String sessionid;
    private String messageId;
    private String subsystem;
    private String transaction;
    private String version;
    private String channel;

    protected void copyHeader(GeneralRequest to) {
        to.company = company;
        to.user = user;
        to.originBranch = originBranch;
        to.originOffice = originOffice;
        to.accountingDate = accountingDate;
        to.language = language;
        to.terminal = terminal;
        to.sessionid = sessionid;
        to.messageId = messageId;
        to.subsystem = subsystem;
        to.transaction = transaction;
        to.version = version;
        to.channel = channel;
    }

    public Integer getCompany() {
        return company;
    }

    public void setCompany(Integer company) {
        this.company = company;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Integer getOriginBranch() {
        return originBranch;
    }

    public void setOriginBranch(Integer originBranch) {
        this.originBranch = originBranch;
    }

    public Integer getOriginOffice() {
        return originOffice;
    }

    public void setOriginOffice(Integer originOffice) {
        this.originOffice = originOffice;
    }

    public Date getAccountingDate() {
        return accountingDate;
    }

    public void setAccountingDate(Date accountingDate) {
        this.accountingDate = accountingDate;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
