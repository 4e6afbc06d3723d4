/*
 * Holds a run's ID and user name; the other fields keep their defaults.
 */
package caldatix;

public class SimRun {
    
    String id;
    int processID;
    String userName;
    String runName;
    String filename;
    
    public SimRun(String id_, String userName_) {
        id = id_;
        userName = userName_;
    }
}
