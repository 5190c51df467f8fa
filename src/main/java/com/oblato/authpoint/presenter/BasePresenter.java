/*
 * Shared error display for presenters: an exception is logged, turned into a localized message for
 * its error category and passed to the view, optionally with an action the view can run.
 */
package com.oblato.authpoint.presenter;

import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.view.activity.BaseActivity;

public class BasePresenter{
    private ViewContract view;

    public BasePresenter( ViewContract view ){
        this.view = view;
    }

    /**
     * Returns null, after logging a message, when the view is not a BaseActivity, so callers must
     * handle null.
     */
    public BaseActivity getBaseActivity() {
        BaseActivity baseActivity = null;
        if( this.view instanceof BaseActivity ) {
            baseActivity = ( BaseActivity ) this.view;
        }
        else{
            ErrorReporter.logMessage( "baseActivity == null" );
        }
        return baseActivity;
    }

    protected String buildErrorMessage(Exception ex, ErrorCategory errorCategory) {
        ErrorReporter.logException(ex);
        return ErrorReporter.describeError( view.getContext(), errorCategory, ex);
    }

    public void showError( Exception ex, ErrorCategory errorCategory ) {
        showErrorWithAction( ex, errorCategory, null );
    }

    public void showErrorWithAction( Exception ex, ErrorCategory errorCategory, Runnable action ) {
        String message = buildErrorMessage(ex, errorCategory);
        // A null action gives the view a null callback; otherwise the callback ignores its
        // argument and runs the action.
        this.view.showError(message, action == null ? null : view -> action.run());
    }

    public void showErrorMessage( String errorMessage, ErrorCategory errorCategory ) {
        // A plain string is wrapped in an ErrorCodeException so that it goes through the same
        // logging and description path.
        ErrorCodeException error = new ErrorCodeException(errorMessage);
        showError(error , errorCategory);
    }

}
