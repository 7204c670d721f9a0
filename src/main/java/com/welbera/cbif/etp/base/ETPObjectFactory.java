/*
 * Hands out framework objects by name through one shared instance. Each lookup goes to one of
 * seven XML parsers that are injected through setters. An ETPException from a parser is reported
 * with ETPConstance.sendMessageToMonitor and turned into a null result, so callers must check for
 * null rather than catch. Transaction flows and templates share the transaction-flow parser, and
 * data elements and data-tag types share the data parser. Services may also be started on the way
 * out.
 */
package com.welbera.cbif.etp.base;

import com.welbera.cbif.etp.base.typeData.TypeData;
import com.welbera.cbif.etp.base.typeData.TypeDescriptor;
import com.welbera.cbif.etp.base.xml.ContextXmlParser;
import com.welbera.cbif.etp.base.xml.DataXmlParser;
import com.welbera.cbif.etp.base.xml.FormatXmlParser;
import com.welbera.cbif.etp.base.xml.ServiceXmlParser;
import com.welbera.cbif.etp.base.xml.StateMachineXmlParser;
import com.welbera.cbif.etp.base.xml.TransactionFlowXmlParser;
import com.welbera.cbif.etp.base.xml.TypeXmlParser;
import com.welbera.cbif.etp.stateMachine.StateMachine;

import org.w3c.dom.Node;

/**
 * ETPObject工厂
 */
public class ETPObjectFactory{
    /**
     * Created lazily by getETPObjectFactory. The constructor is private, so that method is the
     * only way to get an instance.
     */
    private  static ETPObjectFactory eInstance = null;
    /**
     * The constructor sets none of the seven parsers. Each must be supplied through its setter
     * before any getter that delegates to it is called.
     */
    private DataXmlParser dataXmlParser;
    private ServiceXmlParser serviceXmlParser;
    private FormatXmlParser formatXmlParser;
    private TransactionFlowXmlParser transFlowXmlParser;
    private StateMachineXmlParser stateMachineXmlParser;
    private ContextXmlParser contextXmlParser;
    private TypeXmlParser typeXmlParser;

