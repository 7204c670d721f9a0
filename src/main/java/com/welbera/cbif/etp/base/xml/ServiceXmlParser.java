/*
 * Reads service definitions and keeps services that report themselves as singletons, so later
 * reads return that same instance. readETPObject checks the singleton map before delegating to the
 * base lookup and records a new singleton under its service name afterwards. Class lookup tries
 * ClassesContainer, then the service class map, registering what it finds there, then the data
 * class map, whose results are not registered.
 */
package com.welbera.cbif.etp.base.xml;

import com.welbera.cbif.etp.base.ClassesContainer;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.Service;

import java.util.HashMap;

public class ServiceXmlParser extends ETPXmlParser {

	/**
	 * 单例服务
	 */
	private HashMap<String, Service> singletonServices = new HashMap<>();

	public ServiceXmlParser() {
	}

	/**
	 * @param fileName
	 * @throws ETPException
	 */
	public ServiceXmlParser(String fileName) throws ETPException {
		super(fileName);
	}

	/*
	 * 读取对象 readETPObject(java.lang.String)
	 */
	@Override
	public ETPObject readETPObject(String name) throws ETPException {
		// 如果是单例服务
		int idx = name.indexOf("-");
		// For a prefixed id such as "pay-acct", the bare "acct" is checked first and then the full
		// id. A hit needs the service's getName to equal one of these keys.
		if (idx != -1) {
			String subName = name.substring(idx + 1);
			if (singletonServices.containsKey(subName)) {
				return singletonServices.get(subName);
			}
		}

		if (singletonServices.containsKey(name)) {
			return singletonServices.get(name);
		}

		ETPObject obj = super.readETPObject(name);
		// Only the map update runs under the lock; the singleton checks above run without it.
		synchronized (this) {
			if (Service.class.isInstance(obj)) {
				Service service = (Service) obj;
				if (service.isSingleton()) {
					// Stored under getName, not under the id that was requested.
					singletonServices.put(service.getName(), service);
				}
			}
		}
		return obj;
	}

	/*
	 * 获取类 getClass(java.lang.String)
	 */
	@Override
	protected Class getClass(String classType) throws ETPException {
		try {
			// 已配置的类
			Class c = ClassesContainer.getClassesContainer().getServiceClass(classType);
			if (c != null) {
				return c;
			}

			// Service本身则是首先录入的是全名
			String className = (String) ETPConfigs.getETPConfigs().getServiceClassNameMap().get(classType);
			if (className != null) {
				c = Class.forName(className);
				ClassesContainer.getClassesContainer().addServiceClass(classType, c);
				return c;
			}

			// 非Service则不缓存
			className = (String) ETPConfigs.getETPConfigs().getDataClassNameMap().get(classType);
			if (className != null) {
				c = Class.forName(className);
				return c;
			}

			throw new ETPException("Service [" + classType + "] does not refer to any knowing class!\n Please check the Service has be defined right, and there is no repeat attribute[id] value with other components[transStep, context, format, dataCollection] in the scope of TransactionFlow!");
		} catch (Exception e) {
			throw new ETPException(e.toString());
		}
	}
}
