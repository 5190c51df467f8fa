package app.device;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of where the requesting device is (inside DeviceDetails).
 */
public class AddressInfo {
    @SerializedName("ct")
    private String city;
    @SerializedName("ar")
    private String area;
    @SerializedName("co")
    private String country;

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getCountry() {
        return country;
    }
}
