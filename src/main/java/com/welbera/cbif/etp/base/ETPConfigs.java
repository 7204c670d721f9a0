/*
 * Loads a settings XML document into one shared configuration object and answers lookups against
 * it for the rest of the engine. resetConfigs drives the whole load. It derives the config folder
 * from the file path, reads the settings collection and merges any extended settings files into
 * it. It then fills the class-name maps from the tags section, builds the XML parsers and hands
 * them to ETPObjectFactory, and finally loads file lists, channels, property bundles and init
 * services. Most getters read sections of that settings tree on demand, and several cache their
 * result in a field the first time. Callers reach the single instance through getETPConfigs, and
 * release drops it so the next call starts empty.
 */
package com.welbera.cbif.etp.base;

import com.welbera.cbif.cbi.base.ChannelManager;
import com.welbera.cbif.etp.base.international.MessageResources;
import com.welbera.cbif.etp.base.international.PropertyMessageResourcesFactory;
import com.welbera.cbif.etp.base.xml.ContextXmlParser;
import com.welbera.cbif.etp.base.xml.DataXmlParser;
import com.welbera.cbif.etp.base.xml.FormatXmlParser;
import com.welbera.cbif.etp.base.xml.ServiceXmlParser;
import com.welbera.cbif.etp.base.xml.StateMachineXmlParser;
import com.welbera.cbif.etp.base.xml.TransactionFlowXmlParser;
import com.welbera.cbif.etp.base.xml.TypeXmlParser;
import com.welbera.cbif.etp.services.jdbc.JDBCDBResourceService;

import java.util.HashMap;

public class ETPConfigs {
	/**
	 * Created on first use by getETPConfigs and set back to null by release.
	 */
	private static ETPConfigs eInstance=null;
	/**
	 * Folder of the settings file, set by resetConfigs and empty when the path had no separator.
	 * It is the prefix for rule files, message bundles and extended config files.
	 */
	private String configPath = null;
	/**
	 * Root settings collection read from the settings file. Extended files are merged into it, and
	 * the tags section is removed once the class-name maps are built.
	 */
	private KeyedCollection settings = null;
	/**
	 * This field and etpInitServices, sessionConfigs, formatConfigs and traces are filled by their
	 * getters on first use. resetConfigs never clears them, so each keeps what it found at that
	 * first call.
	 */
	private KeyedCollection etpKeys = null;
	private KeyedCollection etpInitServices = null;
	private KeyedCollection sessionConfigs = null;
	private KeyedCollection formatConfigs = null;
	/**
	 * Replaced on every resetPropertiesConfigs call; getPropertiesConfigs only returns it.
	 */
	private KeyedCollection propertiesConfigs = null;
	private KeyedCollection traces = null;
	/**
	 * Property bundles keyed by the child name under the properties section; null until
	 * resetPropertiesConfigs finds that section.
	 */
	private HashMap<String,MessageResources> properties = null;
	
	public static final String ETPConfigs_SETTINGS = "settings";
	public static final String RESOUCEBOUND_ERRORCODE = "errorCode";
	public static final String RESOUCEBOUND_APP = "appSystem";
	public static final String RESOUCEBOUND_CBIF = "cbif";
	public static final String RESOUCEBOUND_ETP = "etp";
	
	/**
	 * Each bundle is loaded on the first call to its getter and then kept. It stays null while its
	 * folder is not configured, and loading is tried again on the next call.
	 */
	private MessageResources errorCodeMessageResources = null;
	private MessageResources appMessageResources = null;
	private MessageResources cbifMessageResources = null;
	private MessageResources etpMessageResources = null;

	/**
	 * Class-name maps, keyed by tag name with a class name as value. resetClassNameMap fills each
	 * one from the matching child of the tags section, and clearClassMap empties them at the start
	 * of each resetConfigs.
	 */
	private HashMap<String,String> 
			transFlowClassNameMap = new HashMap<String,String>();
	private HashMap<String,String> 
		stateMachineClassNameMap = new HashMap<String,String>();
	private HashMap<String,String> 
			transStepClassNameMap = new HashMap<String,String>();
	private HashMap<String,String> 
			ctxClassNameMap = new HashMap<String,String>();
	private HashMap<String,String> 
			serviceClassNameMap = new HashMap<String,String>();
	private HashMap<String,String> 
			dataClassNameMap = new HashMap<String,String>();
	private HashMap<String,String> 
			formatClassNameMap = new HashMap<String,String>();
	private HashMap<String,String>
			typeClassNameMap = new HashMap<String,String>();
	private HashMap<String,String>
			extendClassNameMap = new HashMap<String,String>();
	/**
	 * 整个系统中自定义的交易所在文件路径的集合
	 */
	private HashMap<String,String>
			selfDefTransFlowFiles = new HashMap<String,String>();
	
	/**
	 * 模版交易集合
	 */
	private HashMap<String,String>
	transFlowTemplates = new HashMap<String,String>();
		
