/*
 * Abstract base for configured transaction steps, built from an XML element's attributes. The id
 * attribute becomes the name, on…Do attributes become conditions, isReturnState becomes a flag,
 * and every other attribute becomes a parameter. doTransAction first runs validate, which pairs
 * the comma-separated "validators" and "sourceElements" parameters by position and checks each
 * context element against a type descriptor and definition. On any failure it returns "-100"
 * without calling the subclass's execute, and the error has already been stored in the context
 * under "transException" and sent to the monitor. The remaining helpers write advice result codes
 * to "etp_advice_result", read the session context and servlet objects from the context, and
 * render the step back to configuration text.
 */
package com.welbera.cbif.etp.base;

import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;
import com.welbera.cbif.etp.base.typeData.TypeDataDefinition;
import com.welbera.cbif.etp.base.typeData.TypeDescriptor;
import com.welbera.cbif.etp.session.CBISessMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 功能描述 事务步骤抽象类,实现了事务步骤需要处理的一些公共方法.
 * <p>继承类需要实现execute()方法完成自己的业务逻辑.</p>
 */
public abstract class TransactionStep extends ETPTransactionObject implements ITransactionStep{
	
	/**
	 * Keys have the form "on<event>Do" and values name the destination step. The map is filled
	 * from attributes at instantiation, and getConditions rebuilds it from transitions whenever
	 * any transitions are present.
	 */
	protected HashMap<String, String> conditions = new HashMap<String, String>();
	/**
	 * Holds every attribute other than id, isReturnState and the on…Do ones, for example
	 * "validators" and "sourceElements".
	 */
	protected HashMap<String, String> params = new HashMap<String, String>();
	
	/**
	 * Stays null until the first Transition is added, so readers must check it for null as well as
	 * for size.
	 */
	protected ArrayList<Transition> transition;
	
	/**
	 * Becomes true only when the attribute value is exactly "true"; "TRUE" or "yes" leave it
	 * false.
	 */
	private boolean isReturnState = false;

	/**
	 * 功能描述  为事务步骤添加Transition元素，其他类型的元素被忽略.
	 * <p></p>
	 * @param element Transition类型元素.
	 */
	public void addElement(ETPObject element) throws ETPException{
		if(Transition.class.isInstance(element)){
			if(transition == null){
				transition = new ArrayList<Transition>();
			}
			transition.add((Transition)element);
		}
	}
	
	/**
	 * 功能描述 判断事务流是否跳出当前事务流.
	 * <p></p>
	 * @return true为跳出,否则false.
	 */
	public boolean isReturnState(){
		return this.isReturnState;
	}
	
	/**
	 * 功能描述  事务步骤处理入口.
	 * <p>在执行事务步骤前，先对该步骤的执行所需要的数据进行验证.</p>
	 * <p>验证过程为处理事务步骤中validators和sourceElements两个属性,</p>
	 * <p>validators为进行验证的类型，sourceElements为进行验证数据的名称.
	 * 要求两个属性的子属性的数目相同，并且位置对应.</p>
	 * <p>没有验证属性的事务步骤都不进行验证.</p>
	 * @param ctx 需要处理的上下文对象.
	 * @return 事务步骤执行结果, 验证失败时为-100.
	 */
	public String doTransAction(Context ctx) throws TransactionFailException, Exception{
		
		// By the time this returns false, the failure detail has already been stored in ctx under
		// "transException".
		if(validate(ctx) == false){
			return String.valueOf(-100);
		}
		
		// The subclass's int result is returned as a string, so callers compare it with text such
		// as "-100".
		return String.valueOf(execute(ctx));
	}

