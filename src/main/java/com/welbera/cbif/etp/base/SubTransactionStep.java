package com.welbera.cbif.etp.base;

public class SubTransactionStep extends TransactionStep
{

  private static final long serialVersionUID = 3547292864622065134L;
  
  /**
   * Not supported by this step.
   * @param context
   * @return Returns -1, no support this method.
   */
  public int execute(Context context) throws TransactionFailException
  {
    // This step is run through doTransAction; execute always returns -1.
    return -1;
  }

  /**
   * Run a sub transaction flow which relate to current transaction step.
   * @param context 
   * @return the result of the sub flow, or the default result if it fails.
   * @throws Exception
   */
  public String doTransAction(Context context) throws Exception
  {
    try
    {
      // The sub flow to run is named by the "refId" parameter, which must be present and
      // non-empty.
      String refId = this.getParamValue("refId");
      if(refId == null || "".equals(refId))
      {
        throw new ETPException("refId is null in subflow " + this.getName());
      }
      TransactionFlow subTransFlow = ETPObjectFactory.getETPObjectFactory().getTransactionFlow(refId);
      subTransFlow.execute(context);
      // The sub flow reports its outcome in the context under this key. The value must be a
      // String.
      String successFlag = (String)context.getValueAt("transFlow_execute_result");
      return successFlag;
    }
    catch(Exception e)
    {
      ETPConstance.sendMessageToMonitor(new TransactionFailException("SubTransactionStep.execute()"
          +"run subflow " + this.getName() + " error:" + e.getMessage()));
    }
    // This is reached only after a failure, which has been sent to the monitor; the step's default
    // result is used instead.
    return super.doTransAction(context);
  }

}
