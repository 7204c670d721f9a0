package com.welbera.cbif.etp.base;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;

/**
 * <p>
 * ETPAdvice is the class of ETP Advice that represents a type transaction
 * </p>
 *
 */
public abstract class ETPAdvice extends ETPObject implements Advice {

	/**
	 * The map serves lookup by name; transStepNames keeps the order in which steps were added.
	 */
	private HashMap<String,TransactionStep> transSteps=new HashMap<String,TransactionStep>();
	private ArrayList<String> transStepNames=new ArrayList<String>();
	protected ETPAdvice()
	{
		super();
	}
	protected ETPAdvice(String name)throws ETPException
	{
		super(name);
	}
	/**
	 * Add a transactionStep; other element types are ignored.
	 * @param element the element to add
	 * @throws ETPException if a transactionStep with the same name already exists
	 */
	public void addElement(ETPObject element) throws ETPException {
		if(TransactionStep.class.isInstance(element)){
			// The duplicate check comes before either insert, so the list and the map always hold
			// the same names.
			if(transSteps.containsKey(element.getName())){
				throw new ETPException("In ETPAdvice "+this.getName()+", the transactionStep of  "+element.getName()+" define duplicate!");
			}else{
				transStepNames.add(element.getName());
				transSteps.put(element.getName(), (TransactionStep)element);
			}
		}
	}

	public ETPObject instantiatedObject(Node node) throws ETPException {
		// Only the tag name and id are read here; steps arrive later through addElement.
		this.setTagName(node.getNodeName());
		this.setName(getNodeAttributeValue(node, "id"));
		return this;
	}
	
	public HashMap<String, TransactionStep> getTransactionSteps() {
		return transSteps;
	}
	public ArrayList<String> getTransactionStepNames() {
		return transStepNames;
	}

	/**
	 * The steps in the order they were added, one level deeper than the advice.
	 */
	public String getChildElementStr() {
		StringBuffer sb = new StringBuffer();
		for (String stepName : transStepNames) {
			sb.append(transSteps.get(stepName).toString(2));
		}
		return sb.toString();
	}
	
}
