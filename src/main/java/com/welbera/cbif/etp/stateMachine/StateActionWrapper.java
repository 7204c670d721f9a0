/*
 * Runs the transaction steps of a state's actions element as a small flow. addElement collects
 * TransactionStep children in definition order and rejects repeated names. execute runs them from
 * the first step, choosing after each one where to go from its on<result>Do condition, then
 * onOtherDo, then plain sequence. Each step's start, end and duration, and the whole flow's
 * duration, are reported through ETPConstance.sendMessageToMonitor. setState and setStateMachine
 * must be called before execute, because its monitor messages read the machine's name.
 */
package com.welbera.cbif.etp.stateMachine;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.ETPObjectExistException;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.TransactionStep;
import com.welbera.cbif.monitor.MonitorMsg;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;

/**
 * 状态活动（状态的action属性）包装类
 *
 */
public class StateActionWrapper extends ETPObjectWrapper implements StateAction {
	private static final long serialVersionUID = 512939914177197497L;
	//状态活动包含交易流步骤的属性transSteps（hashmap），它的key为步骤的名字，value为该步骤
	private HashMap<String, TransactionStep> transSteps = new HashMap<String, TransactionStep>();
	//交易流步骤名字的集合，保持定义顺序
	private ArrayList<String> transStepNames = new ArrayList<String>();
	//状态活动声明的用于归属的状态
	private State state = null;
	//状态活动声明的用于归属的状态机
	private StateMachine stateMachine = null;


	/**
	 * 重写ETPObjectWrapper中的addElement,只接收交易流步骤，步骤名重复时抛出异常
	 * @param ETPObject element
	 * @throws ETPException
	 */
	public void addElement(ETPObject element)
			throws ETPException {
		// Anything other than a TransactionStep is silently dropped. Nothing goes into the
		// inherited etpObjects list, which is why toString is overridden.
		if (TransactionStep.class.isInstance(element) == true)
		{
			//判断是否有交易流步骤的名字已经存在于transSteps当中，有则抛出异常
			if (this.transSteps.containsKey(element.getName()) == true) {
				// The message reports null for an unbound machine or state instead of failing on
				// it.
				throw new ETPException("In StateMachine " + (getStateMachine() == null ? null : getStateMachine().getName()) + "'s state " + (getState() == null ? null : getState().getName()) + ",in actions transStep " + element.getName() + " defined duplicate!");
			}			
			//添加进声明的交易流步骤名字和交易流步骤本身
			this.transStepNames.add(element.getName());
			// Both collections are updated together: transStepNames keeps the run order and
			// transSteps provides lookup by name.
			this.transSteps.put(element.getName(), (TransactionStep)element);
		}
	}
	
	public ETPObject instantiatedObject(Node node) throws ETPException {
		// The superclass stores the node name as the type, which getName returns and the
		// flow-duration message uses.
		super.instantiatedObject(node);
		tagName=node.getNodeName();
		return this;
	}

