/*
 * Sends a plain-text UTF-8 message through JavaMail, configured entirely from JVM system
 * properties.
 */
package tech.talbenor.farmework.utils;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * 邮件发送：SMTP服务器取自系统属性 mail.smtp.host（及 mail.smtp.port、mail.from），未设置时不发送并抛出异常
 */
public class EmailUtils {

    public static void sendEmail(String to, String subject, String body) throws MessagingException {
        if (MyUtils.isBlank(System.getProperty("mail.smtp.host"))) {
            throw new MessagingException("未设置邮件服务器 mail.smtp.host");
        }
        MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
        // With no argument, setFrom takes the sender address from the session properties, such as
        // mail.from.
        message.setFrom();
        message.setRecipients(Message.RecipientType.TO, to);
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        // Transport.send connects to the server named in mail.smtp.host and reports any delivery
        // failure as a MessagingException.
        Transport.send(message);
    }
}
