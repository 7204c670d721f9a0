/*
 * Builds a tree of named scopes in which each node holds at most one KeyedCollection of data
 * elements, a list of services and named formats, and links to a parent and its children. Data and
 * service lookups start at the node and fall back up the parent chain. instantiatedObject builds a
 * node from an XML element and chains it under its parent, which it finds by name in the tree
 * under the static root context or gets from the object factory. prune and close detach a subtree
 * and close its services, children first.
 */
package com.welbera.cbif.etp.base;

import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;

public class Context extends ETPObject {

	private static final long serialVersionUID = 7893229479336139378L;
	
	public final static String ETP_CONTEXT_TYPE_TRANSTEMPLATE = "transTemplate";
	
	public final static String ETP_CONTEXT_TYPE_TRANSFLOW = "transFlow";
	
    public final static String ETP_CONTEXT_TYPE_STATEMACHINE = "stateMachine";
	
	public final static String ETP_CONTEXT_TYPE_SESSION = "session";
	
	public final static String ETP_CONTEXT_TYPE_ROOT = "root";

	/**
	 * Static and shared by every context; setRoot writes it and reset clears it.
	 */
	private static Context rootContext;

	public static final String rootCtxName = "rootCtx";

	private String type;

	private String parentCtxName;

	private String tagName;

	private Context parent;

	private ArrayList<Context> children;

	private ArrayList<Service> services;

	private KeyedCollection dataCollection;

	private HashMap<String, FormatElement> formats;

	/**
	 * Per-instance flag; chainTo refuses to chain a context that has it set.
	 */
	private boolean isRoot = false;

	public final static String TYPE_ROOT = "root";

	public Context() {
		super();
	}

	public Context(String contName) {
		super();
		this.name = contName;
	}

	public Context getParent() {
		return parent;
	}

	public void setParent(Context parent) {
		this.parent = parent;
	}

	/**
	 * When no root is recorded, asks the factory for the context named rootCtxName; that result is
	 * not stored back into rootContext.
	 */
	public static Context getRoot() {
		if (null == rootContext){
			return ETPObjectFactory.getETPObjectFactory().getContext(rootCtxName);
		}else{
			return rootContext;
		}
	}

	/**
	 * Although an instance method, this writes the static field, so calling it on any context
	 * replaces the root for all of them.
	 */
	public void setRoot(Context rootCtx) {
		rootContext = rootCtx;
	}

	/**
	 * Add element to Context. it's only used defeined in xml file, not runtime.
	 * 
	 * @param element
	 * @throws ETPInvalidParamException
	 */
	public void addElement(ETPObject element) throws ETPInvalidParamException {
		// Services may be added any number of times. A null, a second KeyedCollection or any other
		// type fails with ETPInvalidParamException.
		if (null == element) {
			throw new ETPInvalidParamException(
					"Exception in initialize context:you can't add a null element to Context.");
		} else if(Service.class.isInstance(element)){
			addService((Service) element);
		} else if (KeyedCollection.class.isInstance(element)) {
			if (null != this.getDataCollection()) {
				throw new ETPInvalidParamException(
						"Exception in initialize context: you can't add more than one KeyedCollection to Context!"
								+ " Please check the xml file");
			} else {
				this.setDataCollection((KeyedCollection) element);
			}
		} else {
			throw new ETPInvalidParamException(
					"Exception in initialize context: you can't add " + element.getName()
							+ " of class type: " + element.getClass() + " to Context!"
							+ " Please check the settings.xml file");
		}
	}

	public KeyedCollection getDataCollection() {
		return dataCollection;
	}

	public void setDataCollection(KeyedCollection collect) {
		dataCollection = collect;
	}

	public String getParentCtxName() {
		return parentCtxName;
	}