	/**
	 * 自定义状态机所在文件路径的集合
	 */
	private HashMap<String,String>
			selfDefStateMachineFiles = new HashMap<String,String>();
	/**
	 * 初始化过程中需要使用到的服务，在ETP启动初始化时配置
	 */
	private HashMap<String,Service> initService = 
		new HashMap<String,Service>();

	
	private ETPConfigs(){};
	/**
	 * Creates the instance on the first call and returns that same one until release clears it.
	 */
	public static ETPConfigs getETPConfigs(){
		if(eInstance==null){
			eInstance = new ETPConfigs();
		}
		return eInstance;
	}

	/**
	 * Reloads all configuration from the given settings file. The order of steps matters, because
	 * later steps read what earlier ones have set.
	 */
	public void resetConfigs(String filePath) throws ETPException{
		// A URL uses "/" as separator; any other path uses the platform separator. For
		// "/opt/etp/settings.xml" on a "/" system the config path becomes "/opt/etp", and for
		// "settings.xml" it becomes "".
		int index = filePath.indexOf("http://");
		String fileSeparator="\\";
		if(index!=-1){
			fileSeparator="/";
		}else{
			fileSeparator=System.getProperty("file.separator");
		}
		int lastIdx = filePath.lastIndexOf(fileSeparator);
		if(lastIdx!=-1){
			setConfigPath(filePath.substring(0, lastIdx));
		}else{
			setConfigPath("");
		}
		
		// Context is reset and the class maps are emptied before reading, so nothing from an
		// earlier load survives even if reading fails below.
		Context.reset();
		clearClassMap();
		DataXmlParser dataReader=null;
		try {
			// A read failure is rethrown with the path in the message; the cause's own message is
			// not passed on.
			dataReader = new DataXmlParser(filePath);
		} catch (ETPException e) {
			throw new ETPException("Can not read the config file of '"+filePath+"', please check it.");
		}
		
		settings = (KeyedCollection)dataReader.readETPObject(ETPConfigs_SETTINGS);
		// Extended settings files are merged before any section is read, so their entries take
		// part in every later step.
		resetExtendedConfigs();
		Trace.reset();
		// Must run before the steps below, because it removes tags from settings when done. An
		// exception here is not caught and ends the reload.
		resetClassNameMap();
		// Failures in this and the next few optional steps are only reported to the monitor, so a
		// settings file without these sections still loads.
		try{
			resetRuleFiles();
		}catch(Exception e){
			ETPConstance.sendMessageToMonitor("The files does NOT config in the settings.xml");
			ETPConstance.sendMessageToMonitor(e);
		}
		// Catches its own lookup failure, so it needs no try block here.
		resetPropertiesConfigs();
		try{
			resetTransFlowTemplates();
		}catch(Exception e){
			ETPConstance.sendMessageToMonitor("The transFlowTemplates does NOT config in the settings.xml");
			ETPConstance.sendMessageToMonitor(e);
		}
		try{
			resetSelfDefTransFlowFiles();
			resetSelfDefStateMachineFiles();
		}catch(Exception e){
			ETPConstance.sendMessageToMonitor("The transFlowFiles and stateMachines does NOT config in the settings.xml");
			ETPConstance.sendMessageToMonitor(e);
		}
		try{
			registChannels();
		}catch(Exception e){
			ETPConstance.sendMessageToMonitor("The registChannles does NOT config in the settings.xml");
			ETPConstance.sendMessageToMonitor(e);
		}
		// Runs after resetRuleFiles has installed the parsers into ETPObjectFactory, whose
		// getService it calls for each init service.
		resetETPInitServices();
		ClassesContainer.getClassesContainer().reset();
	}
	/**
	 * 注册通道管理器中的通道信息
	 *
	 */
	private void registChannels() throws ETPException{
		// Each child's name is the channel name and its value is the string passed with it. A
		// missing section registers nothing.
		KeyedCollection registChannels = getChildrenElements(settings,"registedChannels");
		if(registChannels==null){
			return;
		}
		for(int i=0;i<registChannels.size();i++){
			DataElement element=registChannels.getElementAt(i);
			ChannelManager.getChannelManager().regist(element.getName(), (String)element.getValue(),"0");
		}
	}
	
	/**
	 * After this, getETPConfigs builds a fresh instance with empty maps and no settings until
	 * resetConfigs runs again.
	 */
	public void release() throws ETPException{
		Context.reset();
		eInstance=null;
	}
	public void setConfigPath(String configPath){
		this.configPath= configPath;
		
	}
	public String getConfigPath(){
		return configPath;
	}
	/**
	 * Every resetConfigs sets configPath, at least to "". So the entities entry under paths is
	 * only used before the first reload or after configPath is set to null.
	 */
	public String getRuleFilePath() throws ETPObjectNotFoundException{
		//未设置配置路径时取paths中entities的配置
		if(this.getIniPath() == null){
			if(getPathsConfig() ==null){
				return null;
			}
			return (String)getPathsConfig().getValueAt("entities");
		}
		
		return this.getIniPath();
	}
	public KeyedCollection getSettings(){
		return settings;
	}
	public KeyedCollection getETPKeys(){
		// Looked up once; a missing settings tree is reported and null is returned.
		try{
			if(etpKeys == null){
				etpKeys = getChildrenElements(settings,"ETPKey");
			}
		}catch(ETPObjectNotFoundException e){
			ETPConstance.sendMessageToMonitor(new ETPException("Can not find the datas collection of ETPKey",
					"ETPConfigs:getETPKeys()",
					e.getMessage()));
		}
		return etpKeys;
	}
	
