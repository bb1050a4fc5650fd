/*
 * One garage entry: an int deadline, a car id, an icon URL and a name, plus an active flag.
 */
package com.ixvavel.sixninexiu.bean;

public class GarageItem {
    private int deadline;
    private boolean active;
    private String carId;
    private String carIconUrl;
    private String carName;

    public int getDeadline() {
        return deadline;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * This is the only setter here, so active is the one field callers can change.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public String getCarId() {
        return carId;
    }

    public String getCarIconUrl() {
        return carIconUrl;
    }

    public String getCarName() {
        return carName;
    }
}
