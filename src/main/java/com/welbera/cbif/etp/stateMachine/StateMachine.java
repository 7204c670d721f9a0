package com.welbera.cbif.etp.stateMachine;

import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.ETPObjectExistException;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.base.TransactionFailException;
import com.welbera.cbif.etp.base.TransactionFlow;
import com.welbera.cbif.etp.base.TransactionFlowValidator;
import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;
import com.welbera.cbif.etp.session.CBISessMgr;
import com.welbera.cbif.monitor.MonitorMsg;

import java.util.Iterator;

import org.w3c.dom.Node;

/**
 * 
 *        3. ETPState Machine: The focus is now on interactions with
 *        autonomous business processes (actors). The interaction sequence
 *        has become more than just a simple exchange of messages: there is
 *        a state to manage, and each actor could have a different state
 *        (either or not related to the interaction with the ETP.
 *        A state machine finite state machines includes a finite set of
 *        ETPState Machine, as well as a list of switch statements (transition, 
 *        event, status) between the finite set of ETPState Machine, the current 
 *        status of the state machine depends on the change of state and transition time.
 *        The ETP provides operating mode of the state machine to run the interactive logic.
 *        A state machine are two elements: the current state and multiple actions state.
 *        In order to distinguish the various states need for the same interactive
 *        election between different layout pages
 *        <p>
 *        InterActorType This state machine is interactive, that is, he needed the
 *        customer to the state machine the input event to determine the direction.
 * 
 *        NotInterActorType This state machine is not interactive, that is, he did not
 *        need customers to state machine input time from the other transfer
 *        states. Such statements retain the system must quickly going to answer
 *        the question states.
 * 
 */
public class StateMachine  extends TransactionFlow {
    /** 为监控打印信息而进行的控制 */
    public static int tabCount = 0;
    /**
     * states of the statemachine
     */
    private KeyedCollection states = new KeyedCollection();

    /**
     * the time out of the state machine
     */
    private long timeOut = 0;

    // 实现序列化接口的必要定义
    private static final long serialVersionUID = 633677698974768716L;

    /**
     * get the state with name
     * 
     * @param stateNme
     *            the name of the state to be got
     * @return the state just found
     */
    public State changeState(String stateNme) throws ETPException {
        // Only returns the named state; nothing is switched here. The current state is tracked
        // through the context's stateName and the stored StateMachineInfo.
        return (State) getStates().getValueAt(stateNme);
    }

    /**
     * @return Returns the states.
     */
    public KeyedCollection getStates() {
        return states;
    }

