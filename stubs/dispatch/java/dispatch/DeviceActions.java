/*
 * Part of the dispatch server stand-in: the actions about the driver's hardware meter.
 */
package dispatch;

class DeviceActions {

    static void install(DispatchServer server) {
        // disableMeter {status}: whether the meter of a driver made inactive was disabled first
        server.on("disableMeter", (c, p) -> {
            server.driver().put("meterDisabled", p.path("status").asBoolean(false));
            return DispatchServer.code("returnCode", 1);
        });
    }
}
