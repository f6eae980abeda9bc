// Stand-in for the Torravio platform's MailSenderWithAttachments (the mail server): builds the real MIME message and writes it as .eml into the outbox folder of mail.properties.
package com.torravio.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.configuration.Configuration;

import com.torravio.common.properties.PropertiesHandler;

public class MailSenderWithAttachments {

    private final String subject;
    private final String message;
    private final String to;
    private boolean deleteAttachments;
    private final List<String[]> attachments = new ArrayList<>();

    public MailSenderWithAttachments(String subject, String message, String to) {
        this.subject = subject;
        this.message = message;
        this.to = to;
    }

    /** Whether the attached files are deleted once the mail is sent. */
    public void setDeleteAttachments(boolean deleteAttachments) {
        this.deleteAttachments = deleteAttachments;
    }

    public void addAttachment(String name, String path) throws Exception {
        attachments.add(new String[] {name, path});
    }

    public void send() throws Exception {
        Configuration config = PropertiesHandler.getConfig("mail");
        MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()));
        mail.setFrom(new InternetAddress(config.getString("from")));
        mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        mail.setSubject(subject, "UTF-8");
        MimeMultipart content = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setText(message, "UTF-8");
        content.addBodyPart(body);
        for (String[] attachment : attachments) {
            MimeBodyPart part = new MimeBodyPart();
            part.attachFile(new File(attachment[1]));
            part.setFileName(attachment[0]);
            content.addBodyPart(part);
        }
        mail.setContent(content);
        mail.saveChanges();
        File outbox = new File(config.getString("outbox"));
        outbox.mkdirs();
        File eml = File.createTempFile("mail", ".eml", outbox);
        try (OutputStream out = new FileOutputStream(eml)) {
            mail.writeTo(out);
        }
        if (deleteAttachments) {
            for (String[] attachment : attachments) {
                new File(attachment[1]).delete();
            }
        }
    }
}
