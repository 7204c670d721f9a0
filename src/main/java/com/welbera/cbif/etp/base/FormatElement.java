/*
 * Holds one node of a message format tree and moves data between a context or data element and
 * message text, bytes, or a Java object stream. An XML format definition is read by
 * instantiatedObject, nested formats and decorators arrive through addElement, and toString writes
 * the tree back as XML. On output, format picks a mode (binary, string or serialized), walks the
 * single child chain, and wraps string results with the registered decorators in registration
 * order. On input, unformat strips the decorators in reverse order, parses the content, and
 * returns the position where parsing stopped. Call initStatus before either direction; the format
 * and unformat entry points do this themselves, so the serialized flag reaches every nested child
 * first.
 */
package com.welbera.cbif.etp.base;

import com.welbera.cbif.etp.formats.FormatDecorator;
import com.welbera.cbif.etp.formats.FormatException;
import com.welbera.cbif.etp.formats.IndexedCollectionFormat;
import com.welbera.cbif.etp.formats.KeyedCollectionFormat;
import com.welbera.cbif.etp.formats.NullCheckDecorator;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * <p>
 * Title: Full Ver Format Model
 * </p>
 * <p>
 * <p>实现报文输入输出, 报文编辑装饰, 对象输入输出等基本功能来集中管理输入输出以及装饰，
 * 它为整个系统提供在各个报文之间转换的能力，为解释器提供基本数据，
 * 脚本与XML对象互相转换的支持</p>
 * <p>
 * <p>
 * Purpose:提供解释器输入输出能力</p>
 * <p>
 * <p>Description:提供输入输出</p>
 */

public class FormatElement extends ETPObject implements IFormat {
    private static final long serialVersionUID = -1542278872773553351L;

    /**
     * Chooses the Java object stream path in format and unformat; initStatus copies it down to the
     * children.
     */
    protected boolean isSerialized = false;

    /**
     * When set, format returns bytes and never reaches the isSerialized check, so binary output
     * wins over serialized output. Unformat does not read this flag and picks its path from the
     * runtime type of the data.
     */
    protected boolean isBin = false;

    /**
     * Key that getDataElement uses to find this format's data in a Context or KeyedCollection; a
     * format with no dataName fails the lookup unless it is constant.
     */
    protected String dataName;

    /**
     * Makes initStatus run once per instance, so changing isSerialized after the first format or
     * unformat is not pushed down again.
     */
    private boolean isInited = false;

    /**
     * Used only as the starting capacity of the StringBuffer in the string path of
     * format(Context); the buffer still grows past it.
     */
    private int maxMsgSize = 1024;

    /**
     * A null or empty value makes encodeValue and decodeValue use the platform default charset.
     * instantiatedObject overwrites this from global config before it reads the element's own
     * attributes.
     */
    protected String charSet = System.getProperty("file.encoding");

    /**
     * Set by an added NullCheckDecorator or by the enableNullCheck attribute. In this class it is
     * read only when the element is rendered as XML.
     */
    private boolean isNullCheck = false;

    protected String parentFmtName;

    /**
     * Created lazily; the order of registration is the order in which decorations are applied.
     */
    private ArrayList<FormatDecorator> decorators;

    protected FormatElement parent;

    /**
     * Only one child is kept; adding a second format element replaces the first.
     */
    protected FormatElement child;

    /**
     * Static nesting depth shared by every instance; toString uses it to indent nested elements.
     */
    protected static int tabCount = 0;

    /**
     * Lets getDataElement return null instead of throwing when no dataName is set.
     */
    protected boolean isConstant = false;

    protected String refFormatName;

    private String description;//规范定义中的描述
    private String alias;//交易流程中引用时的别名

    /**
     * Attributes that instantiatedObject does not recognize, kept so toString can write them back.
     */
    protected HashMap<String, String> params = new HashMap<String, String>();

    /**
     * The only class names the message input stream may load. java.lang.Number is needed because a
     * serialized Integer, Long and the like also carries the descriptor of its superclass Number.
     */
    private static final Set<String> VALUE_CLASSES = new HashSet<String>(Arrays.asList(
            "java.lang.String", "java.lang.Number", "java.lang.Boolean", "java.lang.Character",
            "java.lang.Byte", "java.lang.Short", "java.lang.Integer", "java.lang.Long",
            "java.lang.Float", "java.lang.Double"));

