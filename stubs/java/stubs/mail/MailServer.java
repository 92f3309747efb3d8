/*
 * Serves one SMTP client at a time on a daemon thread, collecting the recipients and the
 * dot-unstuffed DATA lines into one Mail per message.
 */
package stubs.mail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in SMTP server for MailService (settings "mail_smtp_host", "mail_smtp_port"). It accepts
 * every sender and recipient without authentication and keeps each received mail (recipients and
 * the raw message) in memory, so the login code can be read back.
 * Start: {@code new MailServer(port).start()} (port 0 picks a free one; see {@link #getPort()}).
 */
public class MailServer {
    /** One received mail. */
    public static class Mail {
        public final List<String> to = new ArrayList<>();
        public final StringBuilder raw = new StringBuilder();
    }

    private final ServerSocket serverSocket;
    private final List<Mail> mails = Collections.synchronizedList(new ArrayList<>());

    public MailServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public void start() {
        Thread thread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try (Socket socket = serverSocket.accept()) {
                    session(socket);
                } catch (IOException ignored) {
                    // closed, or the client went away
                }
            }
        }, "smtp-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public List<Mail> getMails() {
        synchronized (mails) {
            return new ArrayList<>(mails);
        }
    }

    private void session(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        out.print("220 127.0.0.1 SMTP stand-in\r\n");
        out.flush();
        Mail mail = new Mail();
        String line;
        while ((line = in.readLine()) != null) {
            String command = line.toUpperCase();
            if (command.startsWith("EHLO") || command.startsWith("HELO")) {
                out.print("250 127.0.0.1\r\n");
            } else if (command.startsWith("RCPT TO:")) {
                mail.to.add(line.substring(8).trim().replaceAll("[<>]", ""));
                out.print("250 OK\r\n");
            } else if (command.startsWith("DATA")) {
                out.print("354 End data with <CR><LF>.<CR><LF>\r\n");
                out.flush();
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    mail.raw.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
                }
                mails.add(mail);
                mail = new Mail();
                out.print("250 OK\r\n");
            } else if (command.startsWith("QUIT")) {
                out.print("221 Bye\r\n");
                out.flush();
                return;
            } else {
                // Any other command, MAIL FROM or an unknown one, gets 250 OK, whereas standard
                // SMTP rejects unrecognised commands.
                out.print("250 OK\r\n");
            }
            out.flush();
        }
    }
}