	/**
	 * This and the other file-name getters read an entry under the files section, while the folder
	 * getters read under paths. Each returns null when that section is missing or is not a keyed
	 * collection.
	 */
	public String getContextFileName() throws ETPObjectNotFoundException{
		if(getFilesConfig()==null){
			return null;
		}
		return (String)getFilesConfig().getValueAt("context");
	}
	public String getServiceFileName() throws ETPObjectNotFoundException{
		if(getFilesConfig()==null){
			return null;
		}
		return (String)getFilesConfig().getValueAt("service");
	}
	public String getDataFileName() throws ETPObjectNotFoundException{
		if(getFilesConfig()==null){
			return null;
		}
		return (String)getFilesConfig().getValueAt("data");
	}
	public String getMsgResourceErrorCodePath() throws ETPObjectNotFoundException{
		if(getPathsConfig()==null){
			return null;
		}
		return (String)getPathsConfig().getValueAt("errorCode");
	}
	public String getMsgResourceAppSystemPath() throws ETPObjectNotFoundException{
		if(getPathsConfig()==null){
			return null;
		}
		return (String)getPathsConfig().getValueAt("msgResource_appSystem");
	}
	public String getMsgResourceCBIFPath() throws ETPObjectNotFoundException{
		if(getPathsConfig()==null){
			return null;
		}
		return (String)getPathsConfig().getValueAt("msgResource_cbif");
	}
	public String getMsgResourceETPPath() throws ETPObjectNotFoundException{
		if(getPathsConfig()==null){
			return null;
		}
		return (String)getPathsConfig().getValueAt("msgResource_etp");
	}
	public String getFormatFileName() throws ETPObjectNotFoundException{
		if(getFilesConfig()==null){
			return null;
		}
		return (String)getFilesConfig().getValueAt("format");
	}
	public String getTypeFileName() throws ETPObjectNotFoundException{
		if(getFilesConfig()==null){
			return null;
		}
		return (String)getFilesConfig().getValueAt("type");
	}
	
	public String getSelfDefTransFlowFilesPath() throws ETPObjectNotFoundException{
		if(getPathsConfig()==null){
			return null;
		}
		return (String)getPathsConfig().getValueAt("transactions");
	}
	
	public String getSelfDefStateMachineFilesPath() throws ETPObjectNotFoundException{
		if(getPathsConfig()==null){
			return null;
		}
		return (String)getPathsConfig().getValueAt("stateMachines");
	}
	
	/**
	 * 模版交易配置xml路径
	 * @throws ETPObjectNotFoundException
	 */
	public String getTransTemplateFilesPath()throws ETPObjectNotFoundException{
		if(getPathsConfig()==null){
			return null;
		}
		return (String)getPathsConfig().getValueAt("transTemplates");
	}
	
	/**
	 * 获得自定的交易配置文件所在的路径集合。<br>
	 * key是交易码，value是文件所在路径。 
	 * 
	 * @throws ETPObjectNotFoundException
	 */
	public HashMap<String,String> getSelfDefTransFlowFiles() throws ETPObjectNotFoundException{
		// Fills the shared map from the transactions entry of the files section, not paths, and
		// only when the map is empty. Once filled, later calls return it unchanged until
		// resetSelfDefTransFlowFiles clears it.
		this.setHashMapFromKColl(selfDefTransFlowFiles,"transactions");
		return selfDefTransFlowFiles;
	}
	/**
	 * 获得自定的模版交易配置文件所在的路径集合。<br>
	 * key是交易名称，value是文件所在路径。 
	 * 
	 * @throws ETPObjectNotFoundException
	 */
	public HashMap<String,String> getTransFlowTemplates() throws ETPObjectNotFoundException{
		this.setHashMapFromKColl(transFlowTemplates,"transTemplates");
		return transFlowTemplates;
	}
	