    private ETPObjectFactory(){
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ETPObjectFactory getETPObjectFactory(){
        if(eInstance==null){
            eInstance = new ETPObjectFactory();
        }
        return eInstance;
    }

    /**
     * 获取交易
     * @param transFlowName
     * @return
     */
    public TransactionFlow getTransactionFlow(String transFlowName){
        try {
            // Only ETPException is caught. If the named definition is of another type, the cast
            // throws ClassCastException, which reaches the caller.
            return (TransactionFlow)transFlowXmlParser.readETPObject(transFlowName);
        } catch (ETPException e) {
        	ETPConstance.sendMessageToMonitor(e);
            return null;
        }
    }

    /**
     * 获取交易模板，返回其克隆体；不是交易模板时返回null
     * @param transTemplateName
     * @return
     */
    public TransTemplate getTransTemplate(String transTemplateName){
        try {
            Object transTemplate = transFlowXmlParser.readETPObject(transTemplateName);
            // Any other type, and also null, gives null here instead of a failed cast.
            if(!TransTemplate.class.isInstance(transTemplate)){
                return null;
            }
            // Returns a clone, so the caller's changes do not touch the object the parser
            // returned.
            return ((TransTemplate)transTemplate).clone();
        } catch (ETPException e) {
        	ETPConstance.sendMessageToMonitor(e);
            return null;
        }
    }

    /**
     * 获取状态机
     * @param stateMachineName
     * @return
     */
    public StateMachine getStateMachine(String stateMachineName){
        try {
            return (StateMachine) stateMachineXmlParser.readETPObject(stateMachineName);
        } catch (ETPException e) {
        	ETPConstance.sendMessageToMonitor(e);
            return null;
        }
    }

    /**
     * 获取上下文
     * @param name
     * @return
     */
    public Context getContext(String name){
        try {
            return (Context) contextXmlParser.readETPObject(name);
        } catch (ETPException e) {
        	ETPConstance.sendMessageToMonitor(e);
            return null;
        }
    }

    /**
     * 获取服务
     * @param name
     * @return
     */
    public Service getService(String name){
        try {
            Service service = (Service)serviceXmlParser.readETPObject(name);
            // Only a singleton marked for auto-start that is not yet running is started here.
            // Every other service is returned exactly as read.
            if(service.isSingleton()&&service.isAutoStart()&&!service.isStarted()){
                service.start();
            }
            return service;
        } catch (ETPException e) {
        	ETPConstance.sendMessageToMonitor(e);
            return null;
        }
    }

    /**
     * 获取报文
     * @param name
     * @return
     */
    public FormatElement getFormatElement(String name){
        try {
            return (FormatElement)formatXmlParser.readETPObject(name);
        } catch (ETPException e) {
        	ETPConstance.sendMessageToMonitor(e);
            return null;
        }
    }

    /**
     * 获取数据元素
     * @param name
     * @return
     */
    public DataElement getDataElement(String name){
        try {
            return (DataElement)dataXmlParser.readETPObject(name);
        } catch (ETPException e) {
        	ETPConstance.sendMessageToMonitor(e);
            return null;
        }
    }

    /**
     * <dataType id=""/>
     * @param name
     * @return
     */
    public TypeData getTypeDataFromDataTag(String name){
        try {
            // Reads through the data parser, not the type parser, so the name refers to a data
            // definition whose object is cast to TypeData.
            return (TypeData)dataXmlParser.readETPObject(name);
        } catch (ETPException e) {
        	ETPConstance.sendMessageToMonitor(e);
            return null;
        }
    }

    /**
     * 获取数据类型
     * @param name
     * @return
     */
    public TypeData getTypeData(String name){
        try {
            // Lookups by name, by DOM node and for descriptors all go through the type parser.
            return typeXmlParser.readTypeData(name);
        } catch (ETPException e) {
        	ETPConstance.sendMessageToMonitor(e);
            return null;
        }
    }

    /**
     * 获取数据类型
     * @param typeNode
     * @return
     */
    public TypeData getTypeData(Node typeNode){
        try {
            // Builds the type from a DOM node supplied by the caller instead of looking it up by
            // name.
            return typeXmlParser.readTypeData(typeNode);
        } catch (ETPException e) {
        	ETPConstance.sendMessageToMonitor(e);
            return null;
        }
    }

    /**
     * 获取数据类型描述
     * @param name
     * @return
     */
    public TypeDescriptor getTypeDescriptor(String name){
        try {
            return typeXmlParser.readTypeDescriptor(name);
        } catch (ETPException e) {
        	ETPConstance.sendMessageToMonitor(e);
            return null;
        }
    }

	public ContextXmlParser getContextXmlParser() {
		return contextXmlParser;
	}

	public void setContextXmlParser(ContextXmlParser contextXmlParser) {
		this.contextXmlParser = contextXmlParser;
	}

	public DataXmlParser getDataXmlParser() {
		return dataXmlParser;
	}

	public void setDataXmlParser(DataXmlParser dataXmlParser) {
		this.dataXmlParser = dataXmlParser;
	}

	public FormatXmlParser getFormatXmlParser() {
		return formatXmlParser;
	}

	public void setFormatXmlParser(FormatXmlParser formatXmlParser) {
		this.formatXmlParser = formatXmlParser;
	}

	public ServiceXmlParser getServiceXmlParser() {
		return serviceXmlParser;
	}

	public void setServiceXmlParser(ServiceXmlParser serviceXmlParser) {
		this.serviceXmlParser = serviceXmlParser;
	}

	public TransactionFlowXmlParser getTransFlowXmlParser() {
		return transFlowXmlParser;
	}

	public void setTransFlowXmlParser(
			TransactionFlowXmlParser tansFlowXmlParser) {
		this.transFlowXmlParser = tansFlowXmlParser;
	}

	public TypeXmlParser getTypeXmlParser() {
		return typeXmlParser;
	}

	public void setTypeXmlParser(TypeXmlParser typeXmlParser) {
		this.typeXmlParser = typeXmlParser;
	}

	public StateMachineXmlParser getStateMachineXmlParser() {
		return stateMachineXmlParser;
	}

	public void setStateMachineXmlParser(StateMachineXmlParser stateMachineXmlParser) {
		this.stateMachineXmlParser = stateMachineXmlParser;
	}
}
