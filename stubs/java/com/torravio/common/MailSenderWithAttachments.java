// Stand-in for the Torravio platform's MailSenderWithAttachments: sends one mail with file attachments.
package com.torravio.common;

public class MailSenderWithAttachments {

    private final String subject;
    private final String message;
    private final String to;

    public MailSenderWithAttachments(String subject, String message, String to) {
        this.subject = subject;
        this.message = message;
        this.to = to;
    }

    public void setDeleteAttachments(boolean deleteAttachments) {
        throw new UnsupportedOperationException("not yet in");
    }

    public void addAttachment(String name, String path) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public void send() throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
