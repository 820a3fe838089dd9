package com.ellelin.mobile.utils.input;

import java.util.List;

/**
 * One input event for the engine. Which fields are set depends on the type: pointer events carry
 * the position, action index and every pointer's coordinates and id; keys carry the virtual key
 * code; scrolls the wheel delta; gamepad sticks the stick id and deflection in x and y.
 */
public class MotionEventData {
    private MotionEventType motionEventType;
    private int x;
    private int y;
    private List<Integer> coordinates;
    private int id;
    private List<Integer> pointerIds;
    private float force;
    private int keyCode;
    private String keyChar;
    private int wheelDelta;

    public MotionEventType getMotionEventType() {
        return motionEventType;
    }

    public void setMotionEventType(MotionEventType motionEventType) {
        this.motionEventType = motionEventType;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public List<Integer> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<Integer> coordinates) {
        this.coordinates = coordinates;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Integer> getPointerIds() {
        return pointerIds;
    }

    public void setPointerIds(List<Integer> pointerIds) {
        this.pointerIds = pointerIds;
    }

    public float getForce() {
        return force;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public String getKeyChar() {
        return keyChar;
    }

    public int getWheelDelta() {
        return wheelDelta;
    }

    public void setWheelDelta(int wheelDelta) {
        this.wheelDelta = wheelDelta;
    }
}
