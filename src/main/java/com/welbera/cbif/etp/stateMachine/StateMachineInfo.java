package com.welbera.cbif.etp.stateMachine;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.session.CBISessMgr;

import java.io.Serializable;

/**
 * Session-stored snapshot of a paused state machine: the state where it stopped, that state's type
 * and typeIdInfo, the saved context, the parent machine id and the timeout window.
 */
public class StateMachineInfo implements Serializable {
    private static final long serialVersionUID = 7328541713212076248L;

    /**
     * 当前状态的id
     */
    private String currentStateId;

    private String parentId; // the parent's stateMachine. null: no parrent

    private long timeOut; // the time out will be specified in the configure file, in millisecond.

    private long timeStamp; // the time stamp is the time of the created StateMachineInfo in millisecond

    /**
     * Every isExpired call overwrites this flag, recomputing it from the clock.
     */
    private boolean isExpired; // default value is false

    private Context stateMachineContext;

    private String StateMachineId;
    
    private String stateType;	// 状态的 类型，表示当前 stateMachineInfo 保存的状态

    /**
     * 为不同类型的状态机，给与不同的 Id 标识：
     * <p>
     * 例如：transFlow ActionFlow 对应的交易
     * subStateMachine	对应的 子状态机名称
     */
    private String typeIdInfo;
    /** @return Returns the currentState. */
    public String getCurrentStateId() {
        return currentStateId;
    }

    /** @param currentState
     *            The currentState to set.
     */
    public void setCurrentStateId(String currentState) {
        this.currentStateId = currentState;
    }

    /**
     * @return Returns the parrentId.
     */
    public String getParentId() {
        return parentId;
    }

    /**
     * @param parrentId
     *            The parrentId to set.
     */
    public void setParentId(String parrentId) {
        this.parentId = parrentId;
    }

    /**
     * @return Returns the timeOut.
     */
    public long getTimeOut() {
        return timeOut;
    }

    /**
     * @param timeOut
     *            The timeOut to set.
     */
    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * @return Returns the timeStamp.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * @param timeStamp
     *            The timeStamp to set.
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * @return Returns the isExpired.
     */
    public boolean isExpired() {
        // to check the timeOut
        long timeStamp = getTimeStamp();
        // 0, -1 and any value below CBISessMgr.defaultStateMachineTimeout fall back to that
        // default, so a machine can lengthen the timeout but never shorten it. With a default of
        // 600000 ms, a configured 1000 still expires only after 600000.
        long stateTimeOut = getTimeOut();
        if (stateTimeOut == 0 || stateTimeOut == -1 || stateTimeOut < CBISessMgr.defaultStateMachineTimeout) {
            stateTimeOut = CBISessMgr.defaultStateMachineTimeout;
        }
        
        // The comparison is strict, so at exactly timeStamp plus the timeout the info is not yet
        // expired.
        isExpired = timeStamp + stateTimeOut < System.currentTimeMillis();
        return isExpired;
    }

    /**
     * @param isExpired
     *            The isExpired to set.
     */
    public void setExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

    /**
     * @return Returns the stateMachineContext.
     */
    public Context getStateMachineContext() {
        return stateMachineContext;
    }

    /**
     * @param stateMachineContext
     *            The stateMachineContext to set.
     */
    public void setStateMachineContext(Context stateMachineContext) {
        this.stateMachineContext = stateMachineContext;
    }

    /**
     * @return Returns the stateMachineId.
     */
    public String getStateMachineId() {
        return StateMachineId;
    }

    /**
     * @param stateMachineId
     *            The stateMachineId to set.
     */
    public void setStateMachineId(String stateMachineId) {
        StateMachineId = stateMachineId;
    }

    /** @return Returns the stateType. */
    public String getStateType() {
        return stateType;
    }

    /** @param stateType
     *            The stateType to set.
     */
    public void setStateType(String stateType) {
        this.stateType = stateType;
    }

    /** @return Returns the typeIdInfo. */
    public String getTypeIdInfo() {
        return typeIdInfo;
    }

    /** @param typeIdInfo
     *            The typeIdInfo to set.
     */
    public void setTypeIdInfo(String typeIdInfo) {
        this.typeIdInfo = typeIdInfo;
    }
    

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