	private void setHashMapFromKColl(HashMap<String, String> map,
			String tagFilesName) throws ETPObjectNotFoundException {
		// Copies each child name and value of the named entry under files into map. A map that
		// already has entries is left alone. If the entry is not a KeyedCompoundElement nothing is
		// added, so the map stays empty and the next call reads settings again. For transactions
		// holding pay=pay.xml and query=query.xml, the map gets those two pairs; a repeated name
		// keeps its last value.
		if(map==null){
			map = new HashMap<String,String>();
		}
		if(map.size()>0){
			return ;
		}
		Object obj = this.getFilesConfig().getValueAt(tagFilesName);
		
		if(KeyedCompoundElement.class.isInstance(obj)){
			KeyedCompoundElement elements = (KeyedCompoundElement)obj;
			for(int i=0;i<elements.size();i++){
				DataElement element = (DataElement)elements.getElementAt(i);
				String elementId = element.getName();
				
				String filePath = (String)element.getValue();
				map.put(elementId, filePath);
			}
		}
	}
	/**
	 * 获得自定的状态机配置文件所在的路径集合。<br>
	 * key是状态机Id，value是文件所在路径。 
	 * 
	 * @throws ETPObjectNotFoundException
	 */	
	public HashMap<String,String> getSelfDefStateMachineFiles() throws ETPObjectNotFoundException{
		this.setHashMapFromKColl(selfDefStateMachineFiles,"stateMachines");
		return selfDefStateMachineFiles;
	}
	/**
	 * 根据交易名称得到其配置文件的文件名
	 * @param transFlowName
	 * @return 文件名
	 * @throws ETPObjectNotFoundException
	 */
	public String getSelfDefTransFlowFileName(String transFlowName) 
					throws ETPObjectNotFoundException{
		// Returns null for a name that is not listed.
		return getSelfDefTransFlowFiles().get(transFlowName);
	}
	public String getSelfDefStateMachineFileName(String stateMachineName) 
			throws ETPObjectNotFoundException{
		return getSelfDefStateMachineFiles().get(stateMachineName);
	}
	/**
	 * 根据交易名称得到其配置文件的文件名
	 * @param transFlowTemplateName
	 * @return 文件名
	 * @throws ETPObjectNotFoundException
	 */
	public String getTransFlowTemplateFileName(String transFlowTemplateName) 
					throws ETPObjectNotFoundException{
		return getTransFlowTemplates().get(transFlowTemplateName);
	}
	
	
	/**
	 * Both return null when settings has no such section or it is not a keyed collection. They
	 * throw when settings itself is null.
	 */
	private KeyedCollection getFilesConfig() throws ETPObjectNotFoundException{
		return getChildrenElements(getSettings(),"files");
	}
	private KeyedCollection getPathsConfig() throws ETPObjectNotFoundException{
		return getChildrenElements(getSettings(),"paths");
	}

	/**
	 * Returns the same value as getConfigPath.
	 */
	public String getIniPath(){
        return this.configPath;
	}
	
	/**
	 * Each child of tags feeds its own map; a missing child gives null, which addChildrenToMap
	 * skips. The maps are not cleared here, so clearClassMap must run first, as resetConfigs does.
	 * Removing tags at the end takes it out of the settings tree that later readers such as
	 * getServiceTags see.
	 */
	private void resetClassNameMap() throws ETPObjectNotFoundException {
		KeyedCollection tags = getChildrenElements(settings,"tags");
		if(tags==null){
			return;
		}
		KeyedCollection ctxs = getChildrenElements(tags,"contexts");
		addChildrenToMap(ctxClassNameMap,ctxs);
		KeyedCollection datas = getChildrenElements(tags,"datas");
		addChildrenToMap(dataClassNameMap,datas);
		KeyedCollection services = getChildrenElements(tags,"services");
		addChildrenToMap(serviceClassNameMap,services);
		KeyedCollection transactionFlows = getChildrenElements(tags,"transactions");
		addChildrenToMap(transFlowClassNameMap,transactionFlows);
		KeyedCollection stateMachines = getChildrenElements(tags,"stateMachines");
		addChildrenToMap(stateMachineClassNameMap,stateMachines);
		KeyedCollection transStep = getChildrenElements(tags,"transSteps");
		addChildrenToMap(transStepClassNameMap,transStep);
		KeyedCollection formats = getChildrenElements(tags,"formats");
		addChildrenToMap(formatClassNameMap,formats);
		
		KeyedCollection types = getChildrenElements(tags,"types");
		addChildrenToMap(typeClassNameMap,types);
		
		KeyedCollection extend = getChildrenElements(tags,"extends");
		addChildrenToMap(extendClassNameMap,extend);
		settings.removeElementAt("tags");
	}
	
	private void clearClassMap() {
		// Empties all nine class-name maps in place, so map references already handed out by the
		// getters see the change.
		this.clearHashMap(transFlowClassNameMap);
		this.clearHashMap(ctxClassNameMap);
		this.clearHashMap(serviceClassNameMap);
		this.clearHashMap(dataClassNameMap);
		this.clearHashMap(formatClassNameMap);
		this.clearHashMap(typeClassNameMap);
		this.clearHashMap(extendClassNameMap);
		this.clearHashMap(stateMachineClassNameMap);
		this.clearHashMap(transStepClassNameMap);
	}
	
