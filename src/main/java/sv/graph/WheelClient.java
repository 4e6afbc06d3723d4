package sv.graph;

/**
 * an interface for receiving events from a {@link Wheel}
 */
public interface WheelClient {
    /**
     * called when the wheel is moved
     */
    void onWheelMotion(Wheel wheel, int motion);

    /**
     * called when the reset button is pressed
     */
    void onWheelReset(Wheel wheel);

    /**
     * called when mouse button is released (stops the wheel)
     */
    void onWheelStopMotion(Wheel wheel);
}