    /**
     * Builds an ObjectInputStream that checks each class descriptor against VALUE_CLASSES before
     * any class is resolved, and that rejects every dynamic proxy. A stream holding, for example,
     * a HashMap fails with InvalidClassException at its descriptor. Both serialized unformat paths
     * read through this stream.
     */
    private static ObjectInputStream createValueInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!VALUE_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "class not accepted in message data");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("proxy class not accepted in message data");
            }
        };
    }

    /**
     * Encodes data in charSet, or in the platform default when no charSet is set.
     */
    private byte[] encodeValue(String data) throws ETPException {
        if (StringUtil.isNullorEmpty(charSet)) {
            return data.getBytes();
        }
        try {
            return data.getBytes(charSet);
        } catch (UnsupportedEncodingException e) {
            // setCharSet does not check the name, so an unknown charset surfaces here as a
            // FormatException when data is first encoded.
            throw new FormatException("encoding error", "FormatElement.format(..)", e.getMessage());
        }
    }

    /**
     * Decodes bytes in charSet, or in the platform default when no charSet is set.
     */
    private String decodeValue(byte[] data, int offset, int length) throws ETPException {
        if (StringUtil.isNullorEmpty(charSet)) {
            return new String(data, offset, length);
        }
        try {
            return new String(data, offset, length, charSet);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name is reported here at decode time, with the unformat path
            // named as the error source.
            throw new FormatException("encoding error", "FormatElement.unformat(..)", e.getMessage());
        }
    }


    public FormatElement() {
        super();
        // The tag name becomes the XML element name in toString and the suffix in getFullName.
        setTagName("fmtDef");
    }

    public FormatElement(String name) throws ETPException {
        super(name);
        setTagName("fmtDef");
    }

    /**
     * 添加装饰器或子格式元素
     *
     * @param element
     * @throws ETPException
     */
    @Override
    public void addElement(ETPObject element) throws ETPException {
        // Decorators are checked before format elements. A NullCheckDecorator only sets the flag
        // and is not stored, so it never joins addDecoration or undecoration. Any other format
        // element becomes the single child and receives this element's current name as its parent
        // name; a later rename of this element is not reflected there. Any other object is
        // rejected.
        if (FormatDecorator.class.isInstance(element)) {
            /*如果是格式装饰器对象需要增加到该格式元素中的decorators中，
             *用户可以调用注册在decorators中的装饰器对输入输出进行装饰处理*/
            if (NullCheckDecorator.class.isInstance(element)) {
                setNullCheck(true);
            } else {
                /*把其他装饰对象加到列表中*/
                this.addDecorator((FormatDecorator) element);
            }
        } else if (FormatElement.class.isInstance(element)) {
            /*如果作为子节点添加，则将添加进来的对象做为子节点，
			 *并把本身做为父节点*/
            this.child = (FormatElement) element;
            ((FormatElement) element).setParentFmtName(this.getName());
            ((FormatElement) element).setParent(this);
        } else {
            throw new ETPException("add Element error",
                    "FormatElement.addElement(ETPObject)", "the element[" + element + "] is not FormatElement or FormatDecorator, can't add it to FormatElement[" + this.getName() + "]");
        }
    }

    /**
     * Duplicates are allowed, so a decorator added twice is applied twice.
     */
    public void addDecorator(FormatDecorator element) {
        if (decorators == null) {
            decorators = new ArrayList<FormatDecorator>();
        }
        decorators.add(element);
    }

    /**
     * Chains the decorators in registration order, each taking the previous output; with A
     * registered before B the result is B(A(data)). An empty list returns the input unchanged.
     */
    public String addDecoration(String data) {
        /*将用户注册到装饰器列表中的装饰器按注册先后顺序进行装饰处理, 用于对输入
		 *输出进行装饰*/
        if (getDecorators().size() > 0) {
            // The field can be read directly because getDecorators has just made sure it is not
            // null.
            int size = decorators.size();
            for (int k = 0; k < size; k++) {
                FormatDecorator decorator = (FormatDecorator) decorators.get(k);
                data = decorator.addDecoration(data);
            }
            return data;
        } else {
            return data;
        }

    }

    /**
     * Reads charSet from global config first and then applies the node's attributes in order, so a
     * charSet attribute on the node overrides the config. With no attribute map, only the config
     * charSet is applied. Returns this so the caller can use the configured object.
     */
    public ETPObject instantiatedObject(Node formatNode) throws ETPException {
        if (ETPConfigs.getETPConfigs().getFormatConfigs() != null) {
            this.charSet = (String) ETPConfigs.getETPConfigs().getFormatConfigs().getValueAt("charSet");
        }
        NamedNodeMap attrMap = formatNode.getAttributes();
        if (attrMap == null) {
            return this;
        }
        HashMap<String, String> hParams = new HashMap<String, String>();

        // Any failing setter is wrapped with this element's name. For example, maxMsgSize="abc"
        // throws NumberFormatException, which becomes a FormatException. The name shown is
        // whatever id has been set by that point in attribute order.
        for (int i = 0; i < attrMap.getLength(); i++) {
            Node attrNode = attrMap.item(i);
            String attrName = attrNode.getNodeName();
            String attrValue = attrNode.getNodeValue();
            try {
                if ("id".equals(attrName)) {
                    this.setName(attrValue);
                } else if ("isSeriate".equals(attrName)) {
                    // Only the exact text "true" enables the flag, so "TRUE" or "yes" gives false;
                    // isBin and enableNullCheck follow the same rule.
                    this.setSerialized("true".equals(attrValue));
                } else if ("maxMsgSize".equals(attrName)) {
                    // An empty maxMsgSize attribute is ignored and the default of 1024 stays.
                    if (!StringUtil.isNullorEmpty(attrValue)) {
                        this.setMaxMsgSize(Integer.parseInt(attrValue));
                    }
                } else if ("isBin".equals(attrName)) {
                    this.setBin("true".equals(attrValue));
                } else if ("charSet".equals(attrName)) {
                    this.setCharSet(attrValue);
                } else if ("dataName".equals(attrName)) {
                    this.setDataName(attrValue);
                } else if ("enableNullCheck".equals(attrName)) {
                    this.setNullCheck("true".equals(attrValue));
                } else if ("refFormat".equals(attrName)) {
                    this.setRefFormatName(attrValue);
                } else if ("des".equals(attrName)) {
                    this.setDescription(attrValue);
                } else if (!StringUtil.isNullorEmpty(attrName)) {
                    // Unrecognized attributes with a non-empty name are kept in the extra params;
                    // an attribute with an empty name is dropped.
                    hParams.put(attrName, attrValue);
                }
            } catch (Exception e) {
                throw new FormatException("instantiatedObject attribute error at FormatElement[" + this.getName() + "]",
                        "FormatElement.instantiatedObject(Node)", e.getMessage());
            }
        }
        // The params map is replaced only when at least one extra attribute was found; otherwise
        // the existing map stays.
        if (!hParams.isEmpty()) {
            setParams(hParams);
        }
        return this;
    }

    public boolean isSerialized() {
        return isSerialized;
    }

    public void setSerialized(boolean isSerialized) {
        this.isSerialized = isSerialized;
    }

    /**
     * The stream argument must be an ObjectOutput; otherwise the cast fails and is wrapped like
     * any write error. With null, a new stream over an in-memory buffer is created, and the stream
     * written to, given or new, is returned.
     */
    public java.lang.Object writeObjectValue(Object objectOutputStream, Object value)
            throws ETPException {
        try {
            if (objectOutputStream == null) {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                objectOutputStream = new ObjectOutputStream(bout);
            }
            ((ObjectOutput) objectOutputStream).writeObject(value);
            return objectOutputStream;
        } catch (Exception e) {
            throw new ETPException("writeObject error", "FormatElement.writeObjectValue(..)", e.getMessage());
        }

    }

    /**
     * Reads the next object from the given ObjectInput. Cast, I/O and class errors all become
     * ETPException.
     */
    public Object readObjectValue(Object objectInputStream)
            throws ETPException {
        try {
            if (objectInputStream == null) {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bout.toByteArray()));
            }
            return ((ObjectInput) objectInputStream).readObject();
        } catch (Exception e) {
            throw new ETPException("readObject error", "FormatElement.writeObjectValue(..)", e.getMessage());
        }
    }

    /*
	 * 由最后一个装饰器确定去除装饰后内容的结束位置，没有装饰器时返回-1
	 */
    public int preUndecoration(byte[] data, int offset, int contentOff)
            throws ETPException {
        // Only the last registered decorator is asked, because addDecoration applied it last and
        // it is therefore the outermost layer. Its scan is bounded by the full data length rather
        // than the contentOff argument. Returning -1 tells the callers that the content runs to
        // the end of the data.
        if (getDecorators().size() > 0) {
            FormatDecorator lastDecorator = (FormatDecorator) getDecorators().get(getDecorators().size() - 1);
            contentOff = lastDecorator.preUndecoration(data, offset, data.length);
            return contentOff;
        } else {
            return -1;
        }
    }

    public int preUndecoration(String data, int offset, int contentOff)
            throws ETPException {
        // Same as the byte form, measured in characters.
        if (getDecorators().size() > 0) {
            FormatDecorator lastDecorator = (FormatDecorator) getDecorators().get(getDecorators().size() - 1);
            contentOff = lastDecorator.preUndecoration(data, offset, data.length());
            return contentOff;
        } else {
            return -1;
        }
    }

    /**
     * Removes layers in reverse registration order, undoing addDecoration. Only the first
     * decorator sees the caller's window [offset, contentOff); each later one receives the whole
     * previous result, which is why offset is reset to 0 and contentOff to its length. The loop
     * walks a copy of the list.
     */
    public byte[] undecoration(byte[] data, int offset, int contentOff)
            throws ETPException {
        byte[] tmp = data;
        if (getDecorators().size() > 0) {
            ArrayList<FormatDecorator> tmpdecorator = new ArrayList<FormatDecorator>(getDecorators());
            for (int i = tmpdecorator.size() - 1; i >= 0; i--) {
                FormatDecorator decorator = (FormatDecorator) tmpdecorator.get(i);
                tmp = decorator.undecoration(tmp, offset, contentOff);
                offset = 0;
                contentOff = tmp.length;
            }
            return tmp;
        } else {
            // Without decorators the window is copied out; for example, offset 2 and contentOff 5
            // give 3 bytes. If contentOff is less than offset, the array size is negative and
            // NegativeArraySizeException is thrown.
            tmp = new byte[contentOff - offset];
            System.arraycopy(data, offset, tmp, 0, tmp.length);
            return tmp;
        }
    }

    public String undecoration(String data, int offset, int contentOff)
            throws ETPException {
        String tmp = data;
        if (getDecorators().size() > 0) {
            ArrayList<FormatDecorator> tmpdecorator = new ArrayList<FormatDecorator>(getDecorators());
            for (int i = tmpdecorator.size() - 1; i >= 0; i--) {
                FormatDecorator decorator = (FormatDecorator) tmpdecorator.get(i);
                tmp = decorator.undecoration(tmp, offset, contentOff);
                offset = 0;
                contentOff = tmp.length();
            }
            return tmp;
        } else {
            // Same window as the byte form; if contentOff is less than offset, substring throws
            // StringIndexOutOfBoundsException.
            return data.substring(offset, contentOff);
        }
    }

    /**
     * Looks up dataName in a Context or KeyedCollection. A null collection gives null, and a
     * collection of any other type also gives null without a lookup. If the name is absent and
     * createFlag is set, a new element whose kind matches this format is added to the collection
     * and returned; otherwise the result is null. Format paths pass false so output never adds
     * data, and unformat paths pass true.
     */
    public DataElement getDataElement(ETPObject dataColl, boolean createFlag) throws ETPException {
        if (dataColl == null) {
            return null;
        }
        if (StringUtil.isNullorEmpty(dataName)) {
            if (this.isConstant()) {
                return null;
            } else {
                throw new FormatException("attribute[dataName] is undefined",
                        "FormatElement.getDataElement(ETPObject)", "the dataName at FormatElement[" + this.getName() + "] is undefined");
            }
        }
        DataElement dataElement = null;

        //dataColl为 context ,或者keyedcollection获得下属数据节点
        try {
            // Context is tested before KeyedCollection, so an object that is both is treated as a
            // Context.
            if (Context.class.isInstance(dataColl)) {
                dataElement = ((Context) dataColl).getElementAt(dataName);
            } else if (KeyedCollection.class.isInstance(dataColl)) {
                dataElement = ((CompoundElement) dataColl).getElementAt(dataName);
            }
        } catch (ETPObjectNotFoundException e) {
            //如果没有找到该el ，则创建，并把它加到context中
            if (!createFlag) {
                return null;
            }
            // A keyed format gets a KeyedCollection and an indexed format an IndexedCollection, so
            // the later parse has a container of the right shape.
            if (KeyedCollectionFormat.class.isInstance(this)) {
                dataElement = new KeyedCollection(dataName);
            } else if (IndexedCollectionFormat.class.isInstance(this)) {
                dataElement = new IndexedCollection(dataName);
            } else {
                dataElement = new DataElement(dataName);
            }
            if (Context.class.isInstance(dataColl)) {
                ((Context) dataColl).addElement(dataElement);
            } else if (KeyedCollection.class.isInstance(dataColl)) {
                ((KeyedCollection) dataColl).addElement(dataElement);
            }
        }
        return dataElement;
    }

    public Object format(TransactionFlow operation) throws ETPException {
        // Without a context there is nothing to read, so the result is null rather than an error.
        if (operation.getContext() == null) {
            return null;
        } else {
            return format(operation.getContext());
        }
    }

    /*-----------------------------------------------------------------------
	* 将context中需要输出的信息按照格式定义进行拼装, 转换成符合格式要求的数据
	*-----------------------------------------------------------------------
	*/
    public Object format(Context context) throws ETPException {
        // Calls initStatus first so the serialized flag has reached every nested child before any
        // of them formats. Without a child the result is null. When the child has a dataName, its
        // element is looked up without being created; otherwise the child reads the context
        // directly.
        initStatus();
        if (child == null) {
            return null;
        }
        try {
            DataElement childElement = null;
            if (!StringUtil.isNullorEmpty(child.getDataName())) {
                childElement = child.getDataElement(context, false);
            }
            // Binary mode returns the child's bytes without this element's decorators.
            if (this.isBin) {
/* 二进制发送，发送byte*/
                if (childElement != null) {
                    return child.format(childElement, new byte[]{});
                } else {
                    return child.format(context, new byte[]{});
                }
            } else if (!this.isSerialized) {
/* 不是序列化发送，发送String*/
                String data = null;
                if (childElement != null) {
                    // The output size limit is only the starting capacity here, as noted on the
                    // field.
                    data = child.format(childElement, new StringBuffer(this.maxMsgSize)).toString();
                } else {
                    data = child.format(context, new StringBuffer(this.maxMsgSize)).toString();
                }
                // Only the string mode wraps the result with this element's decorators.
                return this.addDecoration(data);
            } else {
/* 序列化报文格式，需要序列化*/
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    ObjectOutput outDataSource = new ObjectOutputStream(bos);
                    if (childElement != null) {
                        child.format(childElement, outDataSource);
                    } else {
                        child.format(context, outDataSource);
                    }
                    // Closing flushes the data that ObjectOutputStream still holds in its buffer;
                    // without it, bos could miss the last written values.
                    outDataSource.close();
                    return bos.toByteArray();
                } catch (ETPException e) {
                    // ETPException is rethrown unchanged so its own message survives; other errors
                    // are wrapped.
                    throw e;
                } catch (Exception e) {
                    throw new FormatException("seriate error", "FormatElement.format(Context, Object)", e.getMessage());
                }
            }

        } catch (ETPException e) {
            throw e;
        } catch (Exception e) {
            throw new FormatException("format[" + this.getName() + "].format(Context) error",
                    "FormatElement.format(Context)", e.getMessage());
        }

    }

    /**
     * 如果是序列化操作
     */
    public Object format(Context context, ObjectOutput objectOutputStream) throws ETPException {
        // The child's lookup runs even when the child has no dataName, so in this form a
        // non-constant child without a dataName throws. A leaf writes one String: the value's
        // toString, or "" when the element or its value is missing.
        if (child != null) {
// child不为空
            DataElement childElement = child.getDataElement(context, false);
            child.format(childElement, objectOutputStream);
        } else {
// child为空则 取 本身 的数据信息
            DataElement dataElement = this.getDataElement(context, false);
            Object dataValue = null;
            String data = "";
            if (dataElement != null) {
                dataValue = dataElement.getValue();
            }
            if (dataValue != null) {
                data = dataValue.toString();
            }
            writeObjectValue(objectOutputStream, data);
        }
        return objectOutputStream;
    }

    public byte[] format(Context context, byte[] content)
            throws ETPException {
        if (child != null) {
            // Unlike the Object and String forms, the child gets the context itself, with no child
            // element lookup.
            return child.format(context, content);
        } else {
            DataElement dataElement = this.getDataElement(context, false);
            Object dataValue = null;
            String data = "";
            if (dataElement != null) {
                dataValue = dataElement.getValue();
            }
            if (dataValue != null) {
                data = dataValue.toString();
            }

            // The value is encoded in charSet, or the platform default when none is set. For
            // example, 3 bytes of content plus "AB" give a 5-byte result with the content first.
            byte[] tmpData = encodeValue(data);
            byte[] result = new byte[content.length + tmpData.length];
            if (content.length > 0) {
                System.arraycopy(content, 0, result, 0, content.length);
            }
            System.arraycopy(tmpData, 0, result, content.length, tmpData.length);
            return result;
        }
    }

    /**
     * 获取该数据节点对应的数据信息，再调用 format(DataElement , StringBuffer)方法
     */
    public String format(Context context, StringBuffer content) throws ETPException {
        // With a child, the child's element (possibly null) is formatted through formatSubElement
        // and then wrapped in this element's decorators. A leaf appends its decorated value, or a
        // decorated "" when there is none. The whole buffer is returned, not just the part
        // appended here.
        String data = "";
        if (child != null) {
            DataElement childElement = child.getDataElement(context, false);
            data = formatSubElement(childElement, child);
            content.append(this.addDecoration(data));
        } else {
            DataElement dataElement = this.getDataElement(context, false);
            Object dataValue = null;
            if (dataElement != null) {
                dataValue = dataElement.getValue();
            }
            if (dataValue != null) {
                data = dataValue.toString();
            }
            content.append(this.addDecoration(data));
        }
        return content.toString();
    }


    /**
     * The choice depends on the data type, not on the format type, and a null element counts as
     * not composite. For plain data the child format's decorators are applied to the text the
     * child returned; composite results are returned as they are.
     */
    protected String formatSubElement(DataElement childElement, FormatElement childFmt)
            throws ETPException {
        StringBuffer tmpStr = new StringBuffer("");
        if (isCompositeData(childElement)) {
            return childFmt.format(childElement, tmpStr);
        } else {
            String data = "";
            data = childFmt.format(childElement, tmpStr);
            return childFmt.addDecoration(data);
        }
    }

    /**
     * Works like format(Context), except that a child without a dataName formats the given element
     * itself. The StringBuffer starts with the default capacity, so maxMsgSize has no effect here.
     */
    public Object format(DataElement dataElement) throws ETPException {
        initStatus();
        if (child == null) {
            return null;
        }
        try {
            DataElement childElement = dataElement;
            if (!StringUtil.isNullorEmpty(child.getDataName())) {
                childElement = child.getDataElement(dataElement, false);
            }
            if (this.isBin) {
                return child.format(childElement, new byte[]{});
            } else if (!this.isSerialized) {
                String data = child.format(childElement, new StringBuffer()).
                        toString();
                return this.addDecoration(data);
            } else {
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    ObjectOutput outDataSource = new ObjectOutputStream(bos);
                    child.format(childElement, outDataSource);
                    outDataSource.close();
                    return bos.toByteArray();
                } catch (ETPException e) {
                    throw e;
                } catch (Exception e) {
                    throw new FormatException("seriate error", "FormatElement.format(DataElement, Object)", e.getMessage());
                }
            }

        } catch (ETPException e) {
            throw e;
        } catch (Exception e) {
            throw new FormatException("format[" + this.getName() + "].format(Context) error",
                    "FormatElement.format(DataElement)", e.getMessage());
        }
    }

    public Object format(DataElement dataElement, ObjectOutput objectOutputStream)
            throws ETPException {
        // A missing dataElement leads to "" being written, so the stream always receives one value
        // per leaf.
        if (child != null) {
            DataElement childElement = child.getDataElement(dataElement, false);
            child.format(childElement, objectOutputStream);
        } else {
            String data = "";
            Object dataValue = dataElement == null ? null : dataElement.getValue();
            if (dataValue != null) {
                data = dataValue.toString();
            }
            writeObjectValue(objectOutputStream, data);
        }
        return objectOutputStream;
    }

    public byte[] format(DataElement dataElement, byte[] content)
            throws ETPException {
        // Unlike the Context byte form, the child's own element is looked up here.
        if (child != null) {
            DataElement childElement = child.getDataElement(dataElement, false);
            return child.format(childElement, content);
        } else {
            String data = "";
            Object dataValue = dataElement == null ? null : dataElement.getValue();
            if (dataValue != null) {
                data = dataValue.toString();
            }

            // Same charSet byte join as the Context form.
            byte[] tmpData = encodeValue(data);
            byte[] result = new byte[content.length + tmpData.length];
            if (content.length > 0) {
                System.arraycopy(content, 0, result, 0, content.length);
            }
            System.arraycopy(tmpData, 0, result, content.length, tmpData.length);
            return result;
        }
    }

    public String format(DataElement dataElement, StringBuffer content) throws ETPException {
        String data = "";
        // Mirrors the Context string form, with the lookup made relative to the given element.
        if (child != null) {
            DataElement childElement = child.getDataElement(dataElement, false);
            data = formatSubElement(childElement, child);
            content.append(this.addDecoration(data));
        } else {
            Object dataValue = dataElement == null ? null : dataElement.getValue();
            if (dataValue != null) {
                data = dataValue.toString();
            }
            content.append(this.addDecoration(data));
        }
        return content.toString();
    }

    /**
     * 将数据解析到操作流的context中
     *
     * @throws ETPException
     */
    public DataElement unformat(Object dataSource, TransactionFlow operation)
            throws ETPException {
        // Without a context, nothing is parsed and the result is null.
        if (operation.getContext() == null) {
            return null;
        } else {
            return unformat(dataSource, operation.getContext());
        }
    }

    /**
     * Parsing entry point. Without a child, the context's data collection is returned untouched. A
     * child's element is created when absent, so parsed values always have a place to go. The
     * position that the child reports is discarded, so trailing data after the parsed part is not
     * reported here.
     */
    public DataElement unformat(Object dataSource, Context context)
            throws ETPException {
        initStatus();
        if (child == null) {
            return context.getDataCollection();
        } else {
            DataElement childElement = null;
            if (!StringUtil.isNullorEmpty(child.getDataName())) {
                childElement = child.getDataElement(context, true);
            }
            // The serialized mode needs dataSource to be a byte[]. Any failure, including a wrong
            // type or a class refused by createValueInputStream, makes this method return null.
            if (this.isSerialized) {
                try {
                    ByteArrayInputStream bis = new ByteArrayInputStream((byte[]) dataSource);
                    ObjectInput in = createValueInputStream(bis);
                    DataElement el = null;
                    if (childElement != null) {
                        el = child.unformat(in, childElement);
                    } else {
                        el = child.unformat(in, context);
                    }
                    in.close();
                    bis.close();
                    return el;
                } catch (Exception ee) {
                    return null;
                }
            } else {
                //非序列化数据，按byte[]或字符串解析
                if (byte[].class.isInstance(dataSource)) {

                    if (childElement != null) {
                        child.unformat(
                                (byte[]) dataSource, 0, childElement);
                    } else {
                        child.unformat(
                                (byte[]) dataSource, 0, context);
                    }
                    return context.getDataCollection();
                } else {
                    if (childElement != null) {
                        child.unformat((dataSource == null ? "" : dataSource.toString()), 0, childElement);
                    } else {
                        child.unformat((dataSource == null ? "" : dataSource.toString()), 0, context);
                    }
                    return context.getDataCollection();
                }
            }
        }
    }

    /*
	 * 实现格式解析功能，将传入的数据逐层解析，生成keyedcollection，
	 * indexedcollection或是DataElement对应的数据，返回解析结束的位置
	*/
    public int unformat(byte[] content, int offset, Context ctxt)
            throws ETPException {
        // A keyed or indexed child parses the input itself. Otherwise the end of this field comes
        // from the outermost decorator, or from the end of the input when there are no decorators.
        // For example, 10 bytes with offset 4 and no decorators decode 6 bytes and return 10.
        FormatElement fmtElement = this.child;
        //如果它的孩子是一个复合格式，交给孩子处理
        if (isCompositeFmt(fmtElement)) {
            return child.unformat(content, offset, ctxt);
        } else {
            try {
                //否则先去除装饰再解析
                int fmtContentOff = preUndecoration(content, offset, content.length);
                if (fmtContentOff == -1) {
                    fmtContentOff = content.length;
                    // The String argument binds this call to unformat(Object, Context), which
                    // repeats the mode selection on the decoded text.
                    this.unformat(decodeValue(content, offset, content.length - offset), ctxt);
                } else {
                    byte[] fmtContent = this.undecoration(content, offset, fmtContentOff);
                    // The byte[] argument also binds to unformat(Object, Context), which takes its
                    // byte branch when not serialized.
                    this.unformat(fmtContent, ctxt);
                }
                // The caller continues from here; for example, if the decorator ends the field at
                // 8, the next field starts at 8.
                offset = fmtContentOff;
            } catch (Exception e) {
                // Failures reach the caller, as in the String form.
                throw e;
            }
            return offset;
        }
    }

    public int unformat(String content, int offset, Context ctxt)
            throws ETPException {
        // Same flow as the byte form, with offsets counted in characters rather than bytes.
        FormatElement fmtElement = this.child;
        if (isCompositeFmt(fmtElement)) {
            return child.unformat(content, offset, ctxt);
        } else {
            // As in the byte[] form, exceptions here propagate to the caller.
            int fmtContentOff = preUndecoration(content, offset, content.length());
            if (fmtContentOff == -1) {
                fmtContentOff = content.length();
                this.unformat(content.substring(offset), ctxt);
            } else {
                String fmtContent = this.undecoration(content, offset, fmtContentOff);
                this.unformat(fmtContent, ctxt);
            }
            offset = fmtContentOff;
            return offset;
        }
    }

    /**
     * Works like the Context form, but a child without a dataName parses into the given element.
     * The given element is returned, except in serialized mode, which returns the child's result
     * or null on any failure.
     */
    public DataElement unformat(Object dataSource, DataElement dataElement)
            throws ETPException {
        initStatus();
        if (child == null) {
            return dataElement;
        } else {
            DataElement childElement = dataElement;
            if (!StringUtil.isNullorEmpty(child.getDataName())) {
                childElement = child.getDataElement(dataElement, true);
            }
            if (this.isSerialized) {
                try {
                    ByteArrayInputStream bis = new ByteArrayInputStream((byte[]) dataSource);
                    ObjectInput in = createValueInputStream(bis);
                    DataElement el = child.unformat(in, childElement);
                    in.close();
                    bis.close();
                    return el;
                } catch (Exception ee) {
                    return null;
                }
            } else {
                if (byte[].class.isInstance(dataSource)) {

                    child.unformat(
                            (byte[]) dataSource, 0, childElement);
                    return dataElement;
                } else {
                    child.unformat((dataSource == null ? "" : dataSource.toString()), 0, childElement);
                    return dataElement;
                }
            }
        }
    }

    public int unformat(byte[] content, int offset, DataElement element)
            throws ETPException {
        // The choice depends on the type of the target element, whereas the Context form tests the
        // child format.
        if (isCompositeData(element)) {
            return child.unformat(content, offset, element);
        } else {
            try {
                int fmtContentOff = preUndecoration(content, offset, content.length);
                if (fmtContentOff == -1) {
                    fmtContentOff = content.length;
                    // This binds to unformat(Object, DataElement) with the decoded text.
                    this.unformat(decodeValue(content, offset, content.length - offset), element);
                } else {
                    byte[] fmtContent = this.undecoration(content, offset, fmtContentOff);
                    this.unformat(fmtContent, element);
                    // The cast requires the stored value to be a byte[]. It is replaced by its
                    // String form in charSet; anything else fails and is reported below.
                    byte[] bytes = (byte[]) element.getValue();
                    String value = decodeValue(bytes, 0, bytes.length);
                    element.setValue(value);
                }
                offset = fmtContentOff;
            } catch (Exception e) {
                // The error goes only to the monitor, and the offset assignment above is skipped.
                // For example, a failure at offset 3 returns 3 as if nothing had been consumed.
                ETPConstance.sendMessageToMonitor(e);
            }
        }
        return offset;
    }

    /**
     * Unlike the byte form, failures propagate to the caller, and the stored value is not
     * converted afterwards.
     */
    public int unformat(String content, int offset, DataElement element) throws ETPException {
        if (isCompositeData(element)) {
            return child.unformat(content, offset, element);
        } else {
            int fmtContentOff = preUndecoration(content, offset, content.length());
            if (fmtContentOff == -1) {
                fmtContentOff = content.length();
                this.unformat(content.substring(offset), element);
            } else {
                String fmtContent = this.undecoration(content, offset, fmtContentOff);
                this.unformat(fmtContent, element);
            }
            offset = fmtContentOff;
            return offset;
        }
    }

    /**
     * Pushes isSerialized to the single child, or, for a KeyedCollectionFormat with no child, to
     * each of its children, and recurses. A child that is already initialized still gets the flag
     * but does not pass it on to its own children.
     */
    protected void initStatus() {
        if (!isInited) {
            if (child != null) {
                child.setSerialized(this.isSerialized());
                child.initStatus();
            } else if (KeyedCollectionFormat.class.isInstance(this)) {
                ArrayList<FormatElement> tmpChildren = ((KeyedCollectionFormat) this).getChildren();
                if (tmpChildren != null) {
                    for (int i = 0; i < tmpChildren.size(); i++) {
                        tmpChildren.get(i).setSerialized(this.isSerialized());
                        tmpChildren.get(i).initStatus();
                    }
                }
            }
            isInited = true;
        }
    }

    /**
     * A null format gives false, because isInstance returns false for null.
     */
    protected boolean isCompositeFmt(FormatElement formatElement) {
        if (KeyedCollectionFormat.class.isInstance(formatElement) ||
                IndexedCollectionFormat.class.isInstance(formatElement)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null element gives false, so it is handled as plain data.
     */
    protected boolean isCompositeData(DataElement dataElement) {
        if (KeyedCollection.class.isInstance(dataElement) ||
                IndexedCollection.class.isInstance(dataElement)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the element using the same attribute names that instantiatedObject reads, so the
     * output can be parsed back. Nested children are indented one tab deeper, and the decorators
     * follow the closing tag at this element's depth.
     */
    public String toString() {
        StringBuffer tmp = new StringBuffer("");
        for (int i = 0; i < tabCount; i++) {
            tmp.append("\t");
        }
        tmp.append("<");
        tmp.append(this.getTagName());
        tmp.append(GeneralUtil.getAttrStr("id", name));
        tmp.append(GeneralUtil.getAttrStr("dataName", dataName));
        tmp.append(GeneralUtil.getAttrStr("isSeriate", isSerialized));
        tmp.append(GeneralUtil.getAttrStr("isBin", isBin));
        // charSet is written only when it differs, ignoring case, from the platform default that
        // the field starts with.
        if (charSet != null && !charSet.equalsIgnoreCase(System.getProperty("file.encoding"))) {
            tmp.append(GeneralUtil.getAttrStr("charSet", charSet));
        }

        // maxMsgSize is written only when it is positive and not the default of 1024.
        if (maxMsgSize > 0 && maxMsgSize != 1024) {
            tmp.append(" ");
            tmp.append("maxMsgSize");
            tmp.append("=\"");
            tmp.append(this.getMaxMsgSize());
            tmp.append("\"");
        }
        tmp.append(GeneralUtil.getAttrStr("enableNullCheck", isNullCheck));

        tmp.append(GeneralUtil.getAttrStr("refFormat", refFormatName));
        if (!StringUtil.isNullorEmpty(this.getExtenedAttributeStr())) {
            tmp.append(this.getExtenedAttributeStr());
        }
        tmp.append(GeneralUtil.getAttrStr("des", getDescription()));

        // The depth is raised only while the child renders and is lowered before this element's
        // closing tag, so the closing tag lines up with the opening one.
        tabCount++;

        String childStr = getChildElementStr();
        tabCount--;
        if (!StringUtil.isNullorEmpty(childStr)) {
            tmp.append(">\n");
            tmp.append(childStr);
            for (int i = 0; i < tabCount; i++) {
                tmp.append("\t");
            }
            tmp.append("</");
            tmp.append(this.getTagName());
            tmp.append(">\n");
        } else {
            tmp.append("/>\n");
        }
        // Decorators and the null-check marker are written after this element as siblings, not
        // inside it.
        tmp.append(getDecoratorStr(tabCount));
        return tmp.toString();
    }

    /**
     * Each decorator is indented by the given count, but the nullCheck tag is indented by the
     * static tabCount.
     */
    public String getDecoratorStr(int tmpTabCount) {
        StringBuffer tmp = new StringBuffer("");
        if (getDecorators() != null) {
            for (int k = 0; k < decorators.size(); k++) {
                FormatDecorator decorator = (FormatDecorator) decorators.get(k);
                tmp.append(decorator.toString(tmpTabCount));
            }
        }
        if (this.isNullCheck) {
            for (int i = 0; i < tabCount; i++) {
                tmp.append("\t");
            }
            tmp.append("<nullCheck/>\n");
        }
        return tmp.toString();
    }

    public String getCharSet() {
        return charSet;
    }

    /**
     * The name is not checked here; an unknown charset fails only when encodeValue or decodeValue
     * runs.
     */
    public void setCharSet(String charSet) {
        this.charSet = charSet;

    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public int getMaxMsgSize() {
        return maxMsgSize;
    }

    /**
     * No range check is made; a negative value makes the string path of format(Context) throw
     * NegativeArraySizeException when it creates its StringBuffer.
     */
    public void setMaxMsgSize(int maxMsgSize) {
        this.maxMsgSize = maxMsgSize;
    }

    /**
     * Returns the live list, never null, so changes made by callers affect later decoration.
     */
    public ArrayList<FormatDecorator> getDecorators() {
        if (decorators == null) {
            decorators = new ArrayList<FormatDecorator>();
        }
        return decorators;
    }

    public boolean isBin() {
        return isBin;
    }

    public void setBin(boolean isBin) {
        this.isBin = isBin;
    }

    public String getParentFmtName() {
        return parentFmtName;
    }

    public void setParentFmtName(String parentFmtName) {
        this.parentFmtName = parentFmtName;
    }

    public FormatElement getParent() {
        return parent;
    }

    public void setParent(FormatElement parent) {
        this.parent = parent;
    }

    public FormatElement getChild() {
        return child;
    }

    /**
     * Unlike addElement, this does not set the child's parent or parent name.
     */
    public void setChild(FormatElement child) {
        this.child = child;
    }

    public boolean isNullCheck() {
        return isNullCheck;
    }

    public void setNullCheck(boolean isNullCheck) {
        this.isNullCheck = isNullCheck;
    }

    public boolean isConstant() {
        return isConstant;
    }

    public void setConstant(boolean isConstant) {
        this.isConstant = isConstant;
    }

    public String getChildElementStr() {
        // An empty result makes toString write a self-closing tag.
        if (child == null) {
            return "";
        }
        StringBuffer tmpStr = new StringBuffer("");
        tmpStr.append(child.toString());
        return tmpStr.toString();
    }

    public String getExtenedAttributeStr() {
        StringBuffer tmpStr = new StringBuffer("");

        // HashMap iteration order is unspecified, so extra attributes may be written in a
        // different order than they were read.
        if (params.size() > 0) {
            Iterator<String> ite = params.keySet().iterator();
            while (ite.hasNext()) {
                String attrName = ite.next();
                String attrValue = params.get(attrName);
                tmpStr.append(GeneralUtil.getAttrStr(attrName, attrValue));
            }
        }
        return tmpStr.toString();
    }

    /**
     * An unnamed element is described by its parent's name and its tag; for example, a parent
     * named "payFmt" gives "payFmt-->fmtDef". In that case a parent must be set, or getParent() is
     * null and the call throws NullPointerException.
     */
    public String getFullName(FormatElement formatElement) {
        if (formatElement == null) {
            return null;
        }
        if (StringUtil.isNullorEmpty(formatElement.getName())) {
            return formatElement.getParent().getName() + "-->" + formatElement.getTagName();
        } else {
            return formatElement.getName();
        }
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * Stores the map reference that is passed in, so later changes to it by the caller show up in
     * toString.
     */
    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public String getRefFormatName() {
        return refFormatName;
    }

    public void setRefFormatName(String refFormatName) {
        this.refFormatName = refFormatName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
