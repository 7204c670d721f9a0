package com.welbera.cbif.etp.stateMachine;

import com.welbera.cbif.etp.base.Context;

import java.util.HashMap;

/**
 * 状态机操作的主要接口，包含很多自身属性，有状态转换的属性（transitions），有状态类型的属性（type）,有状态活动的属性（action）等
 *
 */
public abstract interface State {
	
	//交易步骤类型
	public static final String State_Type_TransStep = "transStep";
	//子状态机类型
	public static final String State_Type_SubStateMachine = "subStateMachine";
	//交易流分组
	public static final String State_Type_TransFlow = "transFlow";
	//终结态定义
	public static final String State_Type_Final = "final";
	/**
	 * The type constants above are the values isInteractedState compares with getType().
	 */
	public static final String State_Inital_Name = "initial";

	/**
	 * 状态的激活
	 * @param context 上下文Context，包含与其交易相关的数据
	 * @throws StateMachineException 
	 */
	public void activate(Context context) throws StateMachineException;

	/**
	 * The transitions map is keyed by transition name, one entry per name.
	 */
	public HashMap<String, StateTransition> getTransitions();

	public StateMachine getStateMachine();
	/**
	 * 获取该状态的名称
	 * @return 返回类型为String型
	 */
	public String getName();
	/**
	 * 获取该状态的类型
	 * @return 返回类型为String型
	 */
	public String getType();

	/**
	 * 判断该状态是否与用户产生交互
	 * @return
	 */
	public boolean isInteractedState();

	/**
	 * 设置改状态状态机的归属
	 * @param stateMachine 状态机
	 */
	public void setStateMachine(StateMachine stateMachine);
	/**
	 * 设置该状态的状态转换
	 * @param transitions 状态转换的集合
	 */
	public void setTransitions(HashMap<String, StateTransition> transitions);
	/**
	 * 设置该状态的类型
	 * @param type 文件里面的状态类型的字符串，如"transFlow"
	 */
	public void setType(String type);
	/**
	 * 设置该类型的名字
	 */
	public void setName(String name);
}
