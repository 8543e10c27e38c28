/*
 * Holds one heart-rate zone: resource names for its name and description, a colour name, lower and
 * upper limits in beats per minute, and those limits as percentages of max HR. The six-argument
 * constructor takes its limits from a fixed table chosen by mode (three or five zones) and index,
 * then derives the percentages. The empty constructor and the setters serve JSON reading, and the
 * two limit setters keep each percentage in step with its limit. The index constants overlap, so
 * the meaning of an index depends on the mode.
 */
package com.norvevan.hrmonitor.utils.jsonZones;

/**
 * Class for presetting zones data
 */
public class Zones {

    public static final String ZONE_LIGHT_COLOR = "green";
    public static final String ZONE_VERY_LIGHT_COLOR = "blue";
    public static final String ZONE_MODERATE_COLOR = "yellow";
    public static final String ZONE_HARD_COLOR = "purple";
    public static final String ZONE_MAX_COLOR = "red";

    /**
     * Five-zone indexes are MAX 0, HARD 1, MODERATE 2, LIGHT 3 and VERY_LIGHT 4. Three-zone
     * indexes are ABOVE_TARGET 0, TARGET 1 and BELOW_TARGET 2, sharing the values 0 to 2.
     */
    public static final int ZONE_ABOVE_TARGET = 0;
    public static final int ZONE_BELOW_TARGET = 2;
    public static final int ZONE_MAX = ZONE_ABOVE_TARGET;
    public static final int ZONE_HARD = ZONE_MAX + 1;
    public static final int ZONE_TARGET = ZONE_HARD;
    public static final int ZONE_MODERATE = ZONE_HARD + 1;
    public static final int ZONE_LIGHT = ZONE_MODERATE + 1;
    public static final int ZONE_VERY_LIGHT = ZONE_LIGHT + 1;

    /**
     * Mode codes for setLimit: 1 selects the three-zone table and 2 selects the five-zone table.
     */
    public static final int HRZONE_TYPE_3 = 1;
    public static final int HRZONE_TYPE_5 = 2;

    String nameZoneResourceID;
    String descriptionZoneResourceID;
    String colorNameRes;
    int lowerLimitHR;
    int upperLimitHR;
    int lowerLimitHRPercent;
    int upperLimitHRPercent;
    private int indexZone;
    private int hrZoneMode;

    /**
     * Default class constructor for Json Deserialzation
     */
    public Zones() {
    }

    /**
     * Class constructor for init all fields depending on HRZONE_TYPE and index of zone
     *
     * @param nameZoneresourceID (String) resource ID for zone name
     * @param descZoneResourceID (String) resource ID for zone description
     * @param maxHR              (int) Max HR for client
     * @param hrZoneMode         (int) HRZONE_TYPE_3/HRZONE_TYPE_5
     * @param indexZone          (int) position of current zone on list
     * @param colorNameRes       (String) color for zone indicator ID
     */
    public Zones(String nameZoneresourceID, String descZoneResourceID, int maxHR, int hrZoneMode, int indexZone, String colorNameRes) {

        // setLimit must run before the percentages, because they are computed from its limits. A
        // mode and index pair with no table entry, such as mode 1 with index 3, leaves both limits
        // at 0, so both percentages are 0 when maxHR is positive.
        this.nameZoneResourceID = nameZoneresourceID;
        this.descriptionZoneResourceID = descZoneResourceID;
        this.indexZone = indexZone;
        this.colorNameRes = colorNameRes;
        this.hrZoneMode = hrZoneMode;

        setLimit(hrZoneMode, indexZone, maxHR);
        this.lowerLimitHRPercent = calculatePercent(maxHR, this.lowerLimitHR);
        this.upperLimitHRPercent = calculatePercent(maxHR, this.upperLimitHR);

    }

    /**
     * Float division rounded to a whole percent. For example, maxHR 190 and hr 124 give 65.26,
     * which becomes 65. With maxHR 0, a positive hr gives Infinity, which rounds to
     * Integer.MAX_VALUE, and hr 0 gives NaN, which rounds to 0.
     */
    private int calculatePercent(int maxHR, int hr) {
        return Math.round((hr * 1.0f / maxHR) * 100.0f);
    }

    /**
     * The int product is formed first and then divided as a float. For example, maxHR 190 and 65
     * percent give 12350 / 100 = 123.5, which rounds to 124.
     */
    private int calculateValue(int maxHR, int percent) {
        return Math.round(maxHR * percent / 100f);
    }

