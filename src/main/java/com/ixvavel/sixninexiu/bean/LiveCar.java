/*
 * Holds a uid, a car id and name, a nickname and a stealthCard int. uid, carId, carName and
 * nickname have setters.
 */
package com.ixvavel.sixninexiu.bean;

public class LiveCar {
    private int stealthCard;
    private long uid;
    private int carId;
    private String carName;
    private String nickname;

    public int getStealthCard() {
        return stealthCard;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    /**
     * carName can be set, but no getter exists here to read it back.
     */
    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
