/*
 * Represents one state of the state machine, built from an XML node. instantiatedObject reads its
 * id, class, type, linkContextTo and typeIdInfo attributes. addElement then takes wrapped child
 * groups named transitions and actions. activate runs the action wrapper, if any, after binding it
 * to this state and its machine. toString renders the state back as indented XML, using
 * StateMachine's shared static tab counter.
 */
package com.welbera.cbif.etp.stateMachine;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Node;

public class ETPState extends ETPObject implements State{
	private static final long serialVersionUID = 757342051271829817L;
	/**
	 * 指定类，书写完全限定名
	 */
	private String implClass;
	/**
	 * 状态活动的包装
	 */
	private StateActionWrapper stateActionWrapper;	
	/**
	 * 状态转换的hashmap
	 */
	private HashMap<String,StateTransition> transitions=new HashMap<String,StateTransition>();
	/**
	 * 状态机
	 */
	private StateMachine stateMachine;
	/**
	 * 状态的类型，如是否为终态
	 */
	private String type="";
	/**
	 * 状态节点的typeid信息
	 */
	private String typeIdInfo=null;
	
	/**
	 * Set from the linkContextTo attribute; it defaults to true when that attribute is absent or
	 * empty.
	 */
	private boolean chainToMachine=false;
	
	@Override
	public void activate(Context context) throws StateMachineException {
		// A state with no actions element does nothing on activation.
		if (stateActionWrapper != null) {
			try {
				// State and machine must be bound first, because StateActionWrapper.execute reads
				// the machine's name for its monitor messages.
				stateActionWrapper.setState(this);
				stateActionWrapper.setStateMachine(getStateMachine());
				stateActionWrapper.execute(context);
			} catch (Exception e) {
				// Any failure from the actions surfaces as a StateMachineException whose message
				// carries the original exception's toString text.
				throw new StateMachineException("In StateMachine's activate(Context),Exception:" + e.toString());
			}
		}
	}
	
	public StateMachine getStateMachine() {
		return this.stateMachine;
	}
	/**
	 * 获取状态转换集合
	 */
	@Override
	public HashMap<String, StateTransition> getTransitions() {
		return this.transitions;
	}
	
	public String getType() {
		return this.type;
	}
	
	/**
	 * 是否与用户产生交互
	 */
	@Override
	public boolean isInteractedState() {
		// A state counts as interactive only when its type is none of transStep, subStateMachine
		// or transFlow and it has no actions. For example, a "final" state without actions returns
		// true.
		if( !(State_Type_TransStep.equals(getType())) 
				&& !(State_Type_SubStateMachine.equals(getType())) 
				&& !(State_Type_TransFlow.equals(getType()))
				&& stateActionWrapper==null){
			return true;
		}
		return false;
	}
	
	public void setStateMachine(StateMachine stateMachine) {
		this.stateMachine=stateMachine;
	}
	public void setTransitions(HashMap<String, StateTransition> transitions) {
		this.transitions=transitions;
	}
	
	public void setType(String type) {
		this.type=type;
	}
	
	@Override
	public void addElement(ETPObject element) throws ETPException {
		// Only wrapper children are handled; any other element is ignored.
		if(ETPObjectWrapper.class.isInstance(element))
		{
			ETPObjectWrapper objectWrapper=(ETPObjectWrapper)element;
			String type=objectWrapper.getName();
			if("transitions".equals(type))
			{
				for(int i=0;i<objectWrapper.etpObjects.size();i++)
				{
					// Every child of a transitions group must be a StateTransition, or this cast
					// throws ClassCastException.
					StateTransition transition=(StateTransition)objectWrapper.etpObjects.get(i);
					// Transitions are keyed by name, so a later transition with the same name
					// replaces an earlier one.
					transitions.put(transition.getName(),transition);
				}
				return;
			}
			if("actions".equals(type))
			{
				// A later actions group replaces an earlier one.
				stateActionWrapper=(StateActionWrapper)element;
			}
		}
	}
	@Override
	public ETPObject instantiatedObject(Node node) throws ETPException {
		this.tagName=node.getNodeName();
		this.setName(getNodeAttributeValue(node, "id"));
		implClass=getNodeAttributeValue(node, "class");
		type=getNodeAttributeValue(node, "type");
		// The empty string stands for "no type", so getType and the comparisons in
		// isInteractedState never see null.
		if(type==null) type="";
		String chainStateMachine=getNodeAttributeValue(node, "linkContextTo");
		if(chainStateMachine==null || "".equals(chainStateMachine))
		{
			chainToMachine=true;
		}
		else
		{
			// Only the exact lowercase text "true" enables chaining; "TRUE" or "yes" give false.
			chainToMachine="true".equals(chainStateMachine)?true:false;
		}
		typeIdInfo=getNodeAttributeValue(node, "typeIdInfo");
		return this;
	}
	public StateActionWrapper getStateActionWrapper() {
		return stateActionWrapper;
	}
	public void setStateActionWrapper(StateActionWrapper stateActionWrapper) {
		this.stateActionWrapper = stateActionWrapper;
	}
	public String getTypeIdInfo() {
		return typeIdInfo;
	}
	public void setTypeIdInfo(String typeIdInfo) {
		this.typeIdInfo = typeIdInfo;
	}	
	
	public boolean isChainToMachine() {
		return chainToMachine;
	}
	public String toString(){
		StringBuffer buffer=new StringBuffer();
		// The counter is shared and static, so every increment here is matched by a decrement
		// before returning. The state's own tag is indented one level deeper than the caller, its
		// body two levels deeper, and its transitions three.
		StateMachine.tabCount++;
		for(int i=0;i<StateMachine.tabCount;i++){
			buffer.append("\t");
		}
		buffer.append("<"+tagName+" id = "+"\""+name+"\"");		
		// The type attribute is left out for the empty default that instantiatedObject stores.
		if(type!=null && type!="")
		{
			buffer.append(" type=\""+type+"\"");
		}
		if(implClass!=null){
			buffer.append(" implClass=\""+implClass+"\"");
		}
		buffer.append(">\r\n");
		StateMachine.tabCount++;
		if(this.stateActionWrapper!=null){
			buffer.append(stateActionWrapper.toString());
		}
		if(transitions.size()>0){
			for( int i=0;i<StateMachine.tabCount;i++){
				buffer.append("\t");
			}
			buffer.append("<transitions>\r\n");
			StateMachine.tabCount++;
			// Transitions are printed in HashMap iteration order, not in the order they were
			// defined.
			Iterator<StateTransition> iterators=transitions.values().iterator();
			while(iterators.hasNext()){
				StateTransition transition=iterators.next();
				buffer.append(transition.toString());
			}
			StateMachine.tabCount--;
			for( int i=0;i<StateMachine.tabCount;i++){
				buffer.append("\t");
			}
			buffer.append("</transitions>\r\n");
		}
		StateMachine.tabCount--;
		for( int i=0;i<StateMachine.tabCount;i++){
			buffer.append("\t");
		}
		buffer.append("</"+tagName+">\r\n");
		// Restores tabCount to its value on entry, which keeps sibling states aligned.
		StateMachine.tabCount--;
		return buffer.toString();
	}
	
}