    /**
     * transation the stateMachine
     * 
     * @param context
     *            the context that the statemachine to running with.
     */
    public Object execute(Context context) throws TransactionFailException, ETPObjectNotFoundException, Exception {

        // get the nexttransitionName
        String tranName = (String) context.getValueAt("nextTransitionName");
        // Every call needs a transition name. Both null and the empty string are rejected before
        // any state is touched.
        if (tranName == null || "".equals(tranName)) {
            throw new StateMachineException("StateMachine001", "StateMachine.execute(Context)",
                    "Next transition name can not be null", "");
        }

        // get the currentnode
        String currentNode = null;
        try {
            // A missing stateName element is handled the same way as a blank one.
            currentNode = (String) context.getValueAt("stateName");
        } catch (ETPObjectNotFoundException e) {
        }
        // With no recorded state the run starts from the state named "initial", so every machine
        // must define it.
        if (currentNode == null || currentNode.trim().length() == 0) {
            currentNode = "initial";
        }

        // execute with the currentnode and transitionName
        execute(context, currentNode, tranName);

        // The private execute always leaves a stateMachineInfo element in the context, describing
        // where the run stopped.
        StateMachineInfo stateMachineInfo = (StateMachineInfo) context.getValueAt("stateMachineInfo");
        String type = stateMachineInfo.getStateType();
        // When the run stops on a subStateMachine state, the child machine takes over and its
        // result is returned. This machine's context is not saved here.
        if ("subStateMachine".equals(type)) {
            return doSubStateMachine(context, stateMachineInfo);
        }
        // The run has ended, so its stored info is dropped from the session.
        if ("final".equals(type) || isAdviceTermiante(context) || !checkAdviceValue(context)) {
            /*
             * when the state type is final, the advice terminates or the advice
             * value is not accepted, the state machine info is removed;
             * if the parent stateMachine is not null (this is a subStateMachine),
             * execute the parentStateMachine
             */
            String sid = (String) context.getValueAt("sessionId");
            StateMachineManager.getInstance().removeStateMachineInfo(sid, stateMachineInfo.getStateMachineId());
            // A non-null parentId means doSubStateMachine started this machine. The parent resumes
            // from the state it saved before the child ran.
            if (stateMachineInfo.getParentId() != null) {
                // Execute the parent state machine
                StateMachineInfo parentSMInfo = (StateMachineInfo) StateMachineManager.getInstance().loadStateMachineInfo(
                        sid, stateMachineInfo.getParentId());
                // The parent's saved context is linked to the live session context before the
                // parent runs again.
                Context parentCtx = parentSMInfo.getStateMachineContext();
                parentCtx.chainTo(CBISessMgr.getInstance().getContextBySessionId(sid));
                StateMachine parentSM = (StateMachine) ETPObjectFactory.getETPObjectFactory().getStateMachine(
                        stateMachineInfo.getParentId());
                // The parent's stored info receives the clone, not the context object the parent
                // now runs on.
                Context c = parentCtx.clone();
                parentSMInfo.setStateMachineContext(c);
                StateMachineManager.getInstance().saveStateMachineInfo(sid, parentSMInfo);
                // This is read before the child context is closed. The child's last CBI_STATE_NODE
                // becomes the transition name the parent follows.
                String mciCtrl = (String) context.getValueAt("CBI_STATE_NODE");
                // The finished child context is detached and closed before the parent runs.
                context.unchain();
                context.close();
                try {
                    parentCtx.setValueAt("stateName", parentSMInfo.getCurrentStateId());
                } catch (Exception e) {
                    parentCtx.addElement(new DataElement("stateName", parentSMInfo.getCurrentStateId()));
                }
                try {
                    parentCtx.setValueAt("nextTransitionName", mciCtrl);
                } catch (Exception e) {
                    parentCtx.addElement(new DataElement("nextTransitionName", mciCtrl));
                }
                return parentSM.execute(parentCtx);
            }
        } else {
        	// not termination to move.
            context.removeElementAt("stateMachineInfo");
            Context tempCtx = (Context) context.clone();
            stateMachineInfo.setStateMachineContext(tempCtx);
            // A later request for this session resumes from this snapshot.
            StateMachineManager.getInstance().saveStateMachineInfo((String) context.getValueAt("sessionId"),
                    stateMachineInfo);
        }

        return context;
    }

    /**
     * Sub state machine processing
     */
    private Context doSubStateMachine(Context context, StateMachineInfo smInfo) throws ETPException {
        // Seeds the child's context with session data and a parentId, saves the parent's info,
        // then runs the child. Any failure, including one from the child run, is rewrapped as an
        // ETPException that keeps only the cause's message.
        try {
            String subStateMachineId = smInfo.getTypeIdInfo();
            StateMachine subStateMachine = (StateMachine) ETPObjectFactory.getETPObjectFactory().getStateMachine(
                    subStateMachineId);
            Context subCtx = subStateMachine.getContext();
            // to copy some data form parent to sub.
            String sid = (String) context.getValueAt("sessionId");
            subCtx.addElement(new DataElement("sessionId", sid));
            subCtx.addElement(new DataElement("applicationId", (String) context.getValueAt("applicationId")));
            subCtx.addElement(new DataElement("replyPage", ""));
            subCtx.addElement(new DataElement("stateMachineId", subStateMachine.getName()));
            // The child always starts at "initial", whatever stateName its context held before.
            subCtx.addElement(new DataElement("stateName", "initial"));
            // The child's terminating run uses parentId to find this machine again.
            subCtx.addElement(new DataElement("parentId", smInfo.getStateMachineId()));
            // to unchain context.
            context.removeElementAt("stateMachineInfo");
            // The context is detached from the session context before the parent info is saved.
            context.unchain(CBISessMgr.getInstance().getContextBySessionId(sid));
            // to save the parent state machine info
            StateMachineManager.getInstance().saveStateMachineInfo(sid, smInfo);
            return (Context) subStateMachine.execute(subCtx);
        } catch (Exception e) {
            throw new ETPException("Exception caught while copying system data from the parent stateMachine to the child stateMachine: ",
                    "StateMachine.doSubStateMachine()", e.getMessage());
        }
    }

