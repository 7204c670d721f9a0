/*
 * Renders a combo box whose options each carry an icon, using the Ext.ux.IconCombo widget. When
 * the tag closes, initContext fills the value from the hidden-name entry and resolves the source
 * IndexedCollection from the transaction context. buildImageData then turns that collection, or
 * the string list, into SimpleStore rows of code, display name and CSS class. For each row it also
 * appends one background-image CSS rule to a StringBuffer kept in page attribute
 * "ext_imagecombobox", which every instance of this tag on the page shares. The script creates
 * EXT_<id> inside Ext.onReady and renders it into a span written at the tag's position.
 */
package com.welbera.cbif.taglib.ext.input;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.taglib.ext.base.SimpleInputBaseTag;
import com.welbera.cbif.taglib.ext.unit.BeanUnit;
import com.welbera.cbif.taglib.ext.unit.ExtUnit;
import com.welbera.cbif.taglib.ext.unit.FormatCode;
import com.welbera.cbif.util.ContextUtil;
import com.welbera.cbif.util.StringUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * ImageCombobox标签
 * 
 */
public class ImageComboTag extends SimpleInputBaseTag {

	/**
	 * Fallback option source; each entry has the form "code:name:iconUrl".
	 */
	private List list;
	private String hiddenName;
	/**
	 * Emitted unquoted into the editable config.
	 */
	private Boolean editable = true;
	/**
	 * Key in each collection row that holds the option code; the code also names the row's CSS
	 * class.
	 */
	private String hiddenDataName = "";
	/**
	 * Comma-separated row keys whose non-empty values are joined with "/" to form the label.
	 */
	private String displayDataNames = "";
	/**
	 * When set, every row uses this one URL, taking precedence over imgDataName.
	 */
	private String imgUrl;
	/**
	 * Row key holding an icon path that is appended to the application's web path.
	 */
	private String imgDataName;

	public String getHiddenDataName() {
		return hiddenDataName;
	}

	public void setHiddenDataName(String hiddenDataName) {
		this.hiddenDataName = hiddenDataName;
	}

	public String getDisplayDataNames() {
		return displayDataNames;
	}

	public void setDisplayDataNames(String displayDataNames) {
		this.displayDataNames = displayDataNames;
	}

	/**
	 * Starts with no collection and no list, so options appear only once one is set or resolved by
	 * name.
	 */
	public ImageComboTag() {
		super();
		setIcoll(null);
		setIcollName(null);
		setList(null);
	}

	/**
	 * When hiddenName is set and a context exists, the value is replaced by that context entry; a
	 * missing entry leaves the value as it was. If only icoll is given, its name is copied into
	 * icollName. If only a name is given, it is looked up in the transaction context itself when
	 * scope is empty, or otherwise in the context of that scope type. A found element that is not
	 * an IndexedCollection, or any failed lookup, leaves icoll null.
	 */
	public void initContext() {
		if (!StringUtil.isNullorEmpty(this.getHiddenName())) {// 初始化隐藏值
			if (this.transCtx != null) {
				try {
					// The context entry must be a String, or the cast throws.
					setValue((String) this.transCtx.getDataCollection()
							.getValueAt(getHiddenName()));
				} catch (ETPObjectNotFoundException e) {
				}
			}
		}
		if (!StringUtil.isNullorEmpty(this.getIcollName())
				|| (this.getIcoll() != null)) {
			if (StringUtil.isNullorEmpty(this.getIcollName())) {
				this.setIcollName(this.getIcoll().getName());
			}
			if (this.getIcoll() == null) {
				// With no transaction context there is nothing to resolve, so icoll stays null.
				if (this.transCtx == null)
					return;
				try {
					if (StringUtil.isNullorEmpty(this.getScope())) {
						DataElement de = ((DataElement) this.transCtx
								.getElementAt(this.getIcollName()));
						if (IndexedCollection.class.isInstance(de)) {
							this.setIcoll((IndexedCollection) de);
						}
					} else {
						KeyedCollection con;
						try {
							con = ContextUtil.getContextByType(this.transCtx,
									this.getScope()).getDataCollection();
						} catch (Exception e) {
							// A scope whose context cannot be obtained ends resolution quietly,
							// leaving icoll null.
							return;
						}
						DataElement de = ((DataElement) con.getElementAt(this
								.getIcollName()));
						if (IndexedCollection.class.isInstance(de)) {
							this.setIcoll((IndexedCollection) de);
						}
					}
				} catch (ETPObjectNotFoundException e) {

				}
			}
		}

	}

