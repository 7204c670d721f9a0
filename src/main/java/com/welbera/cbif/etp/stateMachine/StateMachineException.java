package com.welbera.cbif.etp.stateMachine;

import com.welbera.cbif.etp.base.TransactionFailException;

/**
 * Statemachine exception class
 */
public class StateMachineException extends TransactionFailException {
    /** for serial version ID */
    private static final long serialVersionUID = -9131862493458213784L;

    public StateMachineException() {
        super();
    }

    /**
     * @param message
     */
    public StateMachineException(String message) {
        super(message);
    }

    /**
     * @param title
     *            String
     * @param errLocal
     *            String
     * @param errMsg
     *            String
     */
    public StateMachineException(String title, String errLocal, String errMsg) {
        super(title, errLocal, errMsg);
    }

    /**
     * @param errorCode
     * @param errorLocation
     * @param errorTitle
     * @param errorMsg
     */
    public StateMachineException(String errorCode, String errorLocation, String errorTitle, String errorMsg) {
        // The error code tells failing steps apart. StateMachine uses codes StateMachine001 to
        // StateMachine005, with the location naming the method that threw.
        super(errorCode, errorLocation, errorTitle, errorMsg);
    }

}
