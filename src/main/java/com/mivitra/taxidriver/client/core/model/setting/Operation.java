package com.mivitra.taxidriver.client.core.model.setting;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * The driver's operation state. Status 1 is booked in (available), 2 is booked off. Also posted
 * on the bus when the status changes.
 */
public class Operation {

    private String timezone;
    private int status;
    private int liked;
    private int disLiked;
    private boolean isIgnoeJob;
    private Vehicle vehicle;
    private Shift shift;

    public Operation() {
    }

    public Operation(int status) {
        this.status = status;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Takes the server's status text: "bookOff" is booked off (2); "bookIn" and the booking
     * states of a driver on a trip are booked in (1).
     */
    public void setStatus(String status) {
        this.status = "bookOff".equals(status) ? 2 : 1;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getDisLiked() {
        return disLiked;
    }

    public void setDisLiked(int disLiked) {
        this.disLiked = disLiked;
    }

    public boolean isIgnoeJob() {
        return isIgnoeJob;
    }

    public void setIsIgnoeJob(boolean isIgnoeJob) {
        this.isIgnoeJob = isIgnoeJob;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public Shift getShift() {
        return shift;
    }

    /**
     * Reads the "operation" object of getDriverInfo: status as text, timezone, liked, disLiked,
     * vehicle and shift. A missing vehicle or shift becomes an empty one, as OperationDB stores
     * both.
     */
    public static class OperationTypeAdapter implements JsonDeserializer<Operation> {

        @Override
        public Operation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            Operation operation = new Operation();
            if (has(object, "status")) operation.setStatus(object.get("status").getAsString());
            if (has(object, "timezone")) operation.setTimezone(object.get("timezone").getAsString());
            if (has(object, "liked")) operation.setLiked(object.get("liked").getAsInt());
            if (has(object, "disLiked")) operation.setDisLiked(object.get("disLiked").getAsInt());
            operation.vehicle = has(object, "vehicle") ? context.<Vehicle>deserialize(object.get("vehicle"), Vehicle.class) : new Vehicle();
            operation.shift = has(object, "shift") ? context.<Shift>deserialize(object.get("shift"), Shift.class) : new Shift();
            return operation;
        }

        private static boolean has(JsonObject object, String key) {
            return object.has(key) && !object.get(key).isJsonNull();
        }
    }
}