	private void resetRuleFiles() throws ETPException{
		String flagTrue= "true";
		String fileSeparator=System.getProperty("file.separator");
		
		// Only the exact string "true" turns a cache on, and a missing key also counts as "true".
		// Any other value, such as "TRUE" or "yes", turns the cache off.
		String transFlowEnable = getEnalbCache("initialization.enableTransFlowsCache");
		String stateMachineEnable = getEnalbCache("initialization.enableStateMachinesCache");
		String fmtEnable =  getEnalbCache("initialization.enableFormatsCache");
		String typeEnable = getEnalbCache("initialization.enableTypesCache");
		String ctxEnable = getEnalbCache("initialization.enableContextsCache");
		String srvEnable =null;
		
		// Unlike the other flags, the services flag falls back to "false" on any exception. So the
		// services cache is off unless it is configured.
		try {
			srvEnable = (String)getSettings().getValueAt("initialization.enableServicesCache") ;
		} catch (Exception e) {
			srvEnable="false";
		}

		// The state machine parser is built first because every other parser is given it. The
		// transaction flow parser comes second, because the data, context, service, format and
		// type parsers are given that one.
		StateMachineXmlParser stateMachineXmlParser = new StateMachineXmlParser();
		stateMachineXmlParser.setEnableCache(flagTrue.equals(stateMachineEnable));
		ETPObjectFactory.getETPObjectFactory().setStateMachineXmlParser(stateMachineXmlParser);
		
		TransactionFlowXmlParser transFlowXmlParser = new TransactionFlowXmlParser();
		transFlowXmlParser.setEnableCache(flagTrue.equals(transFlowEnable));
		transFlowXmlParser.setStateMachinewXmlParser(stateMachineXmlParser);
		ETPObjectFactory.getETPObjectFactory().setTransFlowXmlParser(transFlowXmlParser);
		
		// The data parser gets no cache flag. Each rule file path is the rule folder, the platform
		// separator and the configured file name, e.g. "/opt/etp" + "/" + "data.xml".
		DataXmlParser dataXmlParser = new DataXmlParser(getRuleFilePath()+fileSeparator+getDataFileName());
		dataXmlParser.setTransFlowXmlParser(transFlowXmlParser);
		dataXmlParser.setStateMachinewXmlParser(stateMachineXmlParser);
		ETPObjectFactory.getETPObjectFactory().setDataXmlParser(dataXmlParser);
		
		ContextXmlParser contextXmlParser = new ContextXmlParser(getRuleFilePath()+fileSeparator+getContextFileName());
		contextXmlParser.setEnableCache(flagTrue.equals(ctxEnable));
		contextXmlParser.setTransFlowXmlParser(transFlowXmlParser);
		contextXmlParser.setStateMachinewXmlParser(stateMachineXmlParser);
		ETPObjectFactory.getETPObjectFactory().setContextXmlParser(contextXmlParser);
		
		ServiceXmlParser serviceXmlParser = new ServiceXmlParser(getRuleFilePath()+fileSeparator+getServiceFileName());
		serviceXmlParser.setEnableCache(flagTrue.equals(srvEnable));
		serviceXmlParser.setTransFlowXmlParser(transFlowXmlParser);
		serviceXmlParser.setStateMachinewXmlParser(stateMachineXmlParser);
		ETPObjectFactory.getETPObjectFactory().setServiceXmlParser(serviceXmlParser);
		
		FormatXmlParser formatXmlParser = new FormatXmlParser(getRuleFilePath()+fileSeparator+getFormatFileName());
		formatXmlParser.setEnableCache(flagTrue.equals(fmtEnable));
		formatXmlParser.setTransFlowXmlParser(transFlowXmlParser);
		formatXmlParser.setStateMachinewXmlParser(stateMachineXmlParser);
		ETPObjectFactory.getETPObjectFactory().setFormatXmlParser(formatXmlParser);
		
		TypeXmlParser typeXmlParser = new TypeXmlParser(getRuleFilePath()+fileSeparator+getTypeFileName());
		typeXmlParser.setEnableCache(flagTrue.equals(typeEnable));
		typeXmlParser.setTransFlowXmlParser(transFlowXmlParser);
		typeXmlParser.setStateMachinewXmlParser(stateMachineXmlParser);
		ETPObjectFactory.getETPObjectFactory().setTypeXmlParser(typeXmlParser);
		
		try {
			// Runs only after every parser is registered with ETPObjectFactory. Any failure is
			// rethrown as ETPException carrying the cause's message.
			transFlowXmlParser.loadExtendedFiles();
		} catch (Exception e) {
			throw new ETPException("Load extended rule file failed.","ETPConfigs.resetRuleFiles()",e.getMessage());
		}
	}
	
	//未配置时默认启用缓存
	private String getEnalbCache(String tag){
		// Returns the raw setting. Only ETPObjectNotFoundException yields the default "true";
		// other exceptions propagate.
		String flag=null;
		try {
			flag = (String)getSettings().getValueAt(tag);
		} catch (ETPObjectNotFoundException e) {
			flag="true";
		}
		
		return flag;
	}
	private KeyedCollection getChildrenElements(KeyedCollection parent,
											String tagName) throws ETPObjectNotFoundException{
		// Throws for a null parent or tag name. It returns null when the tag is absent or names a
		// plain value rather than a keyed collection, so callers must check for null.
		if(parent==null){
			throw new ETPObjectNotFoundException("The parent data collection is null.",
						"ETPConfigs:getChildrenElements()",
						"The parameter of parent is null.");
		}
		if(tagName==null){
			throw new ETPObjectNotFoundException("The tagName is null.",
					"ETPConfigs:getChildrenElements()",
					"The parameter of tagName is null.");
		}
		try{
			DataElement dataElement = (DataElement)parent.getElementAt(tagName);
			if(!KeyedCollection.class.isInstance(dataElement)){
				return null;
			}
			return (KeyedCollection)dataElement;
		}catch(ETPObjectNotFoundException e){
			return null;
		}
	}
	
