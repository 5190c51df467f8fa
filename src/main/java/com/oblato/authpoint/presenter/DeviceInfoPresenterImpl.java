package com.oblato.authpoint.presenter;

import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.service.AuthPointGateway;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.PushRegistrar;

/**
 * Presenter for the device risk information screen. The SDK's device settings are listed by
 * PushRegistrar.buildDeviceRiskInfo as label and value pairs.
 */
public class DeviceInfoPresenterImpl extends BasePresenter implements Refreshable {

    private ViewContract.DeviceInfoView view;

    public DeviceInfoPresenterImpl(ViewContract.DeviceInfoView view) {
        super(view);
        this.view = view;
    }

    /**
     * Failures are only logged, and the view keeps whatever it showed before.
     */
    @Override
    public void refresh() {
        try {
            PushRegistrar registrar = new PushRegistrar(view.getContext(), view.getRealm());
            view.showDeviceInfo(registrar.buildDeviceRiskInfo(AuthPointGateway.getInstance().getConfig()));
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }
}