    /**
     * active the stateMachine: follows the transition from the given state and
     * runs the states until an interacted, sub state machine or terminating
     * state is reached, then stores the resulting StateMachineInfo in the context.
     * 
     * @param context
     *            the context
     * @param stateNode
     *            the name of the current state
     * @param nextTransitionName
     *            the name of the transition to follow
     */
    private Object execute(Context context, String stateNode, String nextTransitionName) throws Exception {
        ETPConstance.sendMessageToMonitor(new MonitorMsg("StateMachine", getName(), context, "状态机[" + getName()
                + "]开始运行 ==>>", null));
		context.setFormatElements(getFormatElements());
        long stateMachineStart = System.currentTimeMillis();
        String currentNodeName = stateNode;
        String tempStateNode = null;
        State runingSt = changeState(currentNodeName);
        State initiallySt = runingSt;
        // Transition keys join the state and transition names with a dot. State "initial" with
        // transition "submit" gives "initial.submit".
        tempStateNode = currentNodeName + "." + nextTransitionName;
        // 将第一个状态的节点 类型写入到 CBI_STATE_NODE 中
        try {
            // setValueAt fails when the element is absent, so the first run of a context adds the
            // element instead.
            context.setValueAt("CBI_STATE_NODE", tempStateNode);
        } catch (Exception ee) {
            context.addElement(new DataElement("CBI_STATE_NODE", tempStateNode));
        }
        try {
            // An unknown key makes get return null, and the dereference fails. That failure is
            // reported as StateMachine002.
            currentNodeName = ((StateTransition) runingSt.getTransitions().get(tempStateNode)).getTargetStateName();
        } catch (Exception e) {
            throw new StateMachineException("StateMachine002", "StateMachine.execute(Context)","In StateMachine " + getName()
                    + ",with state " + currentNodeName + " and transition name "
                    + nextTransitionName + ",getTarget Name error.", e.toString());
        }
        // check the name of the node
        if (currentNodeName == null) {
            throw new StateMachineException("StateMachine003", "StateMachine.execute(Context)", "In StateMachine " + getName()
                + ",with state " + currentNodeName + " and transition name "+ nextTransitionName + ",Target Name is NULL", "");
        }
        
        runingSt = changeState(currentNodeName);
        if (runingSt == null) {
            throw new StateMachineException("StateMachine004", "StateMachine.execute(Context)", 
            		"In StateMachine " + getName() + ",with state name " + currentNodeName + " not found", "");
        }
        String tempTransitionName = null;               // 用来临时保存 nextTransitionName 用来查错
        // The loop stops on any of these: an interacted state (not activated), a subStateMachine
        // state, a terminating advice or mistaken result, a rejected advice, or a transition with
        // no target.
        do {
            //  0 检查当前的 State 是否为 交互状态的 State
            if (true == runingSt.isInteractedState()) { // 交互状态不能跳入到其他状态
                // 0.1 如果当前状态为 交互状态 的话，直接退出
                ETPConstance.sendMessageToMonitor(new MonitorMsg("StateMachine", getName(), null, "状态机状态[" + runingSt.getName()
                        + "]为过渡状态，不执行任何动作." , null));
                // The interacted state is recorded as current. The next request only follows one
                // of its transitions and never activates it.
                break;
            } else {
                // 0.2 如果当前状态不是交互状态的话，继续执行
            }
            // The state gets a back reference to this machine before it runs.
            runingSt.setStateMachine(this);
            ETPConstance.sendMessageToMonitor(new MonitorMsg("StateMachine", getName(), context, "状态机状态["
                    + runingSt.getName() + "]开始运行 ... ...", null));
            long bt = System.currentTimeMillis();
            //   1.  判断当前的状态是否 final
            if ("final".equals(runingSt.getType())) {
            	// 挂起的状态是final
            	//  直接挂起
            } else {
                // 1.1 当前 runingSt 中的 activate() 会修改 context 的CBI_STATE_NODE 的值，所以这里需要先清空
                context.setValueAt("CBI_STATE_NODE", "");
                // The loop stops with CBI_STATE_NODE left empty. The recorded type
                // "subStateMachine" lets the public execute start the child machine.
                if ("subStateMachine".equals(runingSt.getType())) {
                	// state with the subStateMachine don't execute
                    break;
                }
                // A transFlow state runs the transaction flow named by its typeIdInfo instead of
                // activate.
                if ("transFlow".equals(runingSt.getType())) {// the state is transFlow
                    executeActionFlow(context, (ETPState) runingSt);
                } else {
                    runingSt.activate(context);
                }
                
                // The state's outcome is prefixed with the state name to form the next transition
                // key. State "check" ending with "ok" gives "check.ok".
                context.setValueAt("CBI_STATE_NODE", currentNodeName + "." + context.getValueAt("CBI_STATE_NODE"));
            }
            ETPConstance.sendMessageToMonitor(new MonitorMsg("State_timeConsume", getName() + "-" + runingSt.getName(),
                    null, "状态机状态[" + runingSt.getName() + "]执行耗时：", String.valueOf(System.currentTimeMillis() - bt)));
            ETPConstance.sendMessageToMonitor(new MonitorMsg("StateMachine", getName() + "-" + runingSt.getName(), context,
                    "状态机状态[" + runingSt.getName() + "]运行结束.", null));
            //  2.2  判断 isAdviceTermiante return
            if (isAdviceTermiante(context) || isResultMistake(context)) {
                // 0. 判断是否为系统异常
                break;
            }
            //  2.3 判断执行结果是否符合 advice 的规定，
            if (checkAdviceValue(context)) {
                if ("final".equals(runingSt.getType())) {	// final 就不在执行下面的代码
                	break;
                }
                String newStName = null;
                try {
                    // The key built above selects the outgoing transition.
                    tempTransitionName = (String) context.getValueAt("CBI_STATE_NODE");
                    StateTransition transition = (StateTransition) runingSt.getTransitions().get(tempTransitionName);
                    newStName = transition.getTargetStateName();
                } catch (Exception e) {
                    throw new StateMachineException("StateMachine005", "StateMachine.execute(Context)",
                            "In StateMachine [" + getName() + "],with state name [" + runingSt.getName()
                            + "] can NOT found the transition [" + tempTransitionName	+ "].", "");
                }
                // A transition with no target ends the run at the current state.
                if (newStName == null) {
                	break;
                }
                runingSt = changeState(newStName);
                
                if (runingSt == null) {
                    throw new StateMachineException("StateMachine004", "StateMachine.execute(Context)",
                            "In StateMachine [" + getName() + "],with state name [" + newStName
                            + "] not found", "");
                }
                // currentNodeName prefixes the next outcome key, so it follows each non-interacted
                // state that is about to run.
                if (!runingSt.isInteractedState()) {
                	// 下一个节点不是交互状态时，记录为当前节点
                    currentNodeName = newStName;
                }
            } else {
                break;
            }
        } while (true);
        DataElement element = null;
        try {
            // getElementAt throws when the element is absent. An empty element is then added so
            // the info can always be stored.
            element = (DataElement) context.getElementAt("stateMachineInfo");
        } catch (ETPException e) {
        	// stateMachineInfo 不存在
            element = new DataElement("stateMachineInfo", "");
            context.addElement(element);
        }
        // On termination, a mistaken result or a rejected advice, the state this call started from
        // is recorded, and the next request resumes there. Otherwise the state where the loop
        // stopped is recorded.
        if (isAdviceTermiante(context) || isResultMistake(context) || !checkAdviceValue(context)) {
            element.setValue(stateMachineReturn(initiallySt, context));
        } else {
            element.setValue(stateMachineReturn(runingSt, context));
        }
        long stateMachineEnd = System.currentTimeMillis();
        ETPConstance.sendMessageToMonitor(new MonitorMsg("TransFlow_timeConsume", getName(), null, "状态机["
                + getName() + "]执行耗时：", String.valueOf(stateMachineEnd - stateMachineStart)));
        ETPConstance.sendMessageToMonitor(new MonitorMsg("StateMachine", getName(), context, " <<== 状态机[" + getName()
                + "] 运行结束 ", null));
        return context;
    }