	private void resetSelfDefTransFlowFiles() throws ETPObjectNotFoundException{
		// Clearing first is needed because the fill step skips any map that already has entries.
		selfDefTransFlowFiles.clear();
		getSelfDefTransFlowFiles();
	}
	
	private void resetTransFlowTemplates() throws ETPObjectNotFoundException{
		transFlowTemplates.clear();
		getTransFlowTemplates();
	}
	
	private void resetSelfDefStateMachineFiles() throws ETPObjectNotFoundException{
		selfDefStateMachineFiles.clear();
		getSelfDefStateMachineFiles();
	}
	
	private void addChildrenToMap(HashMap<String,String> map, KeyedCollection children) 
									throws ETPObjectNotFoundException{
		// Skips null, empty and whitespace-only values, so a tag configured with "" keeps no
		// mapping. A name repeated in children keeps its last value.
		if(children==null||map==null){
			return;
		}
		for(int i=0;i<children.size();i++){
			DataElement data = (DataElement)children.getElementAt(i);
			String value = (String)data.getValue();
			if(value==null||"".equals(value.trim())){
				continue;
			}
			map.put(data.getName(),value);
		}
	}
	private void clearHashMap(HashMap<String,String> map){
		map.clear();
	}

	public HashMap<String,String> getCtxClassNameMap() {
		return ctxClassNameMap;
	}
	public HashMap<String,String> getDataClassNameMap() {
		return dataClassNameMap;
	}
	public HashMap<String,String> getFormatClassNameMap() {
		return formatClassNameMap;
	}
	public HashMap<String,String> getServiceClassNameMap() {
		return serviceClassNameMap;
	}
	public HashMap<String,String> getTransFlowClassNameMap() {
		return transFlowClassNameMap;
	}
	public HashMap<String,String> getStateMachineClassNameMap() {
		return stateMachineClassNameMap;
	}
	public HashMap<String,String> getTypeClassNameMap() {
		return typeClassNameMap;
	}
	public HashMap<String,String> getExtendClassNameMap() {
		return extendClassNameMap;
	}
	public HashMap<String,String> getTransStepClassNameMap() {
		return transStepClassNameMap;
	}
	/**
	 * The folder is appended directly to the config path with no separator in between, so it
	 * should begin with "/". For example, "/opt/etp" with folder "/msg" and name "etp" gives
	 * "/opt/etp/msg/etp"; a folder "/msg/" gives the same. A folder that is not configured throws
	 * ETPObjectNotFoundException.
	 */
	private String getMessageResourceFilePath(String messageResourceFolderPath,
											String msgResourceName) throws ETPObjectNotFoundException{
		if(messageResourceFolderPath==null){
			throw new ETPObjectNotFoundException("The folder of "+msgResourceName+" does not config.");
		}
		String filePath=null;
		if(messageResourceFolderPath.endsWith("/")){
			filePath = this.getIniPath()+messageResourceFolderPath+msgResourceName;
		}else{
			filePath = this.getIniPath()+messageResourceFolderPath+"/"+msgResourceName;
		}
		
		return filePath;
	}
	
	public MessageResources getErrorCodeMessageResource() {
		// Loads the bundle named errorCode from the configured folder on the first call. If the
		// folder is missing, it reports this, returns null and tries again on the next call.
		if(errorCodeMessageResources == null){
			try {
				String errorCodePath = this.getMsgResourceErrorCodePath();
				String errorCodeFile = this.getMessageResourceFilePath(errorCodePath, 
																	ETPConfigs.RESOUCEBOUND_ERRORCODE);
				errorCodeMessageResources = PropertyMessageResourcesFactory.createFactory()
										.createResources(errorCodeFile);
			} catch (ETPObjectNotFoundException e) {
				ETPConstance.sendMessageToMonitor("The errorCode.propretirs file does not config.");
			}
		}
		return errorCodeMessageResources;
	}
	
	public String getTID(){
		return "";
	}
	
	
	public JDBCDBResourceService getJDBCDBResourceService(){
		// Returns null when the service is not registered, was stored as null, or is of another
		// type.
		Service service = this.getInitService("JDBCDBResourceService");
		if(JDBCDBResourceService.class.isInstance(service)){
			return (JDBCDBResourceService)service;
		}
		return null;
	}
	
