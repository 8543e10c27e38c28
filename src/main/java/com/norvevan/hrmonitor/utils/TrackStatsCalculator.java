/*
 * Computes a HeartRateSummary for one recorded track from its stored HeartRateValue points.
 * loadTrack is the entry point: it resets the state and fetches the points by header id. It then
 * runs computeStats (row count, heart-rate max, min and average, elapsed time) and computeSummary
 * (GPS distance, elevation range, calories), both writing into the shared stats object.
 * saveSummary inserts whatever stats holds, so it must follow loadTrack. Most helpers catch their
 * own exceptions, print them, and fall back to 0, null or a partial result.
 */
package com.norvevan.hrmonitor.utils;

import com.norvevan.hrmonitor.storage.HeaderDao;
import com.norvevan.hrmonitor.storage.HeartRateComparator;
import com.norvevan.hrmonitor.storage.HeartRateSummary;
import com.norvevan.hrmonitor.storage.HeartRateSummaryDao;
import com.norvevan.hrmonitor.storage.HeartRateValue;
import com.norvevan.hrmonitor.storage.HeartRateValueDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackStatsCalculator {

    /**
     * Points of the loaded track; loadPoints fetches again only while this is null or empty.
     */
    List<HeartRateValue> points = new ArrayList<>();
    /**
     * The part of points from the first to the last point with full coordinates, used for
     * distance; as a subList it is a view backed by points.
     */
    List<HeartRateValue> segment = new ArrayList<>();
    long trackId;
    HeaderDao headerDao = new HeaderDao();
    HeartRateSummary stats;
    HeartRateSummaryDao summaryDao = new HeartRateSummaryDao();
    HeartRateValueDao valueDao = new HeartRateValueDao();

    private double divide(double a, double b) {
        return a / b;
    }

    private double totalDistance(List<HeartRateValue> trackPoints) {
        double distance = 0.0;

        try {
            // Sums the distanceTo result, in meters, for each consecutive pair. A list with fewer
            // than two points gives 0, and a pair containing a null point adds nothing.
            for (int i = 0; i < trackPoints.size()-1; i++) {
                HeartRateValue now = trackPoints.get(i);
                HeartRateValue next = trackPoints.get(i+1);

                android.location.Location startPoint=new android.location.Location("First point");
                if (now !=null && next !=null) {
                    startPoint.setLatitude(now.getLat());
                    startPoint.setLongitude(now.getLon());

                    android.location.Location endPoint=new android.location.Location("Next point");
                    endPoint.setLatitude(next.getLat());
                    endPoint.setLongitude(next.getLon());
                    double d = startPoint.distanceTo(endPoint);
                    distance = distance + d;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return distance;
    }

    private HeartRateValue pointAt(int pos) {
        try {
            // For an empty list, pointAt(size - 1) asks for index -1. That passes this check but
            // then throws, the exception is caught, and null comes back.
            if (points != null && points.size() > pos)
                return points.get(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Первая (или последняя) точка с координатами и высотой
     */
    private HeartRateValue findValidPoint(boolean first) {
        try {
            if (points != null ) {
                if (first) {
                    for (int i = 0; i < points.size();) {
                        HeartRateValue point = points.get(i);
                        // A point counts only when latitude, longitude and altitude are all
                        // present, so the segment may start later and end earlier than the raw
                        // track.
                        if (point.getLat() != null && point.getLon() != null && point.getAlt() != null) {
                            return point;
                        }
                        i++;
                    }
                } else {
                    for (int i = points.size() - 1; i >= 0;) {
                        HeartRateValue point = points.get(i);
                        if (point.getLat() != null && point.getLon() != null && point.getAlt() != null) {
                            return point;
                        }
                        i--;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private Integer estimateCalories(Double weight, Double distance, Long durationMillis) {
        Integer calories = 0;

        if (weight != null && distance != null) {
            try {
                // Duration in ms becomes hours and minutes. Distance in meters over hours gives
                // speed in km/h, and a speed above 6 chooses the first formula.
                Double hours = durationMillis/3600000d;
                Double minutes = durationMillis/60000d;
                Double spd = divide(distance/1000, hours);
                if (spd > 6) {
                    calories = Double.valueOf((18d * spd - 20d) * weight).intValue();
                } else {
                    calories = Double.valueOf((21d + (0.007d * (distance/minutes) * (distance/minutes))) * weight).intValue();
                }
                // Worked case: weight 70 and 3000 m in 3600000 ms give 60 minutes and speed 3, so
                // the second branch applies. 3000/60 = 50, 21 + 0.007 * 2500 = 38.5, times 70 is
                // 2695, and times 60 minutes is 161700. The per-minute value is truncated to an
                // int before this multiplication.
                calories = Double.valueOf(calories * minutes).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return calories;
    }

    private Long durationBetween(HeartRateValue now, HeartRateValue next) {
        Long ret = 0l;

        try {
            ret = next.getTime() - now.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private Double elevationRange(List<HeartRateValue> trackPoints) {
        Double ret = null;
        Double elevationMin = Double.MAX_VALUE;
        Double elevationMax = -Double.MAX_VALUE;

        try {
            for (int i = 0; i < trackPoints.size(); ++i) {
                HeartRateValue point = trackPoints.get(i);
                if (point.getAlt() != null) {
                    if (elevationMin > point.getAlt())
                        elevationMin = point.getAlt();

                    if (point.getAlt() != null && elevationMax < point.getAlt())
                        elevationMax = point.getAlt();
                }
            }

            // Both bounds change at the first altitude found, so this holds exactly when some
            // point has an altitude; with none, the result stays null. Example: altitudes 100, 120
            // and 95 give 120 - 95 = 25.
            if (elevationMin != Double.MAX_VALUE || elevationMax != -Double.MAX_VALUE)
                ret = elevationMax - elevationMin;

            if (ret != null && ret < 0)
                ret = ret * (-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private Integer maxHeartRate(List<HeartRateValue> trackPoints) {
        Integer ret = 0;

        try {
            // The order comes from HeartRateComparator. An empty list makes Collections.max throw,
            // which is caught and leaves 0.
            HeartRateValue point = Collections.max(trackPoints, new HeartRateComparator());
            if (point != null)
                ret = point.getHeartRate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private Integer minHeartRate(List<HeartRateValue> trackPoints) {
        Integer ret = 0;

        try {
            HeartRateValue point = Collections.min(trackPoints, new HeartRateComparator());
            if (point != null)
                ret = point.getHeartRate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    private Integer averageHeartRate(List<HeartRateValue> trackPoints) {
        Integer ret = 0;
        if (trackPoints != null && !trackPoints.isEmpty()) {
            Integer hrSummary = 0;
            for (HeartRateValue point : trackPoints) {
                hrSummary += point.getHeartRate();
            }

            // Integer division truncates: 70, 71 and 71 sum to 212 and give 70.
            ret = hrSummary/trackPoints.size();
        }

        return ret;
    }

    public long saveSummary() {
        long ret = -1;

        try {
            // Returns -1 when the insert throws; otherwise it returns whatever insertSummary
            // returns.
            ret = summaryDao.insertSummary(stats);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void loadTrack(long trackId) {
        this.trackId = trackId;

        // Clearing points first forces loadPoints to query the store instead of returning the
        // previous track's list.
        this.points = null;
        this.stats = new HeartRateSummary();
        this.stats.setHeaderId(trackId);

        // Загрузка точек трека
        this.points = loadPoints(trackId);

        // Рассчет суммарной информации
        this.computeStats();
        // computeStats runs first. The two methods write separate fields of stats, and both read
        // the points just loaded.
        this.computeSummary();
    }

    public List<HeartRateValue> loadPoints(long trackId) {
        if (this.points == null || this.points.size() <= 0) {
            points = valueDao.getValuesByHeaderId(trackId);
        }

        return this.points;
    }

    public void computeSummary() {
        if (this.stats == null) {
            this.stats = new HeartRateSummary();
        }

        try {
            Double distance;
            HeartRateValue firstPoint = findValidPoint(true);
            HeartRateValue lastPoint = findValidPoint(false);

            if (firstPoint != null && lastPoint != null) {
                stats.setExistGpsLocation(true);
                // indexOf finds the points by equality, and the +1 includes the last valid point
                // in the segment.
                segment = points.subList(points.indexOf(firstPoint), points.indexOf(lastPoint) + 1);
                distance = totalDistance(segment);
                Long duration = lastPoint.getTime() - firstPoint.getTime();
                this.stats.setDistance(distance);
                // Elevation uses all points, while distance and duration use only the stretch
                // between the first and last valid points.
                this.stats.setElevation(elevationRange(points));

                String profileOptionWeight = AppPrefs.getString("PROFILE_WEIGHT", "0");
                // A missing weight preference parses as 0, which makes the calorie estimate 0. A
                // non-numeric value throws, is caught, and leaves calories unset while distance
                // and elevation stay set.
                Double profileWeight = Double.parseDouble(profileOptionWeight);
                this.stats.setCalories(estimateCalories(profileWeight, distance, duration));
            } else {
                stats.setExistGpsLocation(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void computeStats() {
        if (this.points != null) {
            if (this.stats == null) {
                this.stats = new HeartRateSummary();
            }

            try {
                // Количество записей в сессии
                this.stats.setCountRows(this.points.size());
                // Записываем в статистику необходимое
                this.stats.setHrMax(this.maxHeartRate(this.points));
                this.stats.setHrMin(this.minHeartRate(this.points));
                this.stats.setHrAvg(this.averageHeartRate(this.points));

                HeartRateValue firstPoint = this.pointAt(0);
                // Elapsed time runs from the first to the last stored point, not only across the
                // GPS segment. With no points, both lookups return null and time stays unset.
                HeartRateValue lastPoint = this.pointAt(this.points.size() - 1);

                // Шаг 1. Рассчет константных данных
                if (firstPoint != null && lastPoint != null) {
                    // Шаг 1.0 Получаем интервал в миллисекундах
                    this.stats.setTime(this.durationBetween(firstPoint, lastPoint));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