    /**
     * @param state
     *            the state to be recorded as the current state
     */
    public StateMachineInfo stateMachineReturn(State state, Context context) throws ETPException {
        // This also writes stateName into the context, which the next public execute reads as its
        // starting state. Every state must be an ETPState because typeIdInfo is read through that
        // cast.
        try {
            context.setValueAt("stateName", state.getName());
        } catch (ETPObjectNotFoundException e) {
            context.addElement(new DataElement("stateName", state.getName()));
        }
        StateMachineInfo info = new StateMachineInfo();
        info.setCurrentStateId(state.getName());
        info.setExpired(false);
        info.setStateMachineId(getName());
        info.setStateType(state.getType());
        info.setTypeIdInfo(((ETPState)state).getTypeIdInfo());
        // This timestamp starts the window that isExpired checks.
        info.setTimeStamp(new Long(System.currentTimeMillis()));
        info.setTimeOut(getStateMachineTimeOut());
        String pid = null;
        try {
            pid = (String) context.getValueAt("parentId");
        } catch (Exception e) {
        }
        // A missing parentId leaves null, which marks a top-level machine.
        info.setParentId(pid);
        return info;
    }

	public long getStateMachineTimeOut() {
		// Returns 0 when no timeout attribute was configured and -1 when the attribute failed to
		// parse.
		return timeOut;
	}
    
