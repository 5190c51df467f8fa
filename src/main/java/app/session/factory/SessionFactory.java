package app.session.factory;

import app.otp.OtpActivationManager;
import app.otp.TokenFormatter;

public class SessionFactory {
    /**
     * Builds a new OtpActivationManager on every call, exposed only as TokenFormatter.
     */
    public static TokenFormatter create() {
        return new OtpActivationManager();
    }
}