	/**
	 * 功能描述  该方法会对事务步骤中定义过的属性进行验证，如果不验证直接返回true.
	 * <p></p>
	 * @param ctx 需要进行验证所用到的数据的上下文对象.
	 * @return true 为验证通过,否则false为验证失败.
	 */
	public boolean validate(Context ctx){
		
		// Validation runs only when "validators" is present and non-empty. Without it, even an
		// invalid "sourceElements" value passes.
		String typeDatas = getParamValue("validators");
		if(typeDatas == null || "".equals(typeDatas)){
			return true;
		}
		
		String sourceElements = getParamValue("sourceElements");
		
		// An empty "sourceElements" is not null. It reaches the split below as one empty name, and
		// the lookup or count check then fails.
		if(sourceElements == null){
			setETPException(ctx, new TransactionFailException("TransactionStep001", 
					"TransactionStep.validate()", "DataElements need to be validated can not be null.", ""));
			return false;
		}
		
		// The pieces are not trimmed. For example, validators "amount.positive,date" with
		// sourceElements "amt,txDate" checks amt against descriptor amount with definition
		// positive, and txDate against descriptor date with its default definition. A space after
		// a comma would become part of the name.
		String typeDataNames[] = typeDatas.split(",");
		
		String elements[] = sourceElements.split(",");
		
		if(typeDataNames.length != elements.length){
			setETPException(ctx, new TransactionFailException("TransactionStep002", 
					"TransactionStep.validate()", "DataElements ["+sourceElements+"] 's length is not equal to the typeDatas ["+
					typeDatas+"] 's length.", ""));
			return false;
		}
		// The loop stops at the first pair that fails, so at most one error is recorded per call.
		boolean isValidated = true;
		for(int i = 0; i < elements.length; i++){
			
			DataElement sourceData = null;
			
			try{
				
				sourceData = ctx.getElementAt(elements[i]);
				
			}catch(ETPException e){
				
				setETPException(ctx, new TransactionFailException("TransactionStep003", "TransactionStep.validate()", 
						"DataElement with name of ["+elements[i]+"] can not be found in the context ["+ctx.getName()+"].", ""));
				
				return false;				
			}
			
			// The split happens at the first dot only, so "a.b.c" gives descriptor "a" and
			// definition "b.c".
			int index = typeDataNames[i].indexOf(".");
			
			if(index == -1){
				// 只有描述且无定义的情况,则取默认定义进行验证
				isValidated = getTypeDesAndTypeDefiniation(ctx,sourceData,typeDataNames[i],null);
			}else{
				// 有描述且有定义的情况,则取相应的定义进行验证
				isValidated = getTypeDesAndTypeDefiniation(ctx,sourceData,typeDataNames[i].substring(0, index),
						typeDataNames[i].substring(index+1));
			}
			if(!isValidated){
				return false;
			}

		}
		return isValidated;
	}
	
	/**
	 * Resolves the descriptor through the object factory, then either the named definition or the
	 * default one when typeDefinition is null, and validates the element's value with it. Every
	 * failure records a TransactionFailException in ctx and returns false. Both lookup failures
	 * use code TransactionStep004.
	 */
	private boolean getTypeDesAndTypeDefiniation(Context ctx, DataElement sourceData,String typeDes,
			String typeDefinition){
		// 实例化数据描述
		TypeDescriptor typeDescriptor = ETPObjectFactory.getETPObjectFactory().getTypeDescriptor(typeDes);
		
		if(typeDescriptor == null){
			// 数据类型描述不存在
			setETPException(ctx, new TransactionFailException("TransactionStep004", "TransactionStep.validate()", 
					"Can not find the typeDescriptor ["+typeDes+"]", ""));
			return false;
		}
		
		// 实例化数据定义
		TypeDataDefinition typeDataDefinition = null;
		
		if(typeDefinition == null){
			// 描述没有定义，取默认定义
			typeDataDefinition = typeDescriptor.getDefaultTypeDataDefinition();
		}else{
			// 描述有定义的情况
			typeDataDefinition = typeDescriptor.getTypeDataDefinition(typeDefinition);
		}
		
		if(typeDataDefinition == null){
			// 数据类型定义不存在
			String temp = typeDefinition == null ? "typeDefault":typeDefinition;
			setETPException(ctx, new TransactionFailException("TransactionStep004", "TransactionStep.validate()", 
					"Can not find the typeDataDefinition ["+temp+"] in the typeDescriptor ["+typeDes+"]", ""));
			return false;
		}
		
		try{
			// A rejected value is signalled by ETPTypeDataException. Any other unchecked exception
			// from validate leaves this method and validate().
			typeDataDefinition.validate(sourceData.getValue(), "default", true, sourceData.getParams());
		}catch(ETPTypeDataException e){
			// The type exception's error code becomes the step failure's code and its message
			// becomes the error message. The exception is first tagged with the element and with
			// "descriptor" or "descriptor.definition".
			e.setDataElement(sourceData);
			// 有描述没定义的情况只记描述名,否则记"描述.定义"
			String typeDataDesAndDef = "";
			if(typeDefinition == null){
				typeDataDesAndDef = typeDes;
			}else{
				typeDataDesAndDef = typeDes+"."+typeDefinition;
			}
			e.setTypeDescriptorName(typeDataDesAndDef);
			setETPException(ctx, new TransactionFailException(e.getErrorCode(),"TransactionStep.validate()",
				"DataElement validate failed.",e.getMessage()));
			return false;
			
		}
		return true;
	}
	
