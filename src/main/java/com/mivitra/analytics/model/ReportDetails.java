/*
 * Holds the values of one analytics report and turns them into two forms: a plain-text file of
 * key: value lines with an optional stack trace, and a JSON object built by the nested Gson
 * serializer. Setters fill the fields in any order. writeCrashReport reads them once, stamps the
 * current GMT time and writes the file under Constants.FILES_PATH, named by the identifier given
 * at construction. The serializer puts identity fields at the top level and the remaining
 * non-empty details in a nested info object.
 */
package com.mivitra.analytics.model;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mivitra.analytics.Constants;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ReportDetails {

    // Content
    public final static String CRASH        = "crash";
    /**
     * Event values for the event header; ExceptionHandler sets CRASH.
     */
    public final static String ERROR        = "error";
    public final static String CONNECTED    = "connected";
    public final static String DISCONNECTED = "disconnected";
    public final static String DROP         = "drop";
    public final static String REGISTER     = "register";

    // Header
    public static final String EVENT        = "event";
    public static final String FROM         = "from";
    public static final String IME          = "ime";
    public static final String OS_VERSION   = "osVersion";
    public static final String OS_BUILD     = "osBuild";
    public static final String APP_VERSION  = "version";
    public static final String TIME         = "time";

    // Header (optional)
    public static final String USER_ID      = "userId";
    public static final String PHONE        = "phone";
    public static final String FLEET_ID     = "fleetId";

    // Request
    public static final String REQUEST_URL  = "url";
    public static final String REQUEST_JOB  = "rqJob";
    public static final String BOOK_ID      = "bookId";

    /**
     * Key for the stack trace in the JSON info object only; the text file writes the trace after a
     * blank line instead of under a key.
     */
    private static final String STACK_TRACE = "stacktrace";

    /**
     * One formatter is shared by every instance and SimpleDateFormat is not thread-safe, so
     * writeCrashReport sets the zone and formats under a lock on it; the literal Z suffix matches
     * the GMT zone set there.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'Z'", Locale.US);
    /**
     * Becomes the report file name: identifier abc is written to FILES_PATH/abc.report.
     */
    private final String crashIdentifier;

    private String userId;
    private String phone;
    private String fleetId;
    private String event;
    private String ime;
    private String time;
    private String from;
    private String osVersion;
    private String osBuild;
    private String appVersion;
    private String bookId;
    private String stacktrace;
    private String url;

    public ReportDetails(String crashIdentifier) {
        this.crashIdentifier = crashIdentifier;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setOsBuild(String osBuild) {
        this.osBuild = osBuild;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setIme(String ime) {
        this.ime = ime;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setStacktrace(String stacktrace) {
        this.stacktrace = stacktrace;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void writeCrashReport() {
        // A FileWriter opened on an existing path replaces its content, so reusing an identifier
        // overwrites the earlier report.
        String path = Constants.FILES_PATH + "/" + crashIdentifier + ".report";
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(path));
            // These headers are written even when their value is null, which string concatenation
            // turns into the text null, for example fleetId: null.
            writeHeader(writer, FLEET_ID, fleetId);
            writeHeader(writer, EVENT, event);
            writeHeader(writer, IME, ime);
            writeHeader(writer, FROM, from);
            writeHeader(writer, OS_VERSION, osVersion);
            writeHeader(writer, OS_BUILD, osBuild);
            writeHeader(writer, APP_VERSION, appVersion);
            // The time written is the moment of writing, not the time field, which only the JSON
            // output uses.
            String timestamp;
            synchronized (DATE_FORMAT) {
                DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
                timestamp = DATE_FORMAT.format(new Date());
            }
            writeHeader(writer, TIME, timestamp);

            // Optional headers are left out entirely when null or empty.
            if (!TextUtils.isEmpty(userId)) {
                writeHeader(writer, USER_ID, userId);
            }
            if (!TextUtils.isEmpty(phone)) {
                writeHeader(writer, PHONE, phone);
            }

            if (!TextUtils.isEmpty(bookId)) {
                writeHeader(writer, BOOK_ID, bookId);
            }
            if (!TextUtils.isEmpty(url)) {
                writeHeader(writer, REQUEST_URL, url);
            }

            // The last header line already ends in a newline, so this extra newline leaves one
            // blank line between headers and trace.
            if (!TextUtils.isEmpty(stacktrace)) {
                writer.write("\n");
                writer.write(stacktrace);
            }
            writer.flush();
        } catch (IOException e) {
// Nothing to do, saving the report is already a best effort
        } finally {
            // Closing in finally releases the file even after a failed write, and close errors are
            // swallowed too, so an IOException from writing or closing does not reach the caller.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    //Ignore
                }
            }
        }
    }

    /**
     * Writes one line as key, colon, space, value; key event with value crash gives the line
     * event: crash.
     */
    private void writeHeader(Writer writer, String key, String value) throws IOException {
        writer.write(key + ": " + value + "\n");
    }


    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gson serializer for ReportDetails; being nested, it can read the private fields directly.
     */
    public static class ReportAdapter implements JsonSerializer<ReportDetails> {

        public ReportAdapter() {

        }
        @Override
        public JsonElement serialize(ReportDetails src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            JsonObject bookObject = new JsonObject();
            // Top-level properties are added even when the field is null, in which case Gson
            // stores JsonNull for that key.
            bookObject.addProperty("platform", "Android");
            bookObject.addProperty(USER_ID, src.userId);
            bookObject.addProperty(FLEET_ID, src.fleetId);
            bookObject.addProperty(PHONE, src.phone);
            bookObject.addProperty(EVENT, src.event);
            bookObject.addProperty(TIME, src.time);
            bookObject.addProperty(FROM, src.from);
            bookObject.addProperty(IME, src.ime);
            bookObject.addProperty(APP_VERSION, src.appVersion);

            // Details go in a nested object under info, each only when non-empty, so a report with
            // no details serializes info as an empty object.
            JsonObject childObject = new JsonObject();
            if (!TextUtils.isEmpty(src.bookId)) {
                childObject.addProperty(BOOK_ID, src.bookId);
            }
            if (!TextUtils.isEmpty(src.stacktrace)) {
                childObject.addProperty(STACK_TRACE, src.stacktrace);
            }
            if (!TextUtils.isEmpty(src.osVersion)) {
                childObject.addProperty(OS_VERSION, src.osVersion);
            }
            if (!TextUtils.isEmpty(src.osBuild)) {
                childObject.addProperty(OS_BUILD, src.osBuild);
            }
            if (!TextUtils.isEmpty(src.url)) {
                childObject.addProperty(REQUEST_URL, src.url);
            }

            bookObject.add("info", childObject);

            return bookObject;
        }
    }
}
