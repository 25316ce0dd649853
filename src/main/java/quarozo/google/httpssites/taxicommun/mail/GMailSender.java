/*
 * Each send builds a fresh JavaMail session whose Authenticator returns the stored account and
 * password. It then delivers one plain UTF-8 text message from that account and blocks until the
 * server has taken it.
 */
package quarozo.google.httpssites.taxicommun.mail;

import android.content.Context;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import quarozo.google.httpssites.taxicamer.R;

/**
 * Sends mails over SMTP from one account, synchronously: a failure is thrown to the caller.
 * The server comes from the system properties mail.smtp.host and mail.smtp.port, Gmail's by default.
 */
public class GMailSender {
    private final String user;
    private final String password;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void sendReservationMail(Context context, String body, String to) throws Exception {
        send("Nouvelle reservation", to, body);
    }

    public static void sendEmail(Context context, String subject, String to, String body) throws Exception {
        // Takes the account and password from the string resources gmail_adress and mail_mdp.
        new GMailSender(context.getString(R.string.gmail_adress), context.getString(R.string.mail_mdp)).send(subject, to, body);
    }

    private void send(String subject, String to, String body) throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
        // Authenticated SMTP with STARTTLS; 587 is the default port, where the connection is
        // upgraded to TLS.
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(user));
        // InternetAddress.parse accepts a comma-separated list, so to may name several recipients.
        // A malformed address throws before anything is sent.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        // This is network I/O, and Android throws if it runs on the main thread, so callers must
        // send from a background thread.
        Transport.send(message);
    }
}
