/*
 * Models a configured business transaction. It is parsed from an XML node, holds named format
 * elements and an ordered set of transaction steps, and runs them against a per-thread Context. A
 * run goes execute(Context), then preExecute, then an optional TransTemplate beforeExecute, then
 * the step loop in execute(Context, steps, names), then afterExecute, a commit or rollback, and
 * postExecute. Each step returns a numeric string, and that result picks the next step through its
 * on<result>Do, onOtherDo or default next/end conditions. A transaction manager service found in
 * the context chain drives per-step and flow-level transactions and is registered with
 * TransactionSynchronizer while the flow runs.
 */
package com.welbera.cbif.etp.base;

import com.welbera.cbif.cbi.base.CBIEntity;
import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;
import com.welbera.cbif.etp.services.transaction.ETPTransaction;
import com.welbera.cbif.etp.services.transaction.ETPTransactionManager;
import com.welbera.cbif.etp.services.transaction.TransactionDefine;
import com.welbera.cbif.etp.services.transaction.TransactionSynchronizer;
import com.welbera.cbif.monitor.MonitorMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Node;

public class TransactionFlow
  extends ETPTransactionObject
  implements ITransactionFlow
{
  private static final long serialVersionUID = 1935323580457058705L;
  /**
   * Holds the Context per thread. getContext returns null on any thread that has not called
   * setContext or resetContext, and instantiatedObject sets it only on the thread doing the parse.
   */
  private ThreadLocal<Context> context = new ThreadLocal<Context>();

  /**
   * Name from the transFlowContext attribute. The context is fetched from the factory as
   * "<id>-<this name>", so id pay with name ctx gives "pay-ctx".
   */
  private String transFlowCtxName;

  /**
   * Id of another flow whose formats and steps are adopted during instantiatedObject.
   */
  private String refTransFlowName;
  private String refTransTemplateName;
  private TransactionFlowValidator transFlowValidator;
  /**
   * Keyed by the format's alias when it is non-blank, otherwise by its name. getFormatElement must
   * be given that same key.
   */
  private HashMap<String, FormatElement> formatElements = new HashMap<String, FormatElement>();

  /**
   * Steps by name. Names are unique within one flow, which addElement enforces.
   */
  private HashMap<String, TransactionStep> transSteps = new HashMap<String, TransactionStep>();

  /**
   * Step names in the order they were added. This order is the default run order, the index space
   * used by condition jumps and the print order of toString.
   */
  private ArrayList<String> transStepNames = new ArrayList<String>();

  public static final String TRANSFLOW_EXECUTE_RESULT = "transFlow_execute_result";

  @Override
  public void addElement(ETPObject element)
    throws ETPException
  {
    // Elements that are neither formats nor steps are ignored without error.
    if (FormatElement.class.isInstance(element)) {
      addFormatElement((FormatElement)element);
    }
    else if (TransactionStep.class.isInstance(element)) {
      if (this.transSteps.containsKey(element.getName())) {
        throw new ETPException(new StringBuilder().append("In TransactionFlow ").append(getName()).append(", the transactionStep of  ").append(element.getName()).append(" define duplicate!").toString());
      }

      // The name is appended only after the duplicate check, so the list and the map stay the same
      // size.
      this.transStepNames.add(element.getName());
      this.transSteps.put(element.getName(), (TransactionStep)element);
    }
  }

  public void addFormatElement(FormatElement formatElement) throws ETPException {
    String fmtName = formatElement.getName();
    String fmtAlias = formatElement.getAlias();
    String key = fmtName;
    // An alias made only of spaces counts as absent, so the name becomes the key.
    if ((fmtAlias != null) && (!"".equals(fmtAlias.trim())))
      key = fmtAlias;
    // A second format with the same alias, or a name equal to an existing alias, collides here and
    // raises an ETPException.
    if (getFormatElements().containsKey(key)) {
      throw new ETPException(new StringBuilder().append("In transactionFlow ").append(getName()).append(",Format of ").append(fmtName).append(" define duplicate!").toString());
    }
    this.formatElements.put(key, formatElement);
  }

  @Override
  public ETPObject instantiatedObject(Node node) throws ETPException
  {
    try {
      super.instantiatedObject(node);
      setTagName(node.getNodeName());

      String id = getNodeAttributeValue(node, "id");
      // id is mandatory, and a blank id aborts parsing. The trimmed id becomes the flow's name.
      if ((id == null) || ("".equals(id.trim()))) {
        throw new ETPException("TransactionFlow catched exception.", "TransactionFlow.instantiatedObject(Node)", "TransactionFlow 's id can NOT be NULL.");
      }

      setName(id.trim());

      setTransFlowCtxName(getNodeAttributeValue(node, "transFlowContext"));

      // transFlowContext is also mandatory, because the per-thread context is fetched by it below.
      if ((getTransFlowCtxName() == null) || ("".equals(getTransFlowCtxName().trim())))
      {
        throw new ETPException("TransactionFlow catched exception.", "TransactionFlow.instantiatedObject(Node)", "TransactionFlow 's context name can NOT be NULL.");
      }

      String transTemplateName = getNodeAttributeValue(node, "refTransTemplate");
      if (transTemplateName != null) {
        // A flow may not reference a template that carries its own id.
        if (getName().equals(transTemplateName.trim())) {
          throw new ETPException("TransactionFlow catched exception.", "TransactionFlow.instantiatedObject(Node)", "TransactionFlow 's id can not be equal with the name of transTemplate .");
        }

        setRefTransTemplateName(transTemplateName);
      }

      if (getTransFlowCtxName() != null) {
        // Sets the context only for the thread running this parse. Other threads get theirs
        // through resetContext.
        setContext(ETPObjectFactory.getETPObjectFactory().getContext(new StringBuilder().append(getName()).append("-").append(getTransFlowCtxName()).toString()));
      }

      setValidatorClass(node);

      setRefTransFlowName(getNodeAttributeValue(node, "refTransFlow"));

      // The referenced flow must already be known to the factory. If the factory returns null,
      // nothing is inherited and no error is raised.
      if ((this.refTransFlowName != null) && (!"".equals(this.refTransFlowName)))
      {
        TransactionFlow refTransFlow = ETPObjectFactory.getETPObjectFactory().getTransactionFlow(this.refTransFlowName);

        if (refTransFlow != null) {
          HashMap temp = refTransFlow.getFormatElements();
          Iterator keys = temp.keySet().iterator();
          while (keys.hasNext()) {
            // Inherited formats pass through addElement, so an inherited key that is already
            // present raises the duplicate error.
            addElement((FormatElement)temp.get(keys.next()));
          }

          // The referenced flow's own list and map objects are adopted rather than copied, and
          // they replace any steps this flow held until now.
          setTransactionStepNames(refTransFlow.getTransactionStepNames());
          setTransactionSteps(refTransFlow.getTransactionSteps());
        }
      }
      return this;
    } catch (Exception e) {
      // Every failure, including the ETPExceptions raised above, is rewrapped into a new
      // ETPException that keeps only the original message.
      throw new ETPException(new StringBuilder().append("TransactionFlow catched exception: TransactionFlow.instantiatedObject(Node) ").append(e.getMessage()).toString());
    }
  }

  protected void setValidatorClass(Node node)
  {
    // The validator attribute names a class with a public no-argument constructor. If
    // instantiation fails, it is only reported to the monitor and the validator stays unset, so
    // validate returns null.
    String validatorClass = getNodeAttributeValue(node, "validator");
    if (validatorClass != null)
      try {
        setTransFlowValidator((TransactionFlowValidator)Class.forName(validatorClass).newInstance());
      } catch (Exception e) {
        ETPConstance.sendMessageToMonitor(new ETPException(new StringBuilder().append("Can't instantiate the TransactionFlowValidator of ").append(validatorClass).append(" for the TransactionFlow of ").append(getName()).toString(), "TransactionFlow.setValidatorClass(Node)", e.getMessage()));
      }
  }

  /**
   * Runs the steps starting at index 0, follows each step's conditions and returns the same
   * context object. A step with its own transaction is committed or rolled back right after it
   * runs. A result of -1 or less marks failure in the context for the caller, but the loop still
   * continues along the step's conditions. An exception from a step rolls back its transaction and
   * propagates, which ends the loop.
   */
  protected Object execute(Context context, HashMap<String, TransactionStep> transSteps, ArrayList<String> transStepNames)
    throws TransactionFailException, ETPObjectNotFoundException, Exception
  {
    // Makes this flow's formats reachable from the context while the steps run. postExecute sets
    // them back to null.
    context.setFormatElements(getFormatElements());

    // Every iteration reassigns these three before reading them.
    String transStepExecuteResult = "";
    String transStepCondition = "";
    String transStepConditionValue = "";
    ETPTransactionManager transactionManager = getETPTransactionManager(context);

    for (int i = 0; i < transStepNames.size(); i++) {
      String transStepName = (String)transStepNames.get(i);
      TransactionStep transStep = (TransactionStep)transSteps.get(transStepName);
      HashMap conditions = transStep.getConditions();
      ETPConstance.sendMessageToMonitor(new MonitorMsg("TransactionStep", new StringBuilder().append(getName()).append("-").append(transStep.getName()).toString(), context, new StringBuilder().append("业务操作步骤[").append(transStep.getName()).append("]开始运行 ... ...").toString(), null));

      TransactionDefine trxDef = transStep.getTransactionDef();
      ETPTransaction transaction = null;
      boolean isServiceTrxDef = false;
      // A step with a TransactionDefine opens its own transaction. trxType 1 makes that
      // transaction commit or roll back per step.
      if ((transactionManager != null) && (trxDef != null)) {
        transaction = transactionManager.getTransaction(trxDef);
      }
      // When the step has no transaction of its own and none is bound to the thread by
      // TransactionSynchronizer, the manager's no-argument commit and rollBack are used instead.
      if ((transaction == null) && (TransactionSynchronizer.getTransaction() == null)) isServiceTrxDef = true;

      long transStepStart = System.currentTimeMillis();
      try
      {
        transStepExecuteResult = transStep.doTransAction(context);

        // The result must parse as an integer. A non-numeric result throws NumberFormatException,
        // which the catch below handles like any step exception. For example, "-1" rolls back
        // while "0" or "2" commits.
        if (Integer.valueOf(transStepExecuteResult).intValue() <= -1) {
          if (transactionManager != null)
          {
            if ((trxDef != null) && (1 == trxDef.getTrxType()))
              transactionManager.rollBack(transaction);
            else if (isServiceTrxDef) {
              transactionManager.rollBack();
            }

            try
            {
              // The failure marker is added, or overwritten when it already exists, so the latest
              // failing result is the one kept. It is written only when a transaction manager
              // exists.
              context.addValueAt("TransactionStep_Excute_Fail", transStepExecuteResult);
            }
            catch (ETPObjectExistException e) {
              context.setValueAt("TransactionStep_Excute_Fail", transStepExecuteResult);
            }
          }
        }
        else if (transactionManager != null) {
          if ((trxDef != null) && (1 == trxDef.getTrxType()))
            transactionManager.commit(transaction);
          else if (isServiceTrxDef)
            transactionManager.commit();
        }
      }
      catch (Exception e) {
        // Rollback uses the same per-step or no-argument choice as on the normal path, and the
        // exception is then rethrown unchanged.
        if (transactionManager != null)
          if ((trxDef != null) && (1 == trxDef.getTrxType()))
            transactionManager.rollBack(transaction);
          else if (isServiceTrxDef) {
            transactionManager.rollBack();
          }
        throw e;
      }

      // Steps flagged to return state publish "<stepName>.<result>" under CBI_STATE_NODE, so step
      // check returning 0 gives "check.0". The value is set if the key exists and added otherwise.
      if (transStep.isReturnState())
      {
        String nextTransitionName = new StringBuilder().append(transStepName).append(".").append(transStepExecuteResult).toString();
        try
        {
          context.setValueAt("CBI_STATE_NODE", nextTransitionName);
        } catch (Exception ee) {
          context.addElement(new DataElement("CBI_STATE_NODE", nextTransitionName));
        }
      }

      // These two values outlive the loop: the flow-level execute copies lastTransStepResult into
      // TRANSFLOW_EXECUTE_RESULT.
      setValueAt(context, "lastTransStepName", transStep.getName());
      setValueAt(context, "lastTransStepResult", transStepExecuteResult);

      ETPConstance.sendMessageToMonitor(new MonitorMsg("TransStep_timeConsume", new StringBuilder().append(getName()).append("-").append(transStep.getName()).toString(), null, new StringBuilder().append("业务操作步骤[").append(transStep.getName()).append("]执行耗时：").toString(), String.valueOf(System.currentTimeMillis() - transStepStart)));

      ETPConstance.sendMessageToMonitor(new MonitorMsg("TransactionStep", new StringBuilder().append(getName()).append("-").append(transStep.getName()).toString(), context, new StringBuilder().append("业务操作步骤[").append(transStep.getName()).append("]运行结束,返回状态: ").append(transStepExecuteResult).append(".").toString(), null));

      // Condition lookup for result 0 first tries "on0Do", then "onOtherDo". If both are null or
      // empty, the step falls through to "next", or to "end" when it is the last name in the list.
      transStepCondition = new StringBuilder().append("on").append(transStepExecuteResult).append("Do").toString();

      transStepConditionValue = (String)conditions.get(transStepCondition);
      if ((transStepConditionValue == null) || ("".equals(transStepConditionValue))) {
        transStepConditionValue = (String)conditions.get("onOtherDo");
      }
      if ((transStepConditionValue == null) || ("".equals(transStepConditionValue))) {
        if (i + 1 < transStepNames.size()) {
          transStepConditionValue = "next";
        }
        else {
          transStepConditionValue = "end";
        }

      }

      // Any value other than next or end (compared ignoring case) is taken as the name of the step
      // to run next, which may come earlier or later in the list.
      if (!("next".equalsIgnoreCase(transStepConditionValue))) {
        if ("end".equalsIgnoreCase(transStepConditionValue)) {
          break;
        }

        // jump to the named step; the loop increment lands on its index
        i = getTransStepIndex(transStepConditionValue, transStepNames) - 1;

        // getTransStepIndex returns -1 when no step matches, so an unknown name makes i equal -2.
        // A match at index 0 makes i equal -1, so a jump to the first step is refused. With steps
        // a, b, c: target c gives index 2 and i = 1, so c runs next; target x gives i = -2; target
        // a gives i = -1.
        if (i == -1) {
          throw new ETPObjectExistException(new StringBuilder().append("TransactionFlow.execute(Context):transactionStep ").append(transStepConditionValue).append(" Exist in TransactionFlow of ").append(getName()).append(",can not redo the first transactionStep,please check action of ").append(transStep.getName()).append("'s on...Do values in TransactionFlow of ").append(getName()).toString());
        }
        if (i == -2) {
          throw new ETPObjectNotFoundException(new StringBuilder().append("TransactionFlow.execute(Context):transactionStep ").append(transStepConditionValue).append(" not Exist in TransactionFlow of ").append(getName()).append(",please check action of ").append(transStep.getName()).append("'s on...Do values in TransactionFlow of ").append(getName()).toString());
        }
      }
    }

    return context;
  }

  /**
   * Runs the whole flow on the given context and returns it. It stamps the start, calls the
   * optional template's beforeExecute, runs the steps unless the advice result says to stop, then
   * calls afterExecute. The flow transaction is committed only when no step left a failure marker
   * and afterExecute returned true.
   */
  @Override
  public Object execute(Context context)
    throws TransactionFailException, ETPObjectNotFoundException, Exception
  {
    long transFlowStart = System.currentTimeMillis();

    // preExecute also clears any etp_advice_result left by an earlier run and chains a parentless
    // context to the root context.
    preExecute(context);
    boolean isAdviceTerminate = false;
    TransTemplate transTemplate = null;
    boolean isTransTemplateSuccess = true;

    // The manager is the first service with the transactionManager_ prefix, searched from this
    // context up through its parents.
    ETPTransactionManager transactionManager = getETPTransactionManager(context);
    TransactionDefine trxDef = getTransactionDef();
    ETPTransaction transaction = null;
    boolean isFlowDone = false;
    try {
    if (transactionManager != null) {
      // The manager stays registered until after the final commit or rollback. On an early return
      // or exception, the finally block removes it instead.
      TransactionSynchronizer.addTransactionManager(transactionManager);
      if (trxDef != null) {
        transaction = transactionManager.getTransaction(trxDef);
      }
    }

    if (getRefTransTemplateName() != null) {
      transTemplate = ETPObjectFactory.getETPObjectFactory().getTransTemplate(getRefTransTemplateName());
      // If the factory cannot supply the referenced template, the run aborts before any step
      // executes.
      if (transTemplate == null) {
        throw new ETPException("TransactionFlow catched exception.", "TransactionFlow.instantiatedObject(Node)", new StringBuilder().append("TransactionFlow [").append(getName()).append("] reference TransTemplate[").append(getRefTransTemplateName()).append("] can not be created,please check the TransTemplate [").append(getRefTransTemplateName()).append("].").toString());
      }

      Context transTemplateCtx = transTemplate.getContext();
      if (transTemplateCtx != null) {
        // The template's own context is linked to the flow context while beforeExecute runs, then
        // unlinked again.
        transTemplateCtx.chainTo(context);

        try
        {
          isTransTemplateSuccess = transTemplate.beforeExecute(transTemplateCtx);
        }
        catch (Exception e) {
          if (transactionManager != null) {
            transactionManager.rollBack(transaction);
          }
          throw e;
        }

        // An advice result of -2 (terminate) or -3 (result mistake) in the template context skips
        // all steps, but afterExecute and the commit decision still run.
        isAdviceTerminate = isAdviceTermiante(transTemplateCtx) || (isResultMistake(transTemplateCtx));

        try {
          // The advice result is copied into the flow context. A missing value is ignored.
          Object value = transTemplateCtx.getValueAt("etp_advice_result");
          setValueAt(context, "etp_advice_result", value);
        }
        catch (Exception e)
        {
        }

        transTemplateCtx.unchain(context);
      }
      else {
        try {
          isTransTemplateSuccess = transTemplate.beforeExecute(context);
        } catch (Exception e) {
          if (transactionManager != null) {
            transactionManager.rollBack(transaction);
          }
          throw e;
        }

        // Without a template context, only the terminate value -2 is checked, not -3.
        isAdviceTerminate = isAdviceTermiante(context);
      }

      if (!(isTransTemplateSuccess))
      {
        if (transactionManager != null) {
          transactionManager.rollBack(transaction);
        }
        // A template whose beforeExecute returns false ends the flow here. The steps,
        // afterExecute, the timing message and postExecute are all skipped.
        return context;
      }
    }

    boolean isTransStepSuccess = true;

    // Steps run only when there is no stop advice and at least one step exists.
    if ((!(isAdviceTerminate)) && (getTransactionSteps() != null) && (getTransactionSteps().size() > 0))
    {
      try
      {
        execute(context, getTransactionSteps(), getTransactionStepNames());
        // SubTransactionStep reads the result of the flow's last step here.
        setValueAt(context, TRANSFLOW_EXECUTE_RESULT, context.getValueAt("lastTransStepResult"));

        try
        {
          // A failure marker left by the step loop, such as "-1", turns the final decision into a
          // rollback. An absent marker leaves the run counted as successful.
          String isTransStepFailStr = (String)context.getValueAt("TransactionStep_Excute_Fail");
          if ((isTransStepFailStr != null) && (Integer.valueOf(isTransStepFailStr).intValue() <= -1))
          {
            isTransStepSuccess = false;
          }
        }
        catch (ETPObjectNotFoundException e)
        {
        }
      }
      catch (Exception e) {
        // An exception from the steps rolls back the flow transaction and propagates. The finally
        // block then deregisters the manager.
        if (transactionManager != null) {
          transactionManager.rollBack(transaction);
        }
        throw e;
      }
    }

    if (transTemplate != null) {
      Context transTemplateCtx = transTemplate.getContext();
      if (transTemplateCtx != null) {
        // If the template context is still linked to some parent, it is detached before being
        // chained to this flow's context for afterExecute.
        if (transTemplateCtx.getParent() != null)
        {
          transTemplateCtx.unchain();
        }

        transTemplateCtx.chainTo(context);

        try
        {
          isTransTemplateSuccess = transTemplate.afterExecute(transTemplateCtx);
        }
        catch (Exception e) {
          if (transactionManager != null) {
            transactionManager.rollBack(transaction);
          }
          throw e;
        }

        transTemplateCtx.unchain(context);

        // The template context is pruned only after afterExecute is done with it and it has been
        // unlinked.
        transTemplateCtx.prune();
      }
      else {
        try {
          isTransTemplateSuccess = transTemplate.afterExecute(context);
        } catch (Exception e) {
          if (transactionManager != null) {
            transactionManager.rollBack(transaction);
          }
          throw e;
        }
      }

      // afterExecute returning false turns an otherwise successful run into a rollback.
      if (!(isTransTemplateSuccess)) {
        isTransStepSuccess = false;
      }
    }

    // This commit or rollback applies to the flow-level transaction from this flow's own
    // TransactionDefine, separate from any per-step transactions.
    if (transactionManager != null) {
      if (isTransStepSuccess) transactionManager.commit(transaction); else
        transactionManager.rollBack(transaction);
      TransactionSynchronizer.removeTransactionManager(transactionManager);
    }

    long transFlowEnd = System.currentTimeMillis();
    ETPConstance.sendMessageToMonitor(new MonitorMsg("TransFlow_timeConsume", getName(), null, new StringBuilder().append("交易[").append(getName()).append("]执行耗时：").toString(), String.valueOf(transFlowEnd - transFlowStart)));

    // postExecute runs only on this normal path. Early returns and exceptions skip it, and the
    // finally block does the root unchaining instead.
    postExecute(context);

    isFlowDone = true;
    return context;
    } finally {
      // isFlowDone is set only just before the normal return, so this cleanup runs for the
      // template-rejected return and for every exception.
      if (!isFlowDone) {
        if (transactionManager != null)
          TransactionSynchronizer.removeTransactionManager(transactionManager);
        if ((context.getParent() != null) && (context.getParent().isRootContext()))
          context.unchain(Context.getRoot());
      }
    }
  }

  /**
   * Returns true only for an Integer advice result equal to -2. A missing, non-Integer or
   * unreadable value counts as no termination.
   */
  protected boolean isAdviceTermiante(Context context)
  {
    try
    {
      Object value = context.getValueAt("etp_advice_result");
      if ((value == null) || (!Integer.class.isInstance(value)))
      {
        return false;
      }if (-2 == ((Integer)value).intValue()) {
        return true;
      }

      return false;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Returns false only for an Integer advice result equal to -1. Anything else passes, including a
   * failed lookup.
   */
  protected boolean checkAdviceValue(Context context) {
    try {
      Object value = context.getValueAt("etp_advice_result");
      if ((value == null) || (!Integer.class.isInstance(value)))
      {
        return true;
      }

      if (-1 != ((Integer)value).intValue())
      {
        return true;
      }

      return false;
    }
    catch (Exception e)
    {
      return true;
    }
  }

  /**
   * Returns true only for an Integer advice result equal to -3, with the same fallbacks as
   * isAdviceTermiante.
   */
  protected boolean isResultMistake(Context context) {
    try {
      Object value = context.getValueAt("etp_advice_result");
      if ((value == null) || (!Integer.class.isInstance(value)))
      {
        return false;
      }
      if (-3 == ((Integer)value).intValue()) {
        return true;
      }

      return false;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Linear search over the order list. A null or empty name and an unknown name both give -1.
   */
  private int getTransStepIndex(String transStepName, ArrayList<String> transStepNames)
  {
    if ((transStepName == null) || ("".equals(transStepName))) {
      return -1;
    }
    for (int i = 0; i < transStepNames.size(); ++i) {
      if (transStepName.equals(transStepNames.get(i))) {
        return i;
      }
    }
    return -1;
  }

  /**
   * ETPExceptions are reported to the monitor rather than thrown, so the run goes on even if the
   * time stamps cannot be written.
   */
  private void preExecute(Context context)
  {
    try {
      SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      long tms = System.currentTimeMillis();
      String transStart = fmt.format(new Date(tms));
      try {
        // Set first, and add only on not-found, so a reused context keeps a single TransFlowStart
        // entry and TransFlowEnd is reset to empty.
        context.setValueAt("TransFlowStart", transStart);
        context.setValueAt("TransFlowEnd", "");
      } catch (ETPObjectNotFoundException e) {
        context.addValueAt("TransFlowStart", transStart);
        context.addValueAt("TransFlowEnd", "");
      }

      try
      {
        context.removeElementAt("etp_advice_result");
      }
      catch (Exception e)
      {
      }
      ETPConstance.sendMessageToMonitor(new MonitorMsg("TransactionFlow", getName(), context, new StringBuilder().append("交易[").append(getName()).append("]开始运行 ==>>").toString(), null));

      // Only a context with no parent is linked to the root. postExecute, or the finally block in
      // execute, undoes that link when the parent is the root.
      if (context.getParent() == null)
        context.chainTo(Context.getRoot());
    }
    catch (ETPException e) {
      ETPConstance.sendMessageToMonitor(new ETPException("TransactionFlow Exception:", "TransactionFlow:preExecute(context)", e.getMessage()));
    }
  }

  private void postExecute(Context context)
  {
    try
    {
      // Removes the format map that the step loop installed.
      context.setFormatElements(null);
      SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
      long tms = System.currentTimeMillis();
      // The end time is HH:mm:ss followed by the clock's millisecond part without padding, so
      // 10:15:30 plus 7 ms becomes "10:15:30 7".
      String tranEnd = new StringBuilder().append(fmt.format(new Date(tms))).append(" ").append(tms % 1000L).toString();
      try {
        context.setValueAt("TransFlowEnd", tranEnd);
      } catch (ETPObjectNotFoundException e) {
        context.addValueAt("TransFlowEnd", tranEnd);
      }
      ETPConstance.sendMessageToMonitor(new MonitorMsg("TransactionFlow", getName(), context, new StringBuilder().append(" <<== 交易[").append(getName()).append("] 运行结束 ").toString(), null));

      if ((context.getParent() != null) && (context.getParent().isRootContext()))
        context.unchain(Context.getRoot());
    }
    catch (ETPException e)
    {
      ETPConstance.sendMessageToMonitor(new ETPException("TransactionFlow Exception:", "TransactionFlow:postExecute(context)", e.getMessage()));
    }
  }

  @Override
  public String getTransFlowCtxName()
  {
    return this.transFlowCtxName;
  }

  @Override
  public void setTransFlowCtxName(String ctxName) {
    this.transFlowCtxName = ctxName;
  }

  @Override
  public void close(Context context) throws ETPException
  {
    // A null context is ignored. Otherwise the context is detached from its parent and then
    // pruned.
    if (context == null)
      return;
    context.unchain();

    context.prune();
  }

  public void close() throws ETPException
  {
    // Closes only the calling thread's context.
    close(getContext());
  }

  @Override
  public FormatElement getFormatElement(String formatName)
  {
    return ((FormatElement)this.formatElements.get(formatName));
  }

  @Override
  public HashMap<String, TransactionStep> getTransactionSteps()
  {
    return this.transSteps;
  }

  /**
   * Sets the value, or adds a new DataElement if setting fails. A failed add is swallowed, so this
   * helper never throws.
   */
  private void setValueAt(Context context, String key, String value) {
    try {
      context.setValueAt(key, value);
    } catch (Exception ee) {
      try {
        context.addElement(new DataElement(key, value));
      } catch (ETPException e) {
      }
    }
  }

  /**
   * Object-valued form of the same set-then-add fallback. It carries the advice result and
   * TRANSFLOW_EXECUTE_RESULT.
   */
  protected void setValueAt(Context context, String key, Object value) {
    try {
      context.setValueAt(key, value);
    } catch (Exception ee) {
      try {
        context.addElement(new DataElement(key, value));
      } catch (ETPException e) {
      }
    }
  }

  @Override
  public Context getContext() {
    return ((Context)this.context.get());
  }

  public void setContext(Context context) {
    this.context.set(context);
  }

  @Override
  public String getTagName() {
    return this.tagName;
  }

  @Override
  public void setTagName(String tagName) {
    this.tagName = tagName;
  }

  public String getRefTransFlowName() {
    return this.refTransFlowName;
  }

  public void setRefTransFlowName(String refTransFlowName) {
    this.refTransFlowName = refTransFlowName;
  }

  @Override
  public HashMap<String, FormatElement> getFormatElements()
  {
    return this.formatElements;
  }

  @Override
  public void setTransactionSteps(HashMap<String, TransactionStep> transSteps)
  {
    this.transSteps = transSteps;
  }

  @Override
  public ArrayList<String> getTransactionStepNames() {
    return this.transStepNames;
  }

  public void setTransactionStepNames(ArrayList<String> transStepNames)
  {
    this.transStepNames = transStepNames;
  }

  @Override
  public String toString() {
    // Prints an XML-like form: the tag with id, transFlowContext and validator class, then each
    // step through toString(1) in run order, then one refFormat line per format using its name
    // rather than its alias.
    StringBuffer sb = new StringBuffer("");
    sb.append("<");
    sb.append(this.tagName);
    if (getName() != null) {
      sb.append(" id= \"");
      sb.append(getName());
      sb.append("\"");
    }
    if (this.transFlowCtxName != null) {
      sb.append(" ");
      sb.append("transFlowContext");
      sb.append("= \"");
      sb.append(getTransFlowCtxName());
      sb.append("\"");
    }
    if (getTransFlowValidator() != null) {
      sb.append(" ");
      sb.append("validator");
      sb.append("= \"");
      sb.append(getTransFlowValidator().getClass().getName());
      sb.append("\"");
    }
    sb.append(" >\n");
    for (int i = 0; i < getTransactionStepNames().size(); ++i) {
      TransactionStep transStep = (TransactionStep)getTransactionSteps().get(getTransactionStepNames().get(i));
      sb.append(transStep.toString(1));
    }
    if (!(getFormatElements().isEmpty())) {
      Iterator keys = getFormatElements().keySet().iterator();
      while (keys.hasNext()) {
        FormatElement formatElement = getFormatElement((String)keys.next());
        sb.append("\t");
        sb.append("<");
        sb.append("refFormat");
        sb.append(" ");
        sb.append("refId");
        sb.append("=\"");
        sb.append(formatElement.getName());
        sb.append("\" />\n");
      }
    }
    sb.append("</");
    sb.append(this.tagName);
    sb.append(">\n");

    return sb.toString();
  }

  /**
   * Copies the request data into the context, then runs the validator. The messages are stored as
   * errorMessages, and any message makes the result false. With no validator, validate returns
   * null, which is stored and counts as success.
   */
  public boolean updateContext(CBIEntity channelEntity, Context context) {
    boolean flag = synchTransCtx(channelEntity, context);
    if (!(flag))
      return false;

    String[] results = validate(context);
    try {
      try {
        context.setValueAt("errorMessages", results);
      } catch (ETPTypeDataException e) {
      }
    } catch (ETPObjectNotFoundException e) {
      try {
        context.addValueAt("errorMessages", results);
      } catch (ETPObjectExistException e1) {
      }
    }
    if ((results != null) && (results.length > 0))
      flag = false;

    return flag;
  }

  public boolean synchTransCtx(CBIEntity channelEntity, Context context)
  {
    try
    {
      // Each request element either updates the context element of the same name or is added when
      // the context lacks it. SecureField instances are updated through setSecureField. A
      // type-data failure stores a TransactionFailException under transException and returns
      // false.
      KeyedCollection requestDatas = channelEntity.getChannelRequestData();
      for (int i = 0; i < requestDatas.size(); ++i) {
        DataElement element = null;
        try {
          element = requestDatas.getElementAt(i);
        } catch (ETPObjectNotFoundException e2) {
          ETPConstance.sendMessageToMonitor(e2);
        }
        try {
          DataElement ctxElement = context.getElementAt(element.getName());
          if (SecureField.class.isInstance(ctxElement))
            ((SecureField)ctxElement).setSecureField(element.getValue());
          else
            ctxElement.setValue(element.getValue());
        } catch (ETPObjectNotFoundException e) {
          try {
            context.addElement(element);
          } catch (ETPObjectExistException e1) {
            ETPConstance.sendMessageToMonitor(e1);
          }
        }
      }
      return true;
    }
    catch (ETPTypeDataException e) {
      setETPException(context, new TransactionFailException(e.getErrorCode(), "TransactionFlow.synchTransCtx()", "DataElement validate failed.", e.getMessage()));

      ETPConstance.sendMessageToMonitor(e);
    }
    return false;
  }

  private void setETPException(Context context, ETPException etpExcep)
  {
    try {
      // Adds the exception under transException, or overwrites it when the key already exists.
      // Further failures are ignored.
      context.addValueAt("transException", etpExcep);
    } catch (Exception e) {
      try {
        try { context.setValueAt("transException", etpExcep); } catch (ETPTypeDataException e1) {  }
      }
      catch (ETPObjectNotFoundException e1) {
      }
    }
  }
  public String[] validate(Context context) {
    String[] validateDes = null;
    if (getTransFlowValidator() != null) {
      validateDes = getTransFlowValidator().validate(context);
    }

    return validateDes;
  }

  public TransactionFlowValidator getTransFlowValidator()
  {
    return this.transFlowValidator;
  }

  public void setTransFlowValidator(TransactionFlowValidator transFlowValidator) {
    this.transFlowValidator = transFlowValidator;
  }

  public String getRefTransTemplateName() {
    return this.refTransTemplateName;
  }

  public void setRefTransTemplateName(String refTransTemplateName) {
    this.refTransTemplateName = refTransTemplateName;
  }

  public void resetContext()
  {
    // Re-fetches "<id>-<context name>" from the factory for the calling thread. A null or empty
    // context name leaves the thread's context unchanged.
    String ctxName = getTransFlowCtxName();
    if ((ctxName != null) && (!"".equals(ctxName)))
      setContext(ETPObjectFactory.getETPObjectFactory().getContext(new StringBuilder().append(getName()).append("-").append(ctxName).toString()));
  }

  @Override
  public Service getService(String serviceName)
  {
    // Linear search by name over the current thread's context services only, not those of its
    // parents.
    if ((serviceName == null) || ("".equals(serviceName)))
      return null;

    ArrayList services = getServices();
    if ((services == null) || (services.size() == 0))
      return null;

    for (int i = 0; i < services.size(); ++i) {
      Service service = (Service)services.get(i);
      if (serviceName.equals(service.getName())) {
        return service;
      }
    }
    return null;
  }

  @Override
  public ArrayList<Service> getServices()
  {
    return getContext().getServices();
  }

  public ArrayList<Service> getParentsServices(Context context)
  {
    // Collects services from this context, then from each parent, stopping at the root or a
    // parentless context, whose services are returned directly. The nearest context comes first,
    // so child [a] under parent [b] under root [c] gives [a, b, c], and the child's transaction
    // manager wins.
    if (context == null) {
      return null;
    }

    if ((context.isRootContext()) || (context.getParent() == null)) {
      return context.getServices();
    }

    ArrayList services = new ArrayList();
    if (context.getServices() != null) {
      services.addAll(context.getServices());
    }

    ArrayList parentServices = getParentsServices(context.getParent());
    if (parentServices != null) {
      services.addAll(parentServices);
    }

    return services;
  }

  private ETPTransactionManager getETPTransactionManager(Context context)
  {
    // Returns the first service whose name starts with transactionManager_ and that is an
    // ETPTransactionManager. It returns null when there is none, and every commit and rollback
    // call is then skipped.
    ArrayList services = getParentsServices(context);
    if ((services == null) || (services.size() == 0)) {
      return null;
    }

    for (int i = 0; i < services.size(); ++i) {
      Service service = (Service)services.get(i);
      if ((service.getName().startsWith("transactionManager_")) && (ETPTransactionManager.class.isInstance(service))) {
        return ((ETPTransactionManager)service);
      }
    }
    return null;
  }
}
