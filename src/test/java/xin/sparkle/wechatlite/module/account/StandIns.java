package xin.sparkle.wechatlite.module.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import stubs.account.AccountServer;
import stubs.mail.MailServer;
import stubs.time.TimeServer;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;

/**
 * Starts the account, time and mail stand-ins on 127.0.0.1 once, points the settings at them and
 * gives each test fresh AccountService, SntpClock and UserCenter singletons.
 */
public final class StandIns {
    public static AccountServer account;
    public static TimeServer time;
    public static MailServer mail;

    public static void setUp() throws Exception {
        if (account == null) {
            account = new AccountServer(0);
            account.start();
            time = new TimeServer(0);
            time.start();
            mail = new MailServer(0);
            mail.start();
        }
        account.setAppConfig("{\"enableReward\":false,\"emoticonSendList\":\"[]\"}");
        MagicSettings.putString("account_base_url", account.baseUrl());
        MagicSettings.putString("time_base_url", time.baseUrl());
        MagicSettings.putString("mail_smtp_host", "127.0.0.1");
        MagicSettings.putInt("mail_smtp_port", mail.getPort());
        renew("xin.sparkle.wechatlite.module.account.AccountService$AccountServiceHolder");
        renew("xin.sparkle.wechatlite.module.pay.SntpClock$InstanceHolder");
        renew("xin.sparkle.wechatlite.module.account.UserCenter$UserCenterHolder");
    }

    /**
     * Ends a test as a new process would start: the singleton the next application's start-up
     * tasks fetch the config through reaches no stand-in (a closed port), so it cannot overwrite a
     * later test's config while that test runs.
     */
    public static void tearDown() throws Exception {
        MagicSettings.putString("account_base_url", "http://127.0.0.1:1/");
        renew("xin.sparkle.wechatlite.module.account.AccountService$AccountServiceHolder");
    }

    /** Runs setUp before and tearDown after each test of the class that holds it as a rule. */
    public static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                setUp();
            }

            @Override
            protected void after() {
                try {
                    tearDown();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** Replaces a holder's singleton, as a new process would create it. */
    public static void renew(String holder) throws Exception {
        Field field = Class.forName(holder).getDeclaredField("instance");
        field.setAccessible(true);
        Constructor<?> constructor = field.getType().getDeclaredConstructor();
        constructor.setAccessible(true);
        field.set(null, constructor.newInstance());
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met");
    }

    /** The 4-digit code of the last mail the SMTP stand-in received for the address, or null. */
    public static String codeMailedTo(String email) throws Exception {
        String code = null;
        for (MailServer.Mail m : mail.getMails()) {
            if (m.to.contains(email)) {
                MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
                        new ByteArrayInputStream(m.raw.toString().getBytes(StandardCharsets.UTF_8)));
                Matcher matcher = Pattern.compile("\\d{4}").matcher(message.getContent().toString());
                code = matcher.find() ? matcher.group() : null;
            }
        }
        return code;
    }

    /** Creates a user on the account server, as login does. */
    public static UserInfo createUser(String uid) {
        return AccountService.getInstance().getUserInfoOrCreate(uid).blockingFirst();
    }
}