	/**
	 * 构建css、list选项数据 list元素数据格式为：{0}:{1}:{2}
	 * 例如：'admin:Administrator:/ext3/xsh/images/group.png' 0 代表隐藏值。1 代表显示名称
	 * 2 代表显示图标的地址。css格式为 .ImageComboBoxICO_隐藏值{(样式内容)}
	 * 
	 * @return css和list选项数据
	 */
	private String buildImageData() {
		// With neither source, the store's data array stays empty and the combo has no options.
		if ((this.getList() == null) && (this.getIcoll() == null)) {
			return "";
		}
		StringBuffer sbOff = new StringBuffer(1000);
		// The collection path needs both key settings to be non-empty; otherwise even a resolved
		// collection is ignored and only the list is used, giving no rows if the list is null.
		if ((this.getIcoll() != null)
				&& (!StringUtil.isNullorEmpty(this.getHiddenDataName()))
				&& (!StringUtil.isNullorEmpty(this.getDisplayDataNames()))) {
			String[] dsName = getDisplayDataNames().split(",");
			// The shared page buffer lets several combos on one page add their rules to the same
			// CSS text; it is stored back after each row.
			StringBuffer css = (StringBuffer) pageContext
					.getAttribute("ext_imagecombobox");
			if (css == null) {
				css = new StringBuffer(1000);
			}
			for (int i = 0; i < this.getIcoll().size(); i++) {
				try {
					KeyedCollection kc = (KeyedCollection) this.getIcoll()
							.getElementAt(i);
					String contextPath = ETPConstance
							.getAppFullWebPath((HttpServletRequest) pageContext
									.getRequest());
					String imgSrc = null;
					// Icon source order: fixed imgUrl, then the path from imgDataName under the
					// context path, then the default add16.gif.
					if (!StringUtil.isNullorEmpty(this.getImgUrl())) {
						imgSrc = this.getImgUrl();
					} else if (!StringUtil.isNullorEmpty(this.getImgDataName())) {
						imgSrc = contextPath
								+ kc.getValueAt(this.getImgDataName());
					} else {
						imgSrc = contextPath + "/ext3/xsh/images/add16.gif";
					}

					// 构建显示内容
					StringBuffer displayName = new StringBuffer("");
					// For displayDataNames "name,dept", a row with "Admin" and "Ops" gives
					// "Admin/Ops/", trimmed below to "Admin/Ops"; if dept is empty it gives
					// "Admin".
					for (int x = 0; x < dsName.length; x++) {
						// Each named value must be a String; a missing key throws
						// ETPObjectNotFoundException, which skips the whole row.
						String data = (String) kc.getValueAt(dsName[x]);
						if (!StringUtil.isNullorEmpty(data)) {
							displayName.append(kc.getValueAt(dsName[x]));
							displayName.append("/");
						}
					}
					String dName = "";
					if (displayName.toString().length() != 0) {
						dName = displayName.toString().substring(0,
								displayName.toString().length() - 1);
					}

					// The first row has no leading comma, so the rows form a valid comma-separated
					// list inside the data array.
					if (sbOff.length() == 0) {
						sbOff.append("['"
								+ escapeJs(kc.getValueAt(getHiddenDataName()))
								+ "','" + escapeJs(dName)
								+ "','ImageComboBoxICO_"
								+ escapeJs(kc.getValueAt(getHiddenDataName()))
								+ "']\n");
					} else {
						sbOff.append(",['"
								+ escapeJs(kc.getValueAt(getHiddenDataName()))
								+ "','" + escapeJs(dName)
								+ "','ImageComboBoxICO_"
								+ escapeJs(kc.getValueAt(getHiddenDataName()))
								+ "']\n");
					}

					// 构建CSS 需要手工加点
					css.append(".ImageComboBoxICO_");
					// The code becomes a CSS identifier through escapeCss, e.g. "admin.x" gives
					// ".ImageComboBoxICO_admin\2e x", which still matches the class name
					// "ImageComboBoxICO_admin.x".
					css.append(escapeCss(kc.getValueAt(getHiddenDataName())));
					css.append("{background-repeat: no-repeat; background-image: url(\""
							+ escapeCss(imgSrc) + "\") !important;}\n");
				} catch (ETPObjectNotFoundException e) {

					// A row whose key lookup fails is logged and skipped, and the loop goes on
					// with the next row.
					e.printStackTrace();
				}
				pageContext.setAttribute("ext_imagecombobox", css);
			}
		} else {
			if (list != null) {
				StringBuffer css = (StringBuffer) pageContext
						.getAttribute("ext_imagecombobox");
				if (css == null) {
					css = new StringBuffer(1000);
				}
				for (String str : (List<String>) list) {
					// The three parts must all be present or indexing fails, and only the third
					// part is taken as the URL, so an icon path must contain no colon.
					String[] sv = str.split(":");
					if (sbOff.length() == 0) {
						sbOff.append("['" + escapeJs(sv[0]) + "','" + escapeJs(sv[1])
								+ "','ImageComboBoxICO_" + escapeJs(sv[0]) + "']\n");
					} else {
						sbOff.append(",['" + escapeJs(sv[0]) + "','" + escapeJs(sv[1])
								+ "','ImageComboBoxICO_" + escapeJs(sv[0]) + "']\n");
					}
					css.append(".ImageComboBoxICO_");
					css.append(sv[0]);
					css.append("{background-repeat: no-repeat; background-image: url("
							+ sv[2] + ") !important;}\n");
				}
				pageContext.setAttribute("ext_imagecombobox", css);
			}
		}
		return sbOff.toString();
	}

