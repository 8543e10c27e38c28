/*
 * Rebuilds a Zones object from JSON. Missing string fields become "" and missing limits become 0.
 * The percent fields are not read: setLowerLimitHR and setUpperLimitHR recompute them from the
 * limits and from the "hr_max" preference. This value is read on every call, so the percentages
 * follow the current preference and not the one in effect when the JSON was written.
 */
package com.norvevan.hrmonitor.utils.jsonZones;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.norvevan.hrmonitor.utils.AppPrefs;

import java.lang.reflect.Type;

public class ZoneDeserialiser implements JsonDeserializer<Zones> {
    @Override
    public Zones deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Zones zone = new Zones();

        int hrMax = AppPrefs.getInt("hr_max", AppPrefs.DEFAULT_HR_MAX);

        JsonElement element = json.getAsJsonObject().get("descriptionZoneResourceID");
        String desc = element != null ? element.getAsString() : "";
        zone.setDecsriptionZoneResourceID(desc);

        element = json.getAsJsonObject().get("nameZoneResourceID");
        String name = element != null ? element.getAsString() : "";
        zone.setNameZoneResourceID(name);

        element = json.getAsJsonObject().get("colorNameRes");
        String colorNameRes = element != null ? element.getAsString() : "";
        zone.setColorNameRes(colorNameRes);

        // When a limit isn't numeric, the exception is printed and swallowed and the zone is still
        // returned. If the lower limit fails, both limits stay 0. If only the upper limit fails,
        // the lower limit is already set.
        try {
            element = json.getAsJsonObject().get("lowerLimitHR");
            int lowerLimitHR = element != null ? element.getAsInt() : 0;
            zone.setLowerLimitHR(lowerLimitHR, hrMax);

            element = json.getAsJsonObject().get("upperLimitHR");
            int upperLimitHR = element != null ? element.getAsInt() : 0;
            zone.setUpperLimitHR(upperLimitHR, hrMax);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return  zone;
    }
}
