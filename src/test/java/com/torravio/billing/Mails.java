/*
 * Reads each saved mail under out/mail as a MIME message and reduces it to one
 * to|subject|attachments string. The list comes back sorted, so tests can compare it regardless of
 * file order.
 */
package com.torravio.billing;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/** The mails the mail server stand-in left in the outbox, as "to|subject|attachment,attachment". */
public final class Mails {

    private Mails() {
    }

    public static List<String> read() throws Exception {
        List<String> mails = new ArrayList<>();
        // listFiles gives null when the folder is missing, which counts as no mails.
        File[] files = new File("out/mail").listFiles();
        for (File file : files == null ? new File[0] : files) {
            try (InputStream in = new FileInputStream(file)) {
                MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()), in);
                MimeMultipart parts = (MimeMultipart) mail.getContent();
                List<String> names = new ArrayList<>();
                // Starts at part 1: part 0 is skipped, and only the later parts' file names are
                // listed.
                for (int i = 1; i < parts.getCount(); i++) {
                    names.add(parts.getBodyPart(i).getFileName());
                }
                mails.add(mail.getHeader("To", ",") + "|" + mail.getSubject() + "|" + String.join(",", names));
            }
        }
        mails.sort(null);
        return mails;
    }
}