    /**
     * Runs a transFlow state's transaction flow, then copies etp_advice_result and transException
     * back into the state machine context. The method lock serializes flow runs on this instance.
     * The factory lock covers only the lookup and the getContext call.
     */
    private synchronized void executeActionFlow(Context context, ETPState state) throws Exception {
        Context refTransFlowCtx = null;
        String transFlowName = state.getTypeIdInfo();
        try {
            // addValueAt fails when the name already exists, so later transFlow states overwrite
            // the value.
            context.addValueAt("sm_current_transFlowName", transFlowName);
        } catch (ETPObjectExistException e) {
            context.setValueAt("sm_current_transFlowName", transFlowName);
        }
        TransactionFlow transFlow = null;
        synchronized (ETPObjectFactory.getETPObjectFactory()) {
            transFlow = ETPObjectFactory.getETPObjectFactory().getTransactionFlow(transFlowName);
            refTransFlowCtx = transFlow.getContext();
        }
        // 根据 state 的 isChainToMachine 判断是否把交易流程的 context 链接到状态机的 context
        if (state.isChainToMachine() && refTransFlowCtx != null) {
            // Chaining lets the flow context see the state machine's data. The link is removed
            // after the run.
            refTransFlowCtx.chainTo(context);
        }
        // transactionFlow 没有 context 的情况下，state 会把 stateMachine 的context 直接传给transactionFlow
        try {
        transFlow.execute((refTransFlowCtx != null) ? refTransFlowCtx : context); // 异常未处理
        // 交易流程的返回码应传回 stateMachine 的 context
        if (refTransFlowCtx != null) {
            Object value = null;
            try {
                value = refTransFlowCtx.getValueAt("etp_advice_result");
                // If the flow context has no etp_advice_result, the state machine's value stays
                // unchanged.
                setValueAt(context, "etp_advice_result", value);
            } catch (Exception e) {
            }
        }
        if (refTransFlowCtx != null) {
            updateTransCtxToSMContext(refTransFlowCtx, context);
        }
        } finally {
        if (refTransFlowCtx != null) {
            if (state.isChainToMachine() == true) { // 去掉父子之间的链接关系
                // The link made above is undone before the flow context is closed.
                refTransFlowCtx.unchain();
            }
            refTransFlowCtx.close();
        }
        }
    }

    /**
     * Copies the flow's transException into the state machine context. An existing element gets
     * the new value; otherwise the flow's element object itself is added. If the flow has no
     * transException, or the set or add fails, nothing changes.
     */
    private void updateTransCtxToSMContext(Context transCtx, Context smCtx) {
        try {
            DataElement excepElement = (DataElement) transCtx.getElementAt("transException");
            if (smCtx.containElement("transException") == true) {
                try {
                    smCtx.setValueAt("transException", excepElement.getValue());
                } catch (ETPTypeDataException e) {
                }
            } else {
                try {
                    smCtx.addElement(excepElement);
                } catch (ETPObjectExistException e) {
                }
            }
        } catch (ETPObjectNotFoundException e) {
        } // transException 尚未出现
    }