	/**
	 * 功能描述 根据节点属性初始化事务步骤.
	 * <p>id为步骤名, on*Do为条件, isReturnState为是否跳出标志, 其余属性为参数.</p>
	 */
	public ETPObject instantiatedObject(Node node)throws ETPException{
		
		// The superclass reads its part of the node first; the loop below then sorts every
		// attribute into name, conditions, the return flag or params.
		super.instantiatedObject(node);
		
		setTagName(node.getNodeName());
		
		NamedNodeMap attrMap = node.getAttributes();
		
		for(int i=0;i<attrMap.getLength();i++){
			
			Node attrNode = attrMap.item(i);
			
			String attrName = attrNode.getNodeName();
			
			String attrValue = attrNode.getNodeValue();

			if("id".equals(attrName)){
				
				this.setName(attrValue);
				
			}else if(attrName.startsWith("on")&&attrName.endsWith("Do")){
				
				conditions.put(attrName, attrValue);
				
			}else if("isReturnState".equals(attrName)){
				this.isReturnState = "true".equals(attrValue);
			}else{
				if(attrName != null){
					params.put(attrName,attrValue);
				}
			}
		}
		return this;
	}

	public String getTagName(){
		return tagName;
	}
	
	public void setTagName(String tagName){
		this.tagName = tagName;
	}
	
	public HashMap<String,String> getParams(){
		return this.params;
	}
	
	public String getParamValue(String key){
		return params.get(key);
	}

	/**
	 * When transitions exist, the attribute-derived conditions are discarded and rebuilt from
	 * them. For example, a Transition with id "0" and dest "stepB" yields "on0Do" → "stepB". The
	 * field itself is changed, so toString shows the rebuilt map after this has been called.
	 */
	public HashMap<String,String> getConditions(){
		if(transition != null && transition.size() > 0){
			conditions.clear();
			for(int i = 0; i < transition.size(); i++){
				Transition temp = (Transition)transition.get(i);
				String transitionName = temp.getName();
				transitionName = "on"+transitionName+"Do";
				conditions.put(transitionName, temp.getDest());
			}
		}
		return conditions;
	}
	
	/**
	 * 功能描述  设置异常对象.
	 * <p></p>
	 * @param ctx 设定上下文对象.
	 * @param etpExcep 添加的异常对象.
	 */
	public void setETPException(Context ctx,ETPException etpExcep){
		// Tries to add the entry first. If that throws anything, for example because the key
		// already exists, it overwrites the entry with setValueAt. Failures of that fallback are
		// ignored, and the monitor is notified in every case.
		try {
			ctx.addValueAt("transException", etpExcep);
		} catch (Exception e) {
			try {
				try {
					ctx.setValueAt("transException", etpExcep);
				} catch (ETPTypeDataException e1) {
				}
			} catch (ETPObjectNotFoundException e1) {
			}
		}
		
		ETPConstance.sendMessageToMonitor(etpExcep);
	}
	
	/**
	 * 功能描述  设置异常信息.
	 * <p></p>
	 * @param ctx 设定上下文对象.
	 * @param msg 添加的异常信息.
	 */
	public void setETPExceptionMSG(Context ctx,String msg){
		// Same add-then-overwrite pattern under "exceptionMSG", but nothing is sent to the
		// monitor.
		try {
			ctx.addValueAt("exceptionMSG", msg);
		} catch (Exception e) {
			try {
				try {
					ctx.setValueAt("exceptionMSG", msg);
				} catch (ETPTypeDataException e1) {
				}
			} catch (ETPObjectNotFoundException e1) {
			}
		}
	}
	
	/**
	 * 功能描述  设置事务流出错的返回值.
	 * <p></p>
	 * @param ctx 待设置的上下文对象.
	 */
	public void setAdviceFailureValue(Context ctx){
		// Code -1 marks failure. -2 and -3, written by the next two methods, mark termination and
		// mistake. All three share the "etp_advice_result" key, so the last one written wins.
		try {
			ctx.addValueAt("etp_advice_result", -1);
		} catch (Exception e) {
			try {
				try {
					ctx.setValueAt("etp_advice_result", -1);
				} catch (ETPTypeDataException e1) {
				}
			} catch (ETPObjectNotFoundException e1) {
			}
		}
	}
	
	/**
	 * 功能描述  设置事务流中断的返回值.
	 * <p></p>
	 * @param ctx 待设置的上下文对象.
	 */
	public void setAdviceTerminateValue(Context ctx){
		try {
			ctx.addValueAt("etp_advice_result", -2);
		} catch (Exception e) {
			try {
				try {
					ctx.setValueAt("etp_advice_result", -2);
				} catch (ETPTypeDataException e1) {
				}
			} catch (ETPObjectNotFoundException e1) {
			}
		}
	}
	
	/**
	 * 功能描述  设置事务流遇上错误的返回值.
	 * <p></p>
	 * @param ctx 待设置的上下文对象.
	 */
	public void setAdviceMistakeValue(Context ctx){
		try {
			ctx.addValueAt("etp_advice_result", -3);
		} catch (Exception e) {
			try {
				try {
					ctx.setValueAt("etp_advice_result", -3);
				} catch (ETPTypeDataException e1) {
				}
			} catch (ETPObjectNotFoundException e1) {
			}
		}
	}
	
