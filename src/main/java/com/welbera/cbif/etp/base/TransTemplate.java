/*
 * Builds a transaction template from an XML element and runs its before and after interceptor
 * steps. instantiatedObject reads the id, transFlowContext and refTransTemplate attributes and
 * passes the node to setValidatorClass. The loader then hands child objects to addElement, which
 * keeps format elements plus at most one before advice and one after advice. beforeExecute and
 * afterExecute take their steps from the stored advice through the advice getters, which return
 * null when no advice is set. They run those steps with the inherited execute and then return
 * checkAdviceValue(ctx). clone and toString copy the template or render it back as configuration
 * text.
 */
package com.welbera.cbif.etp.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Node;

/**
 * 功能描述  事务模板：支持事务执行前和执行后的拦截器，拦截器支持事务模板的所有功能.
 * <p>配置元素</p>
 * <p>&lt;TransTemplate
 * <p>  id=模板名称
 * <p>  transFlowContext=对应事务流上下文名
 * <p>  refTransTemplate=对应事务模板名
 * <p>  validator=验证器类名 ...&gt;
 * <p>  beforeAdvice 拦截前
 * <p>  ......
 * <p>  afterAdvice  拦截后
 * <p>  ......
 * <p>&lt;/TransTemplate&gt;
 */
public class TransTemplate extends TransactionFlow implements BeforeAdvice, AfterAdvice {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Set only by addElement; a later after-advice element replaces an earlier one. While it is
	 * null, the after getters return null and afterExecute runs no steps.
	 */
	private ETPAfterAdvice afterAdvice;
	private ETPBeforeAdvice beforeAdvice;
	
	/**
	 * Checks the types in order: FormatElement first, then after advice, then before advice. An
	 * object matching none of them is dropped without an error.
	 */
	public void addElement(ETPObject element) throws ETPException {
		if(FormatElement.class.isInstance(element)){
			addFormatElement((FormatElement)element);
		}else if(ETPAfterAdvice.class.isInstance(element)){
			afterAdvice = (ETPAfterAdvice)element;
		}else if(ETPBeforeAdvice.class.isInstance(element)){
			beforeAdvice = (ETPBeforeAdvice)element;
		}
	}

	public ETPObject instantiatedObject(Node node) throws ETPException {
		
		try{

			// Every step below sits in one try block, so a missing id or a self reference surfaces
			// only through the rewrapped exception thrown at the end.
			setTagName(node.getNodeName());
			
			String id = getNodeAttributeValue(node, "id");
			
			// A null id, or one that is only whitespace, is rejected. A valid id is stored
			// trimmed, so " pay " becomes "pay".
			if(id == null || "".equals(id.trim())){
				throw new ETPException("TransTemplate catched exception.", 
						"TransTemplate.instantiatedObject(Node)", "TransTemplate 's id can NOT be NULL.");
			}
			
			setName(id.trim());
			
			setTransFlowCtxName(getNodeAttributeValue(node, "transFlowContext"));
			
			String transTemplateName = getNodeAttributeValue(node, "refTransTemplate");
			
			// Stops a template from naming itself as its reference. The attribute is trimmed only
			// for this comparison and is stored untrimmed below.
			if(transTemplateName != null && this.getName().equals(transTemplateName.trim())){
				throw new ETPException("TransTemplate catched exception.", 
						"TransTemplate.instantiatedObject(Node)", "TransTemplate 's id can not be equal with the name of transTemplate .");
			}
			
			setRefTransTemplateName(transTemplateName);
			
			// With no transFlowContext attribute, no context is looked up or set here.
			if(getTransFlowCtxName() != null){
				// 上下文名为 "模板名-事务流上下文名"
				setContext(ETPObjectFactory.getETPObjectFactory().getContext(getName()+"-"+getTransFlowCtxName()));
			}
			
			//设定TransactionFlowValidator，并放到Context中
			setValidatorClass(node);
			
		}catch(Exception e){
			// Any failure above, including the ETPExceptions thrown in this method, is replaced by
			// one exception whose text is this prefix plus the original message. The original
			// location and title are lost.
			throw new ETPException("TransactionFlow catched exception: " +
					"TransactionFlow.instantiatedObject(Node) "+e.getMessage());
		}
		
		return this;
	}

