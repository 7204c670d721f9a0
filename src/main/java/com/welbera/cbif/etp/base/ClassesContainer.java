package com.welbera.cbif.etp.base;

import java.util.HashMap;

/**
 * Singleton registry that maps XML node type keys to implementing classes. Each category has its
 * own map, so one key may map to different classes in different categories.
 */
public class ClassesContainer {
	
	private HashMap<String, Class> transFlowClassMap = new HashMap<String, Class>();
	
	private HashMap<String, Class> stateMachineClassMap = new HashMap<String, Class>();
	
	private HashMap<String, Class> transStepClassMap = new HashMap<String, Class>();
	
	private HashMap<String, Class> ctxClassMap = new HashMap<String, Class>();
	
	private HashMap<String, Class> serviceClassMap = new HashMap<String, Class>();
	
	private HashMap<String, Class> dataClassMap = new HashMap<String, Class>();
	
	private HashMap<String, Class> formatClassMap = new HashMap<String, Class>();
	
	private HashMap<String, Class> typeClassMap = new HashMap<String, Class>();
	
	private HashMap<String, Class> extendedClassMap;
	
	private static ClassesContainer eInstance;
	
	private ClassesContainer(){}
	
	/**
	 * The instance is created on first call and then kept. reset() empties the maps but keeps this
	 * instance.
	 */
	public static ClassesContainer getClassesContainer(){
		if(eInstance == null){
			eInstance = new ClassesContainer();
		}
		return eInstance;
	}

	/**
	 * 把交易流程节点类型和对应类加入到容器
	 * 
	 * @param transFlowKey
	 * @param clazz
	 */
	public void addTransFlowClass(String transFlowKey, Class clazz) {
		// Registering a key again replaces the earlier class. The same holds for every add method
		// in this class.
		transFlowClassMap.put(transFlowKey, clazz);
	}
	
	/**
	 * 从容器里获取交易流程节点类型对应的类
	 * 
	 * @param transFlowKey
	 * @return
	 */
	public Class getTransFlowClass(String transFlowKey) {
		// Returns null for an unregistered key. The same holds for every get method in this class.
		return transFlowClassMap.get(transFlowKey);
	}
	
	/**
	 * 把状态机节点类型和对应的类加入到容器
	 * 
	 * @param stateMachineKey
	 * @param clazz
	 */
	public void addStateMachineClass(String stateMachineKey, Class clazz) {
		stateMachineClassMap.put(stateMachineKey, clazz);
	}
	
	/**
	 * 从容器里获取状态机节点类型对应的类
	 * 
	 * @param stateMachineKey
	 * @return
	 */
	public Class getStateMachineClass(String stateMachineKey) {
		return stateMachineClassMap.get(stateMachineKey);
	}
	
	/**
	 * 把交易节点类型和对应的类加入到容器
	 * 
	 * @param transStepKey
	 * @param clazz
	 */
	public void addTransStepClass(String transStepKey, Class clazz) {
		transStepClassMap.put(transStepKey, clazz);
	}
	
	/**
	 * 从容器里获取交易节点节点类型对应的类
	 * 
	 * @param transStepKey
	 * @return
	 */
	public Class getTransStepClass(String transStepKey) {
		return transStepClassMap.get(transStepKey);
	}

	/**
	 * 把Context类型和对应的类加入到容器
	 * 
	 * @param ctxKey
	 * @param clazz
	 */
	public void addCtxClass(String ctxKey, Class clazz) {
		ctxClassMap.put(ctxKey, clazz);
	}
	
	/**
	 * 从容器里获取Context类型对应的类
	 * 
	 * @param ctxKey
	 * @return
	 */
	public Class getCtxClass(String ctxKey) {
		return ctxClassMap.get(ctxKey);
	}
	
	/**
	 * 把Service类型和对应的类加入到容器
	 * 
	 * @param serviceKey
	 * @param clazz
	 */
	public void addServiceClass(String serviceKey, Class clazz) {
		serviceClassMap.put(serviceKey, clazz);
	}

	/**
	 * 从容器里获取Service类型对应的类
	 * 
	 * @param serviceKey
	 * @return
	 */
	public Class getServiceClass(String serviceKey) {
		return serviceClassMap.get(serviceKey);
	}

	/**
	 * 把normal Service or KeyedCollection类型对应的类加入到容器
	 * 
	 * @param dataKey
	 * @param clazz
	 */
	public void addDataClass(String dataKey, Class clazz) {
		dataClassMap.put(dataKey, clazz);
	}
	
	/**
	 * 从容器里获取normal Service or KeyedCollection类型对应的类
	 * 
	 * @param dataKey
	 * @return
	 */
	public Class getDataClass(String dataKey) {
		return dataClassMap.get(dataKey);
	}
	
	/**
	 * 把format类型对应的类加入到容器
	 * 
	 * @param formetKey
	 * @param clazz
	 */
	public void addFormatClass(String formetKey, Class clazz) {
		formatClassMap.put(formetKey, clazz);
	}
	
	/**
	 * 从容器里获取format类型对应的类
	 * 
	 * @param formetKey
	 * @return
	 */
	public Class getFormatClass(String formetKey) {
		return formatClassMap.get(formetKey);
	}
	
	/**
	 * 把type类型对应的类加入到容器
	 * 
	 * @param typeKey
	 * @param clazz
	 */
	public void addTypeClass(String typeKey, Class clazz) {
		typeClassMap.put(typeKey, clazz);
	}
	
	/**
	 * 从容器里获取type类型对应的类
	 * 
	 * @param typeKey
	 * @return
	 */
	public Class getTypeClass(String typeKey) {
		return typeClassMap.get(typeKey);
	}
	
	/**
	 * 把自定义的xml节点类型对应的类加入到容器
	 * 
	 * @param extendedKey
	 * @param clazz
	 */
	public void addExtendedClass(String extendedKey, Class clazz) {
		// The extended map is created only on the first registration, and until then
		// getExtendedClass returns null.
		if(null == extendedClassMap) extendedClassMap = new HashMap<String,Class>();
		extendedClassMap.put(extendedKey, clazz);
	}
	
	/**
	 * 从容器里获取自定义的xml节点类型对应的类
	 * 
	 * @param extendedKey
	 * @return
	 */
	public Class getExtendedClass(String extendedKey) {
		if(null == extendedClassMap) return null;
		return extendedClassMap.get(extendedKey);
	}
	
	/**
	 * 把容器清空，包括如下容器：
	 * 
	 * @TransFlowClassMap 
	 * @StateMachineClassMap 
	 * @CtxClassMap
	 * @ServiceClassMap 
	 * @DataClassMap 
	 * @FormatClassMap 
	 * @TypeClassMap 
	 * @TransStepClassMap 
	 * @extendedClassMap
	 */
	public void reset(){
		// Every map is cleared in place, so classes must be registered again before any lookup
		// succeeds.
		this.clearMap(transFlowClassMap);
		this.clearMap(stateMachineClassMap);
		this.clearMap(ctxClassMap);
		this.clearMap(dataClassMap);
		this.clearMap(formatClassMap);
		this.clearMap(serviceClassMap);
		this.clearMap(typeClassMap);
		this.clearMap(transStepClassMap);
		this.clearMap(extendedClassMap);
	}
	
	/**
	 * 清空容器
	 * 
	 * @param map
	 */
	private void clearMap(HashMap map){
		// The null check is needed for extendedClassMap, which may never have been created.
		if(map != null)
			map.clear();
	}
}
