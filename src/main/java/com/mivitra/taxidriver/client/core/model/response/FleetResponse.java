/*
 * Holds the return code and two driver flags of a fleet reply. A Gson deserializer fills them by
 * reading returnCode, response.password.driver and response.isActive in that order.
 */
package com.mivitra.taxidriver.client.core.model.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

public class FleetResponse implements Serializable {
    private int returnCode;
	private boolean password;
    private boolean isActive;

    public int getReturnCode() {
        return returnCode;
    }

    public boolean isPassword() {
        return password;
    }

    @Override
    public String toString() {
        // Yields only the code and a semicolon, e.g. 5 gives "5;".
        return returnCode + ";";
    }

    public boolean isActive() {
        return isActive;
    }

    public static class FleetResponseTypeAdapter implements JsonDeserializer<FleetResponse>{
        @Override
        public FleetResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            FleetResponse fleetResponse = new FleetResponse();
            // Any exception, such as a missing key turning into a NullPointerException, is caught
            // and printed, and the partly filled object is still returned instead of failing the
            // parse.
            try {
                JsonObject rObject = json.getAsJsonObject();
                int returnCode = rObject.getAsJsonPrimitive("returnCode").getAsInt();
                fleetResponse.returnCode = returnCode;

                boolean response = rObject.getAsJsonObject("response").getAsJsonObject("password").getAsJsonPrimitive("driver").getAsBoolean();
                fleetResponse.password = response;

                // This is read after password, so if password.driver is absent, isActive stays
                // false even when the reply contains it; returnCode, read first, survives such
                // failures.
                boolean isActive = rObject.getAsJsonObject("response").getAsJsonPrimitive("isActive").getAsBoolean();
                fleetResponse.isActive = isActive;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return fleetResponse;
        }
    }
}
