package stubs.time;

import java.io.IOException;

import stubs.HttpStandIn;

/**
 * Stand-in for the timestamp server that SntpClock asks (setting "time_base_url"). Every GET is
 * answered with {"api":..,"v":"*","ret":[..],"data":{"t":"<epoch ms>"}} from this machine's clock.
 * Start: {@code new TimeServer(port).start()} (port 0 picks a free one; see {@link #baseUrl()}).
 */
public class TimeServer extends HttpStandIn {

    public TimeServer(int port) throws IOException {
        super(port);
        server.createContext("/", ex -> reply(ex, 200, "{\"api\":\"mtop.common.getTimestamp\",\"v\":\"*\","
                + "\"ret\":[\"SUCCESS::接口调用成功\"],\"data\":{\"t\":\"" + System.currentTimeMillis() + "\"}}"));
    }
}