	public Service getInitService(String serviceName){
		return this.initService.get(serviceName);
	}
	public void resetETPInitServices(){
		// The local variable hides the field, but both hold the same collection, which the getter
		// caches.
		KeyedCollection etpInitServices = this.getETPInitServices();
		// Without an ETPInitServices section it returns at once and keeps whatever an earlier call
		// stored. Otherwise it rebuilds the map.
		if(etpInitServices==null)
			return;
		if(initService!=null&&initService.size()>0){
			initService.clear();
		}
		for(int i=0;i<etpInitServices.size();i++){
			String serviceName = null;
			try {
				serviceName = etpInitServices.getElementAt(i).getName();
			} catch (ETPObjectNotFoundException e) {
				continue;
			}
			
			if(serviceName==null){
				continue;
			}
			Service service=	ETPObjectFactory.getETPObjectFactory().getService(serviceName);
			// A name the factory cannot resolve is reported but still stored with a null value.
			// getInitService then returns null for it even though the key is present.
			if(service==null){
				ETPConstance.sendMessageToMonitor("Can not find the service ["+
						serviceName+"] in the services.xml.");
			}
			initService.put(serviceName, service);
		}
	}
	
	public KeyedCollection getETPInitServices(){
		try{
			// Cached on first lookup; a missing settings tree is reported and null is returned.
			if(etpInitServices == null){
				etpInitServices = getChildrenElements(settings,"ETPInitServices");
			}
		}catch(ETPObjectNotFoundException e){
			ETPConstance.sendMessageToMonitor("ETPInitServices does NOT config in the settings.xml. ");
		}
		return etpInitServices;
	}
	
	public MessageResources getAppMessageResources() {
		// Same lazy loading as the error-code bundle, using the appSystem folder and name.
		if(appMessageResources == null){
			try {
				String msgResourcePath = this.getMsgResourceAppSystemPath();
				String msgResourceFilePath = this.getMessageResourceFilePath(msgResourcePath, 
																	ETPConfigs.RESOUCEBOUND_APP);
				appMessageResources = PropertyMessageResourcesFactory.createFactory()
										.createResources(msgResourceFilePath);
			} catch (ETPObjectNotFoundException e) {
				ETPConstance.sendMessageToMonitor("The appSystem.propretirs file does not config.");
			}
		}
		return appMessageResources;
	}
	
	public MessageResources getCbifMessageResources() {
		// Same lazy loading, using the cbif folder and name.
		if(cbifMessageResources == null){
			try {
				String msgResourcePath = this.getMsgResourceCBIFPath();
				String msgResourceFilePath = this.getMessageResourceFilePath(msgResourcePath, 
																	ETPConfigs.RESOUCEBOUND_CBIF);
				cbifMessageResources = PropertyMessageResourcesFactory.createFactory()
											.createResources(msgResourceFilePath);
			} catch (ETPObjectNotFoundException e) {
				ETPConstance.sendMessageToMonitor("The cbif.propretirs file does not config.");
			}
		}
		return cbifMessageResources;
	}
	public MessageResources getEtpMessageResources() {
		// Same lazy loading, using the etp folder and name.
		if(etpMessageResources == null){
			try {
				String msgResourcePath = this.getMsgResourceETPPath();
				String msgResourceFilePath = this.getMessageResourceFilePath(msgResourcePath, 
																	ETPConfigs.RESOUCEBOUND_ETP);
				etpMessageResources = PropertyMessageResourcesFactory.createFactory()
											.createResources(msgResourceFilePath);
			} catch (ETPObjectNotFoundException e) {
				ETPConstance.sendMessageToMonitor("The etp.propretirs file does not config.");
			}
		}
		return etpMessageResources;
	}
	public KeyedCollection getSessionConfigs() {
		try{
			// Cached on first lookup like getETPKeys; a null settings tree is reported.
			if(sessionConfigs == null){
				sessionConfigs = getChildrenElements(settings,"sessionCfg");
			}
		}catch(ETPObjectNotFoundException e){
			ETPConstance.sendMessageToMonitor("Can not find the datas collection of sessionCfg",
					"ETPConfigs.getSessionConfigs()",
					e.getMessage());
		}
		return sessionConfigs;
	}
	public KeyedCollection getFormatConfigs() {
		try{
			if(formatConfigs == null){
				formatConfigs = getChildrenElements(settings,"formatCfg");
			}
		}catch(ETPObjectNotFoundException e){
			ETPConstance.sendMessageToMonitor("Can not find the datas collection of formatCfg",
					"ETPConfigs.getFormatConfigs()",
					e.getMessage());
		}
		return formatConfigs;
	}
	
	public KeyedCollection getPropertiesConfigs() {
		return propertiesConfigs;
	}
	public void resetPropertiesConfigs(){
		try{
			// Each child of properties names a bundle and holds its folder, and
			// getMessageResourceFilePath builds the file path. With child msg=/conf/ under config
			// path /opt/etp, the bundle at /opt/etp/conf/msg is stored under msg.
			propertiesConfigs = getChildrenElements(this.getSettings(),"properties");
		}catch(ETPObjectNotFoundException e){
			ETPConstance.sendMessageToMonitor("Can not find the datas collection of properties",
					"ETPConfigs.resetPropertiesConfigs()",
					e.getMessage());
		}
		// When the section is missing, any earlier properties map stays in place.
		if(propertiesConfigs == null){
			return;
		}
		int size = propertiesConfigs.size();
		// A new map replaces the old one on each call, so bundles removed from settings disappear.
		properties = new HashMap<String,MessageResources>(size);
		for(int i=0;i<size;i++){
			MessageResources property = null;
			try {
				DataElement dataElement = (DataElement)propertiesConfigs.getElementAt(i);
				String name = dataElement.getName();
				String value = (String)dataElement.getValue();
				String propertiesPath = this.getMessageResourceFilePath(value, name);
				property = PropertyMessageResourcesFactory.createFactory().createResources(propertiesPath);
				properties.put(name, property);
			}catch(ETPObjectNotFoundException e){
				// An entry with no folder throws ETPObjectNotFoundException from the path builder
				// and is skipped.
				continue;
			}
		}
	}
	