	public void setParentCtxName(String parentCtxName) {
		this.parentCtxName = parentCtxName;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * A missing collection and a missing element both raise ETPObjectNotFoundException, so both
	 * fall through to the parent. Only the topmost context rethrows its own exception; each lower
	 * level wraps the failure in a new message naming itself and its direct parent. For child,
	 * parent and root with the element absent everywhere: root throws, parent rethrows naming
	 * parent and root, and child rethrows naming child and parent.
	 */
	public DataElement getElementAt(String elementName) throws ETPObjectNotFoundException {
		try {
			this.checkDataCollectionIsNull();
			return getDataCollection().getElementAt(elementName);
		} catch (ETPObjectNotFoundException e) {
			Context parent = getParent();
			if (null != parent) {
				try {
					return parent.getElementAt(elementName);
				} catch (ETPObjectNotFoundException ee) {
					throw new ETPObjectNotFoundException("Data element [" + elementName
							+ "] not defind in " + this.getName() + " or it's parent "
							+ parent.getName());
				}
			} else {
				throw e;
			}
		}
	}

	/**
	 * Turns a null collection into the same not-found exception as a missing element, so callers
	 * handle both alike.
	 */
	private void checkDataCollectionIsNull() throws ETPObjectNotFoundException{
		if (null == this.getDataCollection()) {
			throw new ETPObjectNotFoundException("The Element [DataCollection] is NOT defined in Context ["
							+ this.getName() + "]");
		}
	}
	/**
	 * Uses the same fallback as getElementAt, so removing through a child can delete an element
	 * defined in an ancestor.
	 */
	public DataElement removeElementAt(String elementName) throws ETPObjectNotFoundException {
		try {
			this.checkDataCollectionIsNull();
			return getDataCollection().removeElementAt(elementName);
		} catch (ETPObjectNotFoundException e) {
			Context parent = getParent();
			if (null != parent) {
				try {
					return parent.removeElementAt(elementName);
				} catch (ETPObjectNotFoundException ee) {
					throw new ETPObjectNotFoundException("Data element [" + elementName
							+ "] not defind in " + this.getName() + "or it's parent "
							+ parent.getName());
				}
			} else {
				throw e;
			}
		}
	}

	/**
	 * Creates an empty collection on first use and never consults the parent. Duplicate handling
	 * is left to the collection's addElement.
	 */
	public void addElement(DataElement pDataElement) throws ETPObjectExistException {
		if (null == this.getDataCollection()) {
			this.setDataCollection(new KeyedCollection());
		}
		this.getDataCollection().addElement(pDataElement);
	}

	/**
	 * containElement looks only at this context's own collection, so a name defined only in a
	 * parent can be added here and then shadows the parent's element in getElementAt. Any
	 * ETPException from building or adding the element is ignored, so the call can return without
	 * adding anything.
	 */
	public void addValueAt(String elementName, Object newValue) throws ETPObjectExistException {
		if (this.containElement(elementName)) {
			throw new ETPObjectExistException("The DataElement's name of the " + elementName
					+ " is existed in the DataCollection of Context.");
		} else {
			try {
				this.addElement(new DataElement(elementName, newValue));
			} catch (ETPException e) {
			}
		}
	}

	public boolean containElement(String elementName) {
		if (null == getDataCollection()) {
			return false;
		} else {
			return getDataCollection().containElement(elementName);
		}
	}

	/**
	 * Resolves through getElementAt, so it updates the nearest context up the chain that defines
	 * the name.
	 */
	public void setValueAt(String elementName, Object newValue) throws ETPObjectNotFoundException,
			ETPTypeDataException {
		DataElement pElement = this.getElementAt(elementName);
		pElement.setValue(newValue);
	}

	public Object getValueAt(String elementName) throws ETPObjectNotFoundException {
		return this.getElementAt(elementName).getValue();
	}

	/**
	 * Prunes the tree only if the recorded root still carries its root flag; in every case the
	 * static reference is cleared, so getRoot then goes to the factory.
	 */
	public static void reset() throws ETPException {
		if (null != rootContext && rootContext.isRootContext()) {
			rootContext.prune();
		}
		rootContext = null;
	}

	public void addChild(Context child) {
		if (children == null) {
			children = new ArrayList<Context>();
		}
		children.add(child);
	}

	public void setChildren(ArrayList<Context> children) {
		this.children = children;
	}

	public ArrayList<Context> getChildren() {
		return children;
	}

	/**
	 * Works depth-first: every child closes its services before this node closes its own and drops
	 * its list.
	 */
	public void closeServices() throws ETPException {
		ArrayList<Context> list = getChildren();
		if (list == null) {
			this.removeServices();
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			Context temp = (Context) list.get(i);
			temp.closeServices();
		}
		this.removeServices();
	}

	public void addService(Service pService) {
		if (services == null) {
			services = new ArrayList<Service>();
		}
		services.add(pService);
	}

	/**
	 * If unchain throws, prune still runs.
	 */
	public void close() {
		try {
			this.unchain();
			this.prune();
		} catch (Exception e) {
			this.prune();
		}
	}

	/**
	 * Children go first, and each one unchains itself from this list. This node then detaches from
	 * its parent and closes its services. An exception is reported to the monitor instead of being
	 * thrown, so the steps after the failing one are skipped.
	 */
	public void prune() {
		Context child;
		try {
			if (children != null) {
				// a pruned child removes itself from this list, so walk it backwards
				for (int i = children.size() - 1; i >= 0; i--) {
					child = children.get(i);
					child.prune();
				}
			}
			this.unchain();
			this.closeServices();
		} catch (Exception e) {
			String mgr = "in Context.prune(),prune exception in context "
					+ this.getName() + ":" + e.getMessage();
			ETPConstance.sendMessageToMonitor(new ETPException(mgr));
		}
	}

	/**
	 * Drops the formats, breaks the parent link on both sides and clears the root flag; the static
	 * rootContext is left as it is.
	 */
	public void unchain() {
		this.setFormatElements(null);
		if (this.getParent() != null) {
			this.getParent().removeChild(this);
			this.setParent(null);
		}
		if (this.isRootContext()) {
			this.setIsRoot(false);
		}
	}

	/**
	 * Walks up from this node to find the ancestor whose parent is ctx and cuts only that link.
	 * Example: C under B under A; unchain(A) detaches B from A, and C stays under B. If ctx is not
	 * an ancestor, nothing changes.
	 */
	public void unchain(Context ctx) {
		if (ctx == null || ctx == this) {
			return;
		}
		Context pCtx = this;
		while (pCtx != null) {
			if (pCtx.getParent() != null && pCtx.getParent().equals(ctx)) {
				ctx.removeChild(pCtx);
				pCtx.setParent(null);
				if (pCtx.isRootContext()) {
					// setRoot writes the static field, so this clears the root shared by all
					// contexts.
					pCtx.setRoot(null);
				}
				break;
			}
			pCtx = pCtx.getParent();
		}
	}

	/**
	 * ArrayList.remove(Object) matches with equals; a context not in the list leaves it unchanged.
	 */
	public void removeChild(Context ctx) {
		if (this.children == null || this.children.size() <= 0) {
			return;
		}
		this.children.remove(ctx);
	}

	/**
	 * Services are closed in list order. An exception from close propagates before the list is
	 * cleared.
	 */
	private void removeServices() throws ETPException {
		if (services == null) {
			return;
		}
		for (int i = 0; i < services.size(); i++) {
			Service temp = (Service) services.get(i);
			temp.close();
		}
		services.clear();
		services = null;
	}

	public boolean isRootContext() {
		return isRoot;
	}

	public void setIsRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	/**
	 * The id attribute is required and becomes the name. A missing or blank type defaults to
	 * transFlow, and type root makes this node the shared root. Every exception, including the
	 * missing-id one, is rethrown as a plain ETPException carrying only the message.
	 */
	public ETPObject instantiatedObject(Node node) throws ETPException {
		try {
			this.setTagName(node.getNodeName());
			String id = getNodeAttributeValue(node, "id");
			if (id != null && !"".equals(id.trim())) {
				this.setName(id.trim());
			} else {
				throw new ETPException("Context catched exception.",
						"Context.instantiatedObject(Node)", "Context 's id can NOT be NULL.");
			}
			this.setParentCtxName(getNodeAttributeValue(node, "parent"));
			this.setType(getNodeAttributeValue(node, "type"));
			if (this.getType() == null || "".equals(this.getType().trim())) {
				this.setType(ETP_CONTEXT_TYPE_TRANSFLOW);
			}
			if (ETP_CONTEXT_TYPE_ROOT.equals(this.getType())) {
				// if this context is root Context,set rootContext.
				this.setRoot(this);
				this.setIsRoot(true);
			}

			if (null != this.getParentCtxName() && !"".equals(this.getParentCtxName())) {
				// When the tree search returns no context, the factory key is prefixed with the
				// enclosing trans flow name and "-". Example: parent "p" inside trans flow "t"
				// gives "t-p"; with no trans flow it stays "p".
				Context ctx = getContextByName(this.getParentCtxName());
				if (null == ctx) {
					String transFlowName = ETPObjectFactory.getETPObjectFactory()
							.getContextXmlParser().getTransFlowName4Node(node);
					if (null != transFlowName) {
						transFlowName += "-";
					} else {
						transFlowName = "";
					}
					ctx = ETPObjectFactory.getETPObjectFactory().getContext(
							transFlowName + this.getParentCtxName());
				}
				this.chainTo(ctx);
			}
		} catch (Exception e) {
			throw new ETPException(
					"Catch Exception in Context.instantiateObject(Node),Exception:" + e.getMessage());
		}
		return this;
	}

	/**
	 * Starts from getRoot, so it may search a factory-supplied root. The root's own name is
	 * checked before its descendants.
	 */
	public Context getContextByName(String contextName) throws ETPObjectNotFoundException {
		Context root = Context.getRoot();
		if (root == null) {
			return null;
		}
		if (root.getName().equals(contextName)) {
			return root;
		}
		return root.getContextByName(root, contextName);
	}

	/**
	 * Searches depth-first in pre-order. A node without children returns null, while a node whose
	 * children hold no match throws not-found.
	 */
	private Context getContextByName(Context ctx, String contextName)
			throws ETPObjectNotFoundException {
		ArrayList<Context> children = ctx.getChildren();
		Context tmp, tmpChild;
		if (children == null || children.size() == 0) {
			return null;
		} else {
			for (int i = 0; i < children.size(); i++) {
				tmp = (Context) children.get(i);
				if (tmp.getName().equals(contextName)) {
					return tmp;
				}
				// a miss in one subtree must not stop the search of the following siblings
				try {
					tmpChild = getContextByName(tmp, contextName);
				} catch (ETPObjectNotFoundException e) {
					tmpChild = null;
				}
				if (tmpChild != null) {
					return tmpChild;
				}
			}
			throw new ETPObjectNotFoundException("The context's name of " + contextName
					+ " can not found in Context Tree");
		}
	}

	/**
	 * Copies the names, type, tag, parent name and a clone of the data collection, but shares the
	 * same Service objects. Parent, children, formats and the root flag are not copied, so the
	 * clone starts unchained.
	 */
	public Context clone() {
		Context ctx = new Context();
		ctx.setName(this.getName());
		ctx.setOrigName(this.getOrigName());
		ctx.setType(this.getType());
		ctx.setTagName(this.getTagName());
		ctx.setParentCtxName(this.getParentCtxName());
		if (null != this.getDataCollection()) {
			ctx.setDataCollection(this.getDataCollection().clone());
		}
		ArrayList<Service> temp = getServices();
		if (temp != null) {
			for (int i = 0; i < temp.size(); i++) {
				Service s = temp.get(i);
				ctx.addService(s);
			}
		}
		return ctx;
	}

	/**
	 * Creates the map on first use; adding under an existing name replaces the earlier format.
	 */
	public void addFormatElement(String name, FormatElement pFormatElement) {
		if (formats == null) {
			formats = new HashMap<String, FormatElement>();
		}
		formats.put(name, pFormatElement);
	}

	public void setFormatElements(HashMap<String, FormatElement> formatElements) {
		this.formats = formatElements;
	}

	public FormatElement getFormatElement(String name) {
		if (formats == null) {
			return null;
		}
		return (FormatElement) formats.get(name);
	}

	public boolean isChained() {
		if (this.getParent() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A context must be non-root and not yet chained. Both links are set under the class lock, so
	 * chainTo calls across all contexts run one at a time.
	 */
	public void chainTo(Context ctx) throws ETPException {
		if (ctx == null) {
			throw new ETPException("The Context parameter is null.");
		}
		if (this.isRootContext()) {
			throw new ETPException("Context " + this.getName() + " is the root context."
					+ " Can not be chained to another context.");
		}
		if (this.getParent() != null) {
			throw new ETPException("Context " + this.getName()
					+ " already in this context hierarchy." + " Can not be chained again.");
		}
		synchronized (Context.class) {
			ctx.addChild(this);
			this.setParent(ctx);
		}
	}

	public ArrayList<Service> getServices() {
		return services;
	}

	/**
	 * A null or empty name returns null at once. Otherwise the first service with that name in
	 * this context wins, then the search moves up the parent chain.
	 */
	public Service getService(String serviceName) {
		if (null == this.getServices() || null == serviceName || "".equals(serviceName)) {
			return null;
		}

		Service service;
		for (int i = 0; i < this.getServices().size(); i++) {
			service = this.getServices().get(i);

			if (serviceName.equals(service.getName())) {
				return service;
			}
		}

		if (null != this.getParent()) {
			return this.getParent().getService(serviceName);
		} else {
			return null;
		}
	}

	/**
	 * Resolved through the parent chain and cast to String.
	 */
	public String getSessionId() throws ETPObjectNotFoundException {
		return (String) this.getValueAt("sessionId");
	}

	/**
	 * Updates an existing sessionId wherever it is found up the chain, otherwise adds one to this
	 * context; failures are ignored.
	 */
	public void setSessionId(String pSessionId) {
		try {
			try {
				this.setValueAt("sessionId", pSessionId);
			} catch (ETPObjectNotFoundException e) {
				this.addValueAt("sessionId", pSessionId);
			}
		} catch (ETPException ee) {
		}
	}

	/**
	 * Renders an XML-like element. Example: tag ctx, id a, no parent, type root gives the opening
	 * line ctx id="a" type="root" inside angle brackets, with a space before the closing bracket.
	 * A refKColl line follows if there is a collection, then one refService line per service with
	 * its alias when non-empty.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		sb.append(tagName);
		sb.append(" ");
		sb.append("id");
		sb.append("=\"");
		sb.append(this.getName());
		sb.append("\" ");
		if (null != this.getParentCtxName() && !"".equals(this.getParentCtxName())) {
			sb.append("parent");
			sb.append("=\"");
			sb.append(this.getParentCtxName());
			sb.append("\" ");
		}
		if (null != this.getType() && !"".equals(this.getType())) {
			sb.append("type");
			sb.append("=\"");
			sb.append(this.getType());
			sb.append("\" ");
		}
		sb.append(">\n");
		if (this.getDataCollection() != null) {
			sb.append("\t");
			sb.append("<");
			sb.append("refKColl");
			sb.append(" ");
			sb.append("refId");
			sb.append("=\"");
			sb.append(this.getDataCollection().getName());
			sb.append("\" />\n");
		}
		if (this.getServices() != null) {
			for (int i = 0; i < this.getServices().size(); i++) {
				sb.append("\t");
				Service service = this.getServices().get(i);
				sb.append("<");
				sb.append("refService");
				sb.append(" ");
				sb.append("refId");
				sb.append("=\"");
				sb.append(service.getName());
				sb.append("\" ");
				if (null != service.getAlias() && !"".equals(service.getAlias())) {
					sb.append("alias");
					sb.append("=\"");
					sb.append(service.getAlias());
					sb.append("\" ");
				}
				sb.append("/>\n");
			}
		}
		sb.append("</");
		sb.append(tagName);
		sb.append(">\n");
		return sb.toString();
	}
}
