package com.welbera.cbif.etp.base;

import java.lang.reflect.Method;

import org.w3c.dom.Node;

/**
 * <p>
 * Descripted the action for each step.
 * It include just the name of the step and type of the step indicate
 * the transactionstep to dispatch to corresponding objects to execute
 * the step </p>
 */

public abstract class DispatchTransactionStep extends TransactionStep {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 6883974364485251133L;

	/**
	 * Name of a public no-argument method to dispatch to. When null or blank, execute(Context)
	 * runs instead.
	 */
	private String method;
	
	/**
	 * Current Context
	 */
	private Context transContext;
	
	/**
	 * if this.method setted ,this one will be
	 * invoked by reflection fashion,otherwise
	 * execute(context) will be invoked directly.
	 * @param context the transaction context
	 * @return status code as a string
	 * @throws TransactionFailException defined as a exception to be a sub of ETPException
	 * @throws Exception
	 */
	public String doTransAction(Context context)
			throws TransactionFailException, Exception {
		if(!validate(context)){
			// A failed validate returns "-100" and runs nothing.
			return String.valueOf(-100);
		}
		if(this.method==null || "".equals(this.method.trim())){
			return String.valueOf(this.execute(context));
		}else{
			Method methodObj=null;
			//check the method is existed and the method contains no paramaters
			try{
				// getMethod finds only public methods, inherited ones included. A null
				// parameter-type array means no parameters.
				methodObj=getClass().getMethod(this.method, null);
			}catch(Exception e){
				throw new TransactionFailException(
						"TransactionStep005",
						"TransactionStep.doTransAction()",
						"Can not find the method ["+getMethod()+"()] in the DispatchTransactionStep ["+getName()+"], please check the method name and make sure the method cantains NO parameters.",
						"");
			}
			// The dispatched method gets its context through getTransContext, which reads a field.
			// The lock stops a concurrent call on the same instance from swapping the context
			// before invoke. The field keeps the last context after the call returns.
			synchronized(this){
				this.transContext=context;
				try{
					// The result goes through String.valueOf, so a void method gives "null".
					return String.valueOf(methodObj.invoke(this, null));
				}catch(Exception e){
					throw new TransactionFailException(
							"TransactionStep006",
							"TransactionStep.doTransAction()",
							"The method ["+getMethod()+"] in the DispatchTransactionStep ["+this.getName()+"] can not be executed, please check the method.",
							e.getCause()!=null?e.getCause().toString():e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Default execution when no method is configured; does nothing and returns 0.
	 */
	public int execute(Context context) throws TransactionFailException,
	Exception {
		return 0;
	}
	
	/**
	 * Instantial the step and read the "method" parameter that names the
	 * no-argument method to dispatch to.
	 */
	@Override
	public ETPObject instantiatedObject(Node node) throws ETPException {
		super.instantiatedObject(node);
		//judge the method property
		method=super.getParamValue("method");
		// A missing method is only logged; execution falls back to execute(Context).
		if(method==null || "".equals(method.trim())){
			ETPConstance.sendMessageToMonitor("The method does not config in the DispatchTransactionStep ["+this.getName()+"],then execute the default method [execute(Context context)]. ");
		}
		return this;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Context getTransContext() {
		return transContext;
	}

	
}