	/**
	 * 实现StateAction的执行函数
	 * @param context 上下文Context，包含与交易关联的数据
	 * @exception throws ETPException,Exception
	 */
	public void execute(Context context)
			throws ETPException, Exception {
		long transFlowStart = System.currentTimeMillis();
		//判断该状态活动的管理的交易流步骤个数是否大于0
		if (this.transSteps.size() <= 0) {
			// With no steps the method returns at once, so no flow-duration message is sent.
			return;
		}

		String transStepExecuteResult = "";

		String transStepCondition = "";

		String transStepConditionValue = "";
		//按照定义顺序及各步骤的on...Do跳转循环执行交易流步骤
		for (int i = 0; i < this.transStepNames.size(); i++) {
			//获取单个交易流步骤名字和交易流步骤
			String transStepName = (String)this.transStepNames.get(i);
			TransactionStep transStep = (TransactionStep)this.transSteps.get(transStepName);

			//获取交易流步骤的状态（是成功还是失败）并将不同状态对应的不同行为置入conditions当中，并通过transStepExecuteResult获得它的返回状态状态码
			HashMap<String, String> conditions = transStep.getConditions();
			//向monitor端发出transStep开始运行的消息
			ETPConstance.sendMessageToMonitor(new MonitorMsg("TransactionStep",this.getStateMachine().getName() + "-" + transStep.getName() , context, "业务操作步骤[" + transStep.getName() + "]开始运行 ... ...", null));
			long transStepStart = System.currentTimeMillis();
			// The returned result string selects the next step through the on<result>Do keys
			// below.
			transStepExecuteResult = transStep.doTransAction(context);
			
			if(transStep.isReturnState()){
				// For a step that returns state, CBI_STATE_NODE is set to "<step>.<result>". For
				// example, step pay returning OK gives "pay.OK".
				String tempStateNode = transStep.getName() + "." + transStepExecuteResult;
				try{
					// When setValueAt throws, for example if the element is not in the context
					// yet, a new DataElement is added instead.
					context.setValueAt("CBI_STATE_NODE", tempStateNode);
				}catch(Exception ee){
					context.addElement(new DataElement("CBI_STATE_NODE", tempStateNode));
				}
			}
			ETPConstance.sendMessageToMonitor(new MonitorMsg("TransStep_timeConsume",this.getStateMachine().getName() + "-" + transStep.getName() , null, "业务操作步骤[" + transStep.getName() + "]执行耗时：",String.valueOf( (System.currentTimeMillis() - transStepStart))));
			//向monitor端发出transStep结束运行的消息
			ETPConstance.sendMessageToMonitor(new MonitorMsg("TransactionStep",this.getStateMachine().getName() + "-" + transStep.getName() , context, "业务操作步骤[" + transStep.getName() + "]运行结束,返回状态: " + transStepExecuteResult + ".", null));
			//将执行结果组成conditions集合中的键
			transStepCondition = "on" + transStepExecuteResult + "Do";
			//通过conditions中键值对，获取指定状态所对应的返回值
			transStepConditionValue = (String)conditions.get(transStepCondition);
			//如果在交易流步骤中，没有定义相关的执行返回结果，则查找定义onOtherDo所指定的返回值
			if ((transStepConditionValue == null) || ("".equals(transStepConditionValue))) {
				// An empty value counts as undefined, the same as a missing key.
				transStepConditionValue = (String)conditions.get("onOtherDo");
			}
			//如果在交易流步骤中，也没有定义onOtherDo的返回值，则按照先后顺序执行，即执行下一个交易流步骤
			if ((transStepConditionValue == null) || ("".equals(transStepConditionValue))) {
				// Without any condition, the flow falls through to the next step, or ends after
				// the last one.
				if (i + 1 < this.transStepNames.size())
					transStepConditionValue = "next";
				else {
					transStepConditionValue = "end";
				}
			}
			//判断返回值不是next的情况
			if (!("next".equalsIgnoreCase(transStepConditionValue))) {
				//如果返回值是end，结束交易流
				if ("end".equalsIgnoreCase(transStepConditionValue)) {
					// next and end are matched ignoring case, but step names must match exactly.
					break;
					
				}
				//否则转向交易流步骤的step
				i = getTransStepIndex(transStepConditionValue) - 1;
				// getTransStepIndex returns -1 for an unknown name, so i becomes -2 here. A match
				// at index 0 gives i = -1, so a jump back to the first step is refused. A match at
				// index k leaves i = k-1, so the loop's i++ lands on step k; for example, a jump
				// to index 3 sets i to 2.
				if (i == -1)
					throw new ETPObjectExistException("TransactionFlow.execute(Context):transactionStep " + transStepConditionValue + " Exist in TransactionFlow of " + getName() + ",can not redo the first transactionStep,please check action of " + transStep.getName() + "'s on...Do values in TransactionFlow of " + getName());
				if (i == -2)
					throw new ETPObjectNotFoundException("TransactionFlow.execute(Context):transactionStep " + transStepConditionValue + " not Exist in TransactionFlow of " + getName() + ",please check action of " + transStep.getName() + "'s on...Do values in TransactionFlow of " + getName());
			}
		}
		long transFlowEnd = System.currentTimeMillis();
		// This is reached after a normal finish or an end break, but not when a step throws.
		ETPConstance.sendMessageToMonitor(new MonitorMsg("TransFlow_timeConsume",getName() , null, "交易[" + getName() + "]执行耗时：",String.valueOf(transFlowEnd-transFlowStart)));
	}

	/**
	 * 获取transSteps中该步骤的索引
	 * @param String 步骤名字
	 * @return 成功返回索引值，否则返回-1
	 */
	private int getTransStepIndex(String transStepName) {
		// Null or empty names are treated as not found.
		if ((transStepName == null) || ("".equals(transStepName)))
			return -1;
		// A linear scan over the ordered names; when a name appears more than once, the first
		// position wins, though addElement prevents duplicates.
		for (int i = 0; i < this.transStepNames.size(); i++) {
			if (transStepName.equals(this.transStepNames.get(i)))
				return i;
		}
		return -1;
	}

	public State getState() {
		return this.state;
	}
	
	public StateMachine getStateMachine() {
		return this.stateMachine;
	}

	public void setState(State state) {
		this.state = state;
	}

	public void setStateMachine(StateMachine stateMachine) {
		this.stateMachine = stateMachine;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Unlike ETPState, this method indents at the caller's current level and leaves tabCount
		// unchanged on return.
		for (int i=0;i< StateMachine.tabCount;i++){
			buffer.append("\t");
		}
		
		buffer.append("<"+ tagName +">\r\n");
		// Steps are printed one level deeper and in definition order.
		StateMachine.tabCount++;
		for (int i = 0; i < this.transStepNames.size(); i++) {
			TransactionStep transStep = (TransactionStep)this.transSteps.get(this.transStepNames.get(i));
			buffer.append(transStep.toString());
		}
		StateMachine.tabCount--;
		for (int i=0;i< StateMachine.tabCount;i++){
			buffer.append("\t");
		}
		buffer.append("</"+ tagName +">\r\n");
		return buffer.toString();
	}
}
