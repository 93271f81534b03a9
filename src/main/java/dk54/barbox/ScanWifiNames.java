package dk54.barbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Wi-Fi names (SSIDs) of the last scan for the whole process. Empty until the first scan.
 */
public class ScanWifiNames {

    private static final ScanWifiNames instance = new ScanWifiNames();
    private List<String> array = new ArrayList<>();

    public static ScanWifiNames getInstance() {
        return instance;
    }

    public void setArray(List<String> array) {
        this.array = array;
    }

    public List<String> getArray() {
        return array;
    }
}