    /**
     * Same lookup as changeState, but only declares the not-found exception.
     */
    private State getState(String stateName) throws ETPObjectNotFoundException {
        return (State) getStates().getValueAt(stateName);

    }

    /**
     * 
     * @throws ETPException
     */
    public void addElement(ETPObject element) throws ETPException {
        // Elements other than formats and states are ignored.
        if (FormatElement.class.isInstance(element) == true) {
            addFormatElement((FormatElement) element);
        } else if (State.class.isInstance(element)) {
            addStates(element.getName(), (State) element);
        }
    }

    /**
     * @throws ETPException
     */
    public void addStates(String name, State state) throws ETPException {
        // State names must be unique within one machine; a duplicate throws.
        if (getStates().containElement(name)) {
            throw new ETPException("StateMachine " + this.getName() + ",state " + name 
            		+ " define duplicate!");
        }
        getStates().addElement(new DataElement(name, state));
    }

    /**
     * 接口方法的含义：
     * <p>
     * 实现ETPObject和其派生类的实例化。每个ETPObject的派生类都要维持一个自己的实例化
     * 过程，行为逻辑放在该方法中。
     * <p>
     * 该方法由ETPObjectFactory创建单件模式的ETPObject对象时回调，或由ETPObject的
     * 派生类的构建函数调用，是ETPObject和其派生类的实例化实现。
     * <p>
     * 需要实现该函数的原因：
     * Java语言在实例化一个对象时候，实际上包含两层逻辑，分配对象内存空间和
     * 初始化对象。在Java中，一个对象的分配内只存空间的动作无法截获，而这种
     * 截获动作在对ETP行为进行跟踪跟监控的时候需要。而初始化动作因为过于依赖实例的初始化参数
     * ，无法用一个统一的函数来定义。当然，通过代理对象也可以满足对对象分配内存的监控，
     * 但由于ETP的基类使用了接口，不是对象，所以无法实现，更重要的等通过代理对象的方式不是ETP
     * 采用的内存管理方式，所以也无法实现。
     * <p>
     * 
     * @param config
     *            初始化过程提供的配置节点
     */
    public ETPObject instantiatedObject(org.w3c.dom.Node config) throws ETPException {
        tagName = config.getNodeName();
        setName(getNodeAttributeValue(config, "id"));

        // The context is fetched from the factory under "id-contextName". For example, id
        // "openAcct" with stateMachineContext "main" gives "openAcct-main".
        setTransFlowCtxName(getNodeAttributeValue(config, "stateMachineContext"));
        if (getTransFlowCtxName() != null) {
            // 说明，context 肯定在工厂中
            this.setContext((Context) (ETPObjectFactory.getETPObjectFactory().getContext(
                    this.getName() + "-" + getTransFlowCtxName())));
        }
        setValidatorClass(config);		/*设置当前stateMachine 的输入验证类*/
        String timeoutStr = getNodeAttributeValue(config, "timeout");
        if (timeoutStr != null) {
        	try {
        	    // An absent timeout leaves 0 and an unparsable one gives -1.
        	    // StateMachineInfo.isExpired replaces both with the default timeout.
        	    timeOut =  Long.valueOf(timeoutStr);	
        	}catch(Exception e) {
        		timeOut = -1;
        	}	
        }
        return this;
    }

    /**
     * @param config
     */
    protected void setValidatorClass(org.w3c.dom.Node config) {
        String xValidate = getNodeAttributeValue(config, "validator");
        if (xValidate != null) {
            try {
                // A class that cannot be loaded or created is only reported to the monitor, and
                // the machine runs without a validator.
                setTransFlowValidator((TransactionFlowValidator) (Class.forName(xValidate).newInstance()));
            } catch (Exception e) {
                ETPConstance.sendMessageToMonitor(new ETPException("Can't instantiate the StateMachineValidator of "
                        + xValidate + " for the StateMachine of " + this.getName(),
                        "StateMachine.setValidatorClass(Node)", e.getMessage()));
            }
        }
    }

