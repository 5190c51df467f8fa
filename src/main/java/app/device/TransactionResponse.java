package app.device;

import app.util.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class TransactionResponse extends MessageMeta {
    @SerializedName("aomtid")
    private String transactionId;
    @SerializedName("dt")
    private DeviceDetails detail = new DeviceDetails();

    public TransactionResponse() {
        super();
        this.threadId = "";
        this.userId = "";
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public DeviceDetails getDetail() {
        return this.detail;
    }

    /**
     * Shares the other response's detail object instead of copying it.
     */
    public void copyFrom(TransactionResponse response) {
        super.copyFrom(response);
        this.transactionId = response.getTransactionId();
        this.detail = response.getDetail();
    }

    /**
     * Null, empty or invalid JSON leaves the field defaults. Otherwise Gson builds a temporary
     * instance whose values are copied in.
     */
    public TransactionResponse(String json) {
        super();

        if (json != null && !json.isEmpty()) {
            if (NetworkUtil.isValidJson(json, TransactionResponse.class)) {
                Gson gs = new Gson();
                TransactionResponse obj = gs.fromJson(json, TransactionResponse.class);
                this.copyFrom(obj);
            }
        }
    }

}
