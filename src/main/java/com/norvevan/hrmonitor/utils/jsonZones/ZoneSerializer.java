/*
 * Writes a Zones object as a flat JSON object with seven properties. The keys are the ones
 * ZoneDeserialiser reads. The two percent keys are written too, but reading them back ignores them
 * and recomputes the values from the limits.
 */
package com.norvevan.hrmonitor.utils.jsonZones;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Serializer for convertation Zone object to JSON
 */
public class ZoneSerializer implements JsonSerializer<Zones> {

    @Override
    public JsonElement serialize(Zones zone, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject object = new JsonObject();
        object.addProperty("descriptionZoneResourceID", zone.getDescriptionZoneResourceName());
        object.addProperty("nameZoneResourceID", zone.getNameZoneResourceName());
        object.addProperty("colorNameRes", zone.getColorNameRes());
        object.addProperty("lowerLimitHR", zone.getLowerLimitHR());
        object.addProperty("lowerLimitHRPercent", zone.getLowerLimitHRPercent());
        object.addProperty("upperLimitHR", zone.getUpperLimitHR());
        object.addProperty("upperLimitHRPercent", zone.getUpperLimitHRPercent());
        return object;
    }
}