	public String getPropertyMessage(String propertyName,String key){
		// Returns null both when no bundles are loaded and when propertyName is unknown. Only the
		// second case is reported.
		if(properties == null)
			return null;
		MessageResources property = properties.get(propertyName);
		if(property == null){
			ETPConstance.sendMessageToMonitor("Can not find the file of '"+propertyName+
					".properties' config in the settings.xml ");
			return null;
		}else{
			return property.getMessage(key);
		}
	}
	
	private void resetExtendedConfigs() throws ETPException{
		KeyedCollection extendedConfigs = null;
		// Any failure to read extendedConfigs, including a wrong type, counts as no extended
		// files. Entries are merged in order, and an unreadable file ends the reload with
		// ETPException.
		try{
			extendedConfigs = (KeyedCollection)getSettings().getElement("extendedConfigs");
		}catch(Exception e){
		}
		if(extendedConfigs==null){
			return;
		}
		for(int i=0;i<extendedConfigs.size();i++){
			String fileName = null;
			try {
				fileName = (String)extendedConfigs.getElementAt(i).getValue();
			} catch (ETPObjectNotFoundException e) {
				continue;
			}
			if(fileName==null){
				continue;
			}
			this.combinationExtendedConfig(fileName);
		}
		
	}
	private void combinationExtendedConfig(String fileName) throws ETPException {
		DataXmlParser dataReader = null;
		// The file name is taken relative to the config folder; see getFileFullPath.
		String fullPath = this.getFileFullPath(fileName);
		try {
			dataReader = new DataXmlParser(fullPath);
		} catch (ETPException e) {
			throw new ETPException("Can not read the extended config file of '"+fullPath+"', please check it.",
					"ETPConfigs.combinationExtendedConfig(String fileName)",
					e.getMessage());
		}
		
		KeyedCollection subSettings = (KeyedCollection)dataReader.readETPObject(ETPConfigs_SETTINGS);
		this.combinationKColl(this.getSettings(), subSettings);
	}
	
	private void combinationKColl(KeyedCollection sourceKColl,KeyedCollection descKColl) 
										throws ETPException{
		// Merges descKColl into sourceKColl. It recurses into keyed collections that exist under
		// the same name in both and adds new ones whole. Plain elements are added, and any
		// exception is ignored, so an element that addElement rejects is left out. For base
		// files={data} and extended files={format}, paths={...}, files ends with both entries and
		// paths is added as it is.
		for(int i=0;i<descKColl.size();i++){
			DataElement element = (DataElement)descKColl.getElementAt(i);
			if(KeyedCollection.class.isInstance(element)){
				if(sourceKColl.containElement(element.getName())){
					this.combinationKColl(
							(KeyedCollection)sourceKColl.getElementAt(element.getName()),
							(KeyedCollection)element);
				}else{
					sourceKColl.addElement(element);
				}
			}else{
				try{
					sourceKColl.addElement(element);
				}catch(Exception e){
				}
			}
		}
	}
	public String getFileFullPath(String fileName){
		// Adds a leading "/" when missing. So "conf/x.xml" and "/conf/x.xml" under "/opt/etp" both
		// give "/opt/etp/conf/x.xml".
		if(!fileName.startsWith("/")){
			fileName = "/"+fileName;
		}
		return this.getIniPath()+fileName;
	}
	/**
	 * 获取services标签下的全部信息
	 */
	public KeyedCollection getServiceTags(){
		
		try{
			// When tags is missing, the second lookup gets a null parent and throws. That
			// exception is caught here, so the result is null whenever tags or its services child
			// is absent.
			KeyedCollection tags = getChildrenElements(settings,"tags");
			return getChildrenElements(tags,"services");
		}catch(ETPObjectNotFoundException e){
			return null;
		}
		
	}
	public HashMap<String,Service> getInitService() {
		// Returns the live map that resetETPInitServices clears and refills.
		return initService;
	}
	public KeyedCollection getTraces() {
		try{
			// Cached on first lookup; a null settings tree is reported wrapped in ETPException.
			if(traces == null){
				traces = getChildrenElements(settings,"traces");
			}
		}catch(ETPObjectNotFoundException e){
			ETPConstance.sendMessageToMonitor(new ETPException("Can not find the datas collection of traces",
					"ETPConfigs:getTraces()",
					e.getMessage()));
		}
		return traces;
	}


	
}