	public boolean beforeExecute(Context ctx) throws TransactionFailException, ETPObjectNotFoundException,
			Exception {
		
		// Steps run only when a before advice exists and holds at least one step. Either way the
		// caller gets checkAdviceValue(ctx), so a template with no advice still reports that
		// value.
		if(getBeforeTransactionSteps()!=null && getBeforeTransactionSteps().size()>0){
			// 执行事务步骤
			execute(ctx, getBeforeTransactionSteps(), getBeforeTransStepNames());
		}
		
		return checkAdviceValue(ctx);
	}

	public boolean afterExecute(Context ctx) throws TransactionFailException, ETPObjectNotFoundException, Exception {
		
		// Same rule as beforeExecute, applied to the after advice's steps and step names.
		if(getAfterTransactionSteps()!=null && getAfterTransactionSteps().size()>0){
			// 执行事务步骤
			execute(ctx, getAfterTransactionSteps(), getAfterTransStepNames());
		}
		
		return checkAdviceValue(ctx);
		
	}

	/**
	 * Returns null rather than an empty map when no before advice was added; both execute methods
	 * check for that.
	 */
	public HashMap<String, TransactionStep> getBeforeTransactionSteps() {
		if(this.beforeAdvice != null)
			return beforeAdvice.getBeforeTransactionSteps();
		return null;
	}

	public HashMap<String, TransactionStep> getAfterTransactionSteps() {
		if(this.afterAdvice != null)
			return afterAdvice.getAfterTransactionSteps();
		return null;
	}

	/**
	 * The step names come from the same advice as the step map, so the two stay paired when passed
	 * to execute.
	 */
	public ArrayList<String> getBeforeTransStepNames() {
		if(this.beforeAdvice != null)
			return beforeAdvice.getBeforeTransStepNames();
		return null;
	}

	public ArrayList<String> getAfterTransStepNames() {
		if(this.afterAdvice != null)
			return afterAdvice.getAfterTransStepNames();
		return null;
	}

	/**
	 * Writes id, transFlowContext and the validator's class name only when each is non-null. Each
	 * advice is rendered one tab deep, and each format element becomes a refFormat tag carrying
	 * its name.
	 */
	public String toString(){
		
		StringBuffer sb = new StringBuffer("");
		sb.append("<");
		sb.append(tagName);
		
		if(getName() != null){
			sb.append(" id= \"");
			sb.append(getName());
			sb.append("\"");
		}
		
		if(getTransFlowCtxName() != null){
			sb.append(" ");
			sb.append("transFlowContext");
			sb.append("= \"");
			sb.append(getTransFlowCtxName());
			sb.append("\"");
		}
		
		if(getTransFlowValidator() != null){
			sb.append(" ");
			sb.append("validator");
			sb.append("= \"");
			sb.append(getTransFlowValidator().getClass().getName());
			sb.append("\"");
		}
		sb.append(" >\n");
		
		if(this.beforeAdvice != null){
			sb.append(this.beforeAdvice.toString(1));
		}
		
		if(this.afterAdvice != null){
			sb.append(this.afterAdvice.toString(1));
		}
		
		if(getFormatElements().isEmpty()== false){
			Iterator<String> keys = getFormatElements().keySet().iterator();
			while(keys.hasNext()){
				
				FormatElement formatElement = getFormatElement((String)keys.next());
				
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
		sb.append("\n");
		sb.append("</");
		sb.append(tagName);
		sb.append(">\n");
		
		return sb.toString();
	}
	
	/**
	 * The copy shares the same advice objects, format elements and validator with this template.
	 * They are not duplicated.
	 */
	public TransTemplate clone() {
		// The context is not copied. The copy calls resetContext instead, so the clone does not
		// keep this template's context object.
		TransTemplate tempTransTemplate = new TransTemplate();
		tempTransTemplate.setTagName(this.getTagName());
		tempTransTemplate.setName(this.getName());
		tempTransTemplate.setTransFlowCtxName(this.getTransFlowCtxName());
		tempTransTemplate.setRefTransTemplateName(this.getRefTransTemplateName());
		tempTransTemplate.afterAdvice = this.afterAdvice;
		tempTransTemplate.beforeAdvice = this.beforeAdvice;
		tempTransTemplate.getFormatElements().putAll(this.getFormatElements());
		tempTransTemplate.setTransFlowValidator(this.getTransFlowValidator());
		tempTransTemplate.resetContext();
		return tempTransTemplate;
	}
	
}
