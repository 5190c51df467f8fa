package app.device;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the device that asks for a push transaction (TransactionResponse key dt).
 */
public class DeviceDetails {
    @SerializedName("ad")
    private AddressInfo address;
    @SerializedName("ca")
    private String carrier;
    @SerializedName("br")
    private String brand;
    @SerializedName("ov")
    private String osVersion;
    @SerializedName("ip")
    private String clientIp;
    @SerializedName("dm")
    private String deviceModel;
    @SerializedName("rs")
    private String resolution;

    public AddressInfo getAddress() {
        return address;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getBrand() {
        return brand;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getResolution() {
        return resolution;
    }
}
