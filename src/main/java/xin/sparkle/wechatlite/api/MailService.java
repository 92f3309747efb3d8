/*
 * Builds and sends a plain-text login-code mail over SMTP inside an Observable. Nothing happens
 * until it is subscribed, and the blocking send runs on the subscriber's scheduler.
 */
package xin.sparkle.wechatlite.api;

import android.text.TextUtils;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import io.reactivex.Observable;

import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;

/**
 * Sends the login code by SMTP to the server of the settings "mail_smtp_host" / "mail_smtp_port".
 */
public class MailService {

    public static Observable<String> sendCode(String email, String code) {
        // fromCallable defers the work. A messaging or address exception reaches onError, and on
        // success the recipient address is emitted.
        return Observable.fromCallable(() -> {
            String host = MagicSettings.getString("mail_smtp_host");
            Properties props = new Properties();
            // An empty host setting falls back to localhost and a missing port to 25; the port
            // goes in as a string property.
            props.put("mail.smtp.host", TextUtils.isEmpty(host) ? "localhost" : host);
            props.put("mail.smtp.port", String.valueOf(MagicSettings.getInt("mail_smtp_port", 25)));
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(new InternetAddress("noreply@localhost"));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(email));
            // Subject and body are encoded as UTF-8 so the Chinese text arrives intact.
            message.setSubject("登录验证码", "UTF-8");
            message.setText("您的登录验证码是：" + code, "UTF-8");
            Transport.send(message);
            return email;
        });
    }
}