	/**
	 * 功能描述  取到web处理的Session对象.
	 * <p></p>
	 * @param ctx 上下文文对象.
	 * @return 通过session id 获取到的session对象Context.
	 */
	public Context getSessCtx(Context ctx){
		// Any exception, including a missing session for this id, is reported to the monitor and
		// turned into a null result.
		try {
			Context sessCtx = CBISessMgr.getInstance().
				getSessDataBySessionId(ctx.getSessionId()).getContext();
			return sessCtx;
		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor("Fail to get session context:"+e.getMessage());
		}
		return null;
	}
	
	/**
	 * 功能描述  设定Context中的值，如果不存在该值则在Context中添加它.
	 * <p></p>
	 * @param ctx 上下文对象.
	 * @param name 要设定的值的名称.
	 * @param value 要设定的值.
	 */
	public void setValue(Context ctx, String name, Object value){
		// Unlike the helpers above, only ETPObjectExistException falls back to setValueAt. A
		// failure of that fallback is sent to the monitor instead of being thrown.
		try {
			ctx.addValueAt(name, value);
		} catch (ETPObjectExistException e) {
			try {
				ctx.setValueAt(name, value);
			} catch (ETPException e1) {
				ETPConstance.sendMessageToMonitor(e1);
			}
		}
	}

	public String toString(){
		return this.toString(0);
	}
	
	/**
	 * Writes the conditions field directly rather than through getConditions, then the params. It
	 * self-closes when there are no transitions; otherwise it nests each transition one tab deeper
	 * and writes a closing tag at the original indent.
	 */
	public String toString(int tabCount){
		StringBuffer sb = new StringBuffer("");
		for(int i = 0; i < tabCount; i++){
			sb.append("\t");
		}
		sb.append("<");
		sb.append(tagName);
		sb.append(" ");
		if(getName() != null){
			sb.append(" id= \"");
			sb.append(getName());
			sb.append("\" ");
		}
		Iterator<String> condKeys = conditions.keySet().iterator();
		while(condKeys.hasNext()){
			String key = (String)condKeys.next();
			String value = (String)conditions.get(key);
			sb.append(key);
			sb.append("=\"");
			sb.append(value);
			sb.append("\" ");
		}
		Iterator<String> paramKeys = params.keySet().iterator();
		while(paramKeys.hasNext()){
			String key = (String)paramKeys.next();
			String value = (String)params.get(key);
			sb.append(key);
			sb.append("=\"");
			sb.append(value);
			sb.append("\" ");
		}
		if(transition != null && transition.size() > 0){
			tabCount++;
			sb.append(">\n");
			for(int i = 0; i < transition.size(); i++){
				sb.append(transition.get(i).toString(tabCount));
			}
			tabCount--;
			for(int i = 0; i < tabCount; i++){
				sb.append("\t");
			}
			sb.append("</");
			sb.append(tagName);
			sb.append(">\n");
		}else{
			sb.append("/>\n");
		}
		return sb.toString();
	}

	public ArrayList<Transition> getTransition(){
		return transition;
	}
	
	public void setTransition(ArrayList<Transition> transition){
		this.transition =transition;
	}
	
	/**
	 * 功能描述 从上下文获得httpServletRequest对象.
	 * <p></p>
	 * @param ctx 上下文对象.
	 * @return 从上下文获得到的httpServletRequest对象.
	 */
	public HttpServletRequest getHttpServletRequest(Context ctx){
		// Returns null when "httpServletRequest" is absent from the context. A value of another
		// type makes the cast throw ClassCastException.
		HttpServletRequest httpServletRequest;
		try {
			httpServletRequest = (HttpServletRequest)ctx.getValueAt("httpServletRequest");
			return httpServletRequest;
		} catch (ETPObjectNotFoundException e) {
		}
		return null;
	}

	/**
	 * 功能描述 从上下文获得HttpServletResponse对象.
	 * <p></p>
	 * @param ctx 上下文对象.
	 * @return 从上下文获得到的HttpServletResponse对象.
	 */
	public HttpServletResponse getHttpServletResponse(Context ctx){
		HttpServletResponse httpServletResponse;
		try {
			httpServletResponse = (HttpServletResponse)ctx.getValueAt("httpServletResponse");
			return httpServletResponse;
		} catch (ETPObjectNotFoundException e) {
		}
		return null;
	}

	/**
	 * Subclass business logic. It runs only after validate passes, and doTransAction returns its
	 * result as a string.
	 */
	public abstract int execute(Context ctx) throws TransactionFailException, Exception;
	
}