    /**
     * 
     * @param channelEntity
     *            CBIEntity
     * @param context
     *            Context
     * @return boolean
     */
    public boolean updateContext(CBIEntity channelEntity, Context context) {
        // Checks an incoming request before it runs. The request must name a transition that
        // exists from its state (or from "initial"), synchTransCtx must succeed, and cross
        // validation must pass. Every failure is reported to the monitor and returns false;
        // nothing is thrown.
        StateTransition transition = null;
        String currentState = null;
        // get the nexttransitionName
        String tranName;
        boolean flag = false;
        // 1. get data
        KeyedCollection kColl = channelEntity.getChannelRequestData();
        // 2. get the nextTransitionName
        try {
            // These values are read from the channel request data, not from the context.
            tranName = (String) kColl.getValueAt("nextTransitionName");
        } catch (ETPObjectNotFoundException e1) {
            ETPConstance.sendMessageToMonitor("Next state transition name is not found in context"
                    + context.getName(), "StateMachine.updateContext(CBIEntity channelEntity, Context context)",
                    e1.getMessage());
            return false;
        }
        // 3. get the currentstatenode
        try {

            currentState = (String) kColl.getValueAt("stateName");
        } catch (ETPObjectNotFoundException e) {
        }
        if (currentState == null || "".equals(currentState)) {
            currentState = "initial";
        }
        try {
            // A missing state or transition leaves transition null, which is reported below.
            transition = (StateTransition) getState(currentState).getTransitions().get(
                    currentState + "." + tranName);
        } catch (Exception e) {
        }
        if (transition == null) {
            ETPConstance.sendMessageToMonitor(new ETPException(
                    "In StateMachine.updateContext(...),Unable to find a transition in the state: "
                    + currentState + " corresponding with the event name: " + tranName));
            return false;
        }
        flag = synchTransCtx(channelEntity, context);
        if (flag == false) {
            return flag;
        }
        try {
            validate(context, currentState, tranName);
            return flag;
        } catch (Exception e) {
            ETPConstance.sendMessageToMonitor("Exception caught while cross validating data:" + e.toString());
            return false;
        }
    }

    /**
     * @param context
     * @param currentState
     * @param tranName
     * @throws Exception
     */
    public void validate(Context context, String currentState, String tranName) throws Exception {
        // The validator must be a StateMachineValidator. setValidatorClass accepts any
        // TransactionFlowValidator, so another type fails this cast.
        StateMachineValidator xValidate = (StateMachineValidator) getTransFlowValidator();
        if (xValidate == null) {
            return;
        }
        // A null result means no errors. Any non-null array, even an empty one, is stored as
        // errorMessages and fails the check.
        String[] result = xValidate.xValidate(context, currentState, tranName);
        if (result != null) {
            // 2. put the errors to the ctx
            context.setValueAt("errorMessages", result);
            // 3. throw the ETPException
            throw new ETPException("Cross validation of the business data produced errors");
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("");
        sb.append("<");
        sb.append(tagName);
        if (getName() != null) {
            sb.append(" id= \"");
            sb.append(getName());
            sb.append("\" ");
        }
        // Context 名称开始
        if (getTransFlowCtxName() != null) {
            sb.append(" ");
            sb.append("stateMachineContext");
            sb.append("= \"");
            sb.append(getTransFlowCtxName());
            sb.append("\" ");
        }
        // Validator 名称开始
        if (getTransFlowValidator() != null) {
            sb.append(" ");
            sb.append("validator");
            sb.append("= \"");
            sb.append(getTransFlowValidator().getClass().getName());
            sb.append("\" ");
        }
        sb.append(">\r\n");
        // Each state renders itself. A state that fails is left out.
        for (int i = 0; i < getStates().size(); i++) {
            try {
                sb.append(getStates().getElementAt(i).getValue().toString());
            } catch (Exception e) {
                // 应该不存在找不到的问题
            }
        }
        if (getFormatElements().isEmpty() == false) {
            for (Iterator keys = getFormatElements().keySet().iterator(); keys.hasNext();) {
                FormatElement formatElement = getFormatElement((String) keys.next());
                sb.append("\t");
                sb.append("<");
                sb.append("refFormat");
                sb.append(" ");
                sb.append("refId");
                sb.append("=\"");
                sb.append(formatElement.getName());
                sb.append("\" />");
            }
        }
        StateMachine.tabCount--;
        sb.append("\n</");
        sb.append(tagName);
        sb.append(">\n");
        return sb.toString();
    }
}