    /**
     * Each band's lower limit is the previous band's upper limit plus one, so bands never overlap.
     * For maxHR 190, three zones give 1–124, 125–162 and 163–190. Five zones give 96–114, 115–133,
     * 134–152, 153–171 and 172–190. The five-zone table starts at 50%, so nothing below 96 falls
     * in a band.
     */
    private void setLimit(int hrZoneMode, int indexZone, int maxHR) {
        switch (hrZoneMode) {
            case HRZONE_TYPE_3:
                    switch (indexZone) {
                        case ZONE_BELOW_TARGET:
                            // calculateValue(maxHR, 0) is always 0, so this band starts at 1 bpm.
                            this.lowerLimitHR = calculateValue(maxHR,0) + 1;
                            this.upperLimitHR = calculateValue(maxHR,65);
                            break;
                        case ZONE_TARGET:
                            this.lowerLimitHR = calculateValue(maxHR,65) + 1;
                            this.upperLimitHR = calculateValue(maxHR,85);
                            break;
                        case ZONE_ABOVE_TARGET:
                            this.lowerLimitHR = calculateValue(maxHR,85) + 1;
                            this.upperLimitHR = calculateValue(maxHR,100);
                            break;
                    }
                break;
            case HRZONE_TYPE_5:
                    switch (indexZone) {
                        case ZONE_VERY_LIGHT:
                            this.lowerLimitHR = calculateValue(maxHR,50) + 1;
                            this.upperLimitHR = calculateValue(maxHR,60);
                            break;
                        case ZONE_LIGHT:
                            this.lowerLimitHR = calculateValue(maxHR,60) + 1;
                            this.upperLimitHR = calculateValue(maxHR,70);
                            break;
                        case ZONE_MODERATE:
                            this.lowerLimitHR = calculateValue(maxHR,70) + 1;
                            this.upperLimitHR = calculateValue(maxHR,80);
                            break;
                        case ZONE_HARD:
                            this.lowerLimitHR = calculateValue(maxHR,80) + 1;
                            this.upperLimitHR = calculateValue(maxHR,90);
                            break;
                        case ZONE_MAX:
                            this.lowerLimitHR = calculateValue(maxHR,90) + 1;
                            this.upperLimitHR = calculateValue(maxHR,100);
                            break;
                    }

                break;
        }
    }

    public String getColorNameRes() {
        return colorNameRes;
    }

    /**
     * Get zone Description string ID from resources
     */
    public String getDescriptionZoneResourceName() {
        return this.descriptionZoneResourceID;
    }

    /**
     * Get lower HR of zone
     */
    public int getLowerLimitHR() {
        return this.lowerLimitHR;
    }

    /**
     * Get lower HR of zone as % form max HR
     */
    public int getLowerLimitHRPercent() {
        return this.lowerLimitHRPercent;
    }

    /**
     * Get zone name string ID from resources
     */
    public String getNameZoneResourceName() {
        return this.nameZoneResourceID;
    }

    /**
     * Get upper HR of zone
     */
    public int getUpperLimitHR() {
        return this.upperLimitHR;
    }

    /**
     * Get upper HR of zone as % form max HR
     */
    public int getUpperLimitHRPercent() {
        return this.upperLimitHRPercent;
    }

    public void setColorNameRes(String colorNameRes) {
        this.colorNameRes = colorNameRes;
    }

    public void setDecsriptionZoneResourceID(String descriptionZoneResourceID) {
        this.descriptionZoneResourceID = descriptionZoneResourceID;
    }

    /**
     * The caller supplies maxHR because this object keeps no copy of it after construction. The
     * percentage is recomputed on every call.
     */
    public void setLowerLimitHR(int lowerLimitHR, int maxHR) {
        this.lowerLimitHR = lowerLimitHR;
        this.lowerLimitHRPercent = calculatePercent(maxHR, this.lowerLimitHR);
    }

    public void setNameZoneResourceID(String nameZoneResourceID) {
        this.nameZoneResourceID = nameZoneResourceID;
    }

    /**
     * Same rule as setLowerLimitHR: the upper percentage is recomputed from the given maxHR.
     */
    public void setUpperLimitHR(int upperLimitHR, int maxHR) {
        this.upperLimitHR = upperLimitHR;
        this.upperLimitHRPercent = calculatePercent(maxHR, this.upperLimitHR);
    }

}