	// 标签处理方法
	public int doEndTag() throws JspException {
		// initContext runs before the checks, so a value read from the hidden-name entry replaces
		// any value set on the tag.
		super.doEndTag();
		initContext();
		// A missing id stops this tag's output after the message but still returns EVAL_PAGE so
		// the rest of the page renders; a write failure returns SKIP_PAGE.
		if (StringUtil.isNullorEmpty(getId())) {
			try {
				this.pageContext.getOut().write(
						"imageCombobox ext tag:id is null");
				return EVAL_PAGE;
			} catch (IOException e) {
				return SKIP_PAGE;
			}
		}
		// Unlike the id check, missing size or hiddenName only writes a message and rendering
		// continues.
		if (StringUtil.isNullorEmpty(getSize())) {
			try {
				this.pageContext.getOut().write(
						"imageCombobox ext tag:size is null");
			} catch (IOException e) {
				return SKIP_PAGE;
			}
		}
		if (StringUtil.isNullorEmpty(getHiddenName())) {
			try {
				this.pageContext.getOut().write(
						"imageCombobox ext tag:hiddenName is null");
			} catch (IOException e) {
				return SKIP_PAGE;
			}
		}
		FormatCode fc = new FormatCode();
		fc.add("var EXT_?;", this.getId());
		fc.add("Ext.onReady(function(){");
		fc.add("Ext.QuickTips.init();");
		fc.add("    Ext.form.Field.prototype.msgTarget = 'side';");
		fc.add("    EXT_? = new Ext.ux.IconCombo ({", this.getId());
		fc.add("          id:'?', ", this.getId());
		fc.add("          name:'?', ", this.getName());
		fc.add("          disabled:?, ", this.getDisabled());
		fc.add("          readOnly:?, ", this.getReadOnly());
		fc.add("          width:?, ", this.getWidth());
		fc.add("          maxLength:?, ", this.getSize());
		fc.add("          allowBlank:?, ", this.getBlank());
		fc.add("          hiddenName:'?', ", this.getHiddenName());
		fc.add("          editable: ?,", this.getEditable());
		fc.add("          valueField: 'iconCode',");
		fc.add("          displayField: 'iconName',");
		fc.add("          iconClsField: 'iconCSS',");
		fc.add("          store:new Ext.data.SimpleStore({");
		fc.add("             fields: ['iconCode', 'iconName', 'iconCSS'],");
		// buildImageData runs here during script assembly, so its CSS side effect happens in every
		// doEndTag; an empty result leaves the data array empty.
		fc.add("             data:   [\n" + buildImageData() + "]");
		fc.add("          }),");
		// The value sits in single quotes, so it goes through escapeJs first.
		fc.add("          value: '?', ", escapeJs(this.getValue()));
		fc.add("          mode: 'local',");
		fc.add("          typeAhead: true,");
		fc.add("          triggerAction: 'all',");
		fc.add("          lazyRender:true,");
		fc.add("          listClass: 'x-combo-list-small',");
		fc.add("          forceSelection: true,");
		fc.add("          selectOnFocus:true");
		fc.add("    });");

		// Handler bodies are inserted verbatim as the body of the listener function.
		if (BeanUnit.isNotEmpty(this.getOnselect()))
			fc.add("EXT_" + this.getId() + ".on('select',function(){"
					+ this.getOnselect() + "});");
		if (BeanUnit.isNotEmpty(this.getOnclick()))
			fc.add("EXT_" + this.getId() + ".on('click', function(){"
					+ this.getOnclick() + "});");
		if (BeanUnit.isNotEmpty(this.getOnchange()))
			fc.add("EXT_" + this.getId() + ".on('change',function(){"
					+ this.getOnchange() + "});");

		fc.add("    EXT_?.render(HTML_?);", this.getId());
		fc.add("});");

		String temStr = null;
		ExtUnit extUnit = new ExtUnit(this.pageContext,
				this.pageContext.getOut());
		temStr = "<SPAN ID = 'HTML_" + this.getId() + "'></SPAN>";
		extUnit.writeHTML(temStr);
		extUnit.saveJavaScriptToRequest(fc.toStringBuffer());
		return EVAL_PAGE;
	}

	private static String escapeJs(Object value) {
		if (value == null) {
			return null;
		}
		String s = value.toString();
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': case '\'': case '"': case '<': case '>': case '&':
			case '\r': case '\n': case '\u2028': case '\u2029':
				sb.append(String.format("\\u%04x", (int) c));
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * String.valueOf turns null into "null"; ASCII letters, digits, '_', '-' and non-ASCII
	 * characters are kept, and anything else becomes a backslash, its hex code and a space, the
	 * space ending the escape.
	 */
	private static String escapeCss(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '_' || c == '-'
					|| c >= 0x80) {
				sb.append(c);
			} else {
				sb.append('\\').append(Integer.toHexString(c)).append(' ');
			}
		}
		return sb.toString();
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}

	public String getHiddenName() {
		return hiddenName;
	}

	public void setHiddenName(String hiddenName) {
		this.hiddenName = hiddenName;
	}

	public Boolean getEditable() {
		return editable;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgDataName() {
		return imgDataName;
	}

	public void setImgDataName(String imgDataName) {
		this.imgDataName = imgDataName;
	}
}
